package com.galnodex.weatherwearfree;

import android.content.Context;
import android.view.View;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter whose rows can be dragged by the view with the handler id; a drop moves the row's
 * data to its new place.
 */
public class DragNDropSimpleAdapter extends SimpleAdapter implements DragNDropAdapter {
	private final List<Map<String, String>> data;
	private final int handler;

	public DragNDropSimpleAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to, int handler) {
		super(context, data, resource, from, to);
		this.data = data;
		this.handler = handler;
	}

	@Override
	public int getDragHandler() {
		return handler;
	}

	@Override
	public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
	}

	@Override
	public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
		data.add(endPosition, data.remove(startPosition));
		notifyDataSetChanged();
	}
}
