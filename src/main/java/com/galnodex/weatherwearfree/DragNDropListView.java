package com.galnodex.weatherwearfree;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows are dragged by their handle: a touch that goes down on the adapter's drag
 * handler moves that row with the finger, and lifting drops it on the row under the finger. Both
 * the adapter and the listener hear of the drag and the drop; other touches act as in a plain list.
 */
public class DragNDropListView extends ListView {

	public interface OnItemDragNDropListener {
		public void onItemDrag(DragNDropListView parent, View view, int position, long id);
		public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
	}

	private DragNDropAdapter mAdapter;
	private OnItemDragNDropListener mListener;
	private View mDragView;
	private int mStartPosition = INVALID_POSITION;
	private float mDownY;

	public DragNDropListView(Context context) {
		super(context);
	}

	public void setDragNDropAdapter(DragNDropAdapter adapter) {
		mAdapter = adapter;
		setAdapter(adapter);
	}

	public void setOnItemDragNDropListener(OnItemDragNDropListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int position = pointToPosition(x, y);
				if (mAdapter == null || position == INVALID_POSITION)
					break;
				View row = getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(mAdapter.getDragHandler());
				if (handle == null)
					break;
				Rect hit = new Rect();
				handle.getHitRect(hit);
				// the handle's rectangle is relative to the row, the touch to the list
				if (!hit.contains(x - row.getLeft(), y - row.getTop()))
					break;
				mDragView = row;
				mStartPosition = position;
				mDownY = y;
				getParent().requestDisallowInterceptTouchEvent(true);
				mAdapter.onItemDrag(this, row, position, getItemIdAtPosition(position));
				if (mListener != null)
					mListener.onItemDrag(this, row, position, getItemIdAtPosition(position));
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mDragView == null)
					break;
				mDragView.setTranslationY(y - mDownY);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragView == null)
					break;
				View dragged = mDragView;
				int start = mStartPosition;
				dragged.setTranslationY(0);
				mDragView = null;
				mStartPosition = INVALID_POSITION;
				int end = pointToPosition(x, y);
				if (end == INVALID_POSITION)
					end = (y < 0) ? 0 : getCount() - 1;
				long id = getItemIdAtPosition(start);
				mAdapter.onItemDrop(this, dragged, start, end, id);
				if (mListener != null)
					mListener.onItemDrop(this, dragged, start, end, id);
				return true;
		}
		return super.onTouchEvent(event);
	}
}
