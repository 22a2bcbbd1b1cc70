/*
 * Combines a list adapter with drag-and-drop callbacks and a drag-handle query.
 */
package com.galnodex.weatherwearfree;

import android.widget.ListAdapter;

public interface DragNDropAdapter extends ListAdapter, DragNDropListView.OnItemDragNDropListener {
	int getDragHandler();
}
