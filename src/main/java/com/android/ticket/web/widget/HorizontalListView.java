/*
 * Lays out adapter views side by side in one row of equal-width cells and rebuilds the visible
 * children from mOffset in every onLayout pass. Drags change mOffset through a GestureDetector and
 * request a layout. setSelection records a position that the next layout scrolls into view. Views
 * from the previous pass go back to the adapter as convertView, and adapter data changes trigger a
 * new layout.
 */
package com.android.ticket.web.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向列表:单元格等宽,从左到右排列,只创建可见的单元格,拖动滚动
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mOffset;// 已滚动的距离
	private int mItemWidth;// 单元格宽度,取第一个单元格测量的宽度
	private int mFirstPosition;// 第一个可见单元格的位置
	private int mSelection = -1;// 待滚动到可见的位置
	private boolean mDragging;
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private OnClickListener mChildClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// This works because children are added in position order starting at mFirstPosition,
			// so child index 2 with first position 3 is position 5.
			int position = mFirstPosition + indexOfChild(v);
			performItemClick(v, position, mAdapter.getItemId(position));
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mDragging = true;
				// distanceX is positive when the finger moves left, so mOffset grows and the
				// content slides left; the value is clamped later in onLayout.
				mOffset += (int) distanceX;
				requestLayout();
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mOffset = 0;
		// Resetting the width makes the next layout measure position 0 of the new adapter again.
		mItemWidth = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * 滚动到该位置的单元格可见
	 */
	@Override
	public void setSelection(int position) {
		mSelection = position;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		List<View> recycled = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		int width = right - left;
		int count = mAdapter.getCount();
		int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		if (mItemWidth == 0) {
			View first = mAdapter.getView(0, recycled.isEmpty() ? null : recycled.remove(0), this);
			ViewGroup.LayoutParams params = first.getLayoutParams();
			// A positive layout width is used exactly, and otherwise the cell measures to its
			// content; keeping the result at least 1 avoids a division by zero below.
			first.measure(params != null && params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
			mItemWidth = Math.max(1, first.getMeasuredWidth());
			recycled.add(first);
		}
		if (mSelection >= 0) {
			int selLeft = mSelection * mItemWidth;
			// Scrolls only as far as needed: with cells of 100, a width of 250 and offset 0,
			// selecting position 4 gives a left of 400, so the offset becomes 400 + 100 - 250 =
			// 250.
			if (selLeft < mOffset) {
				mOffset = selLeft;
			} else if (selLeft + mItemWidth > mOffset + width) {
				mOffset = selLeft + mItemWidth - width;
			}
			mSelection = -1;
		}
		// Clamped to the range from 0 to the total width minus the view width; when every cell
		// fits, that upper bound is negative and max makes the offset 0.
		mOffset = Math.max(0, Math.min(mOffset, count * mItemWidth - width));
		mFirstPosition = mOffset / mItemWidth;
		// x starts at or left of 0 when the first cell is partly hidden; offset 250 with cells of
		// 100 gives first position 2 at x = -50, and the loop stops once a cell would start past
		// the right edge.
		for (int pos = mFirstPosition, x = pos * mItemWidth - mOffset; pos < count && x < width; pos++, x += mItemWidth) {
			View child = mAdapter.getView(pos, recycled.isEmpty() ? null : recycled.remove(0), this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			child.measure(MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY), heightSpec);
			child.layout(x, getPaddingTop(), x + mItemWidth, getPaddingTop() + child.getMeasuredHeight());
			child.setOnClickListener(mChildClick);
		}
	}

	/**
	 * 拖动开始后拦截事件,单元格收到取消而不触发点击
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDragging = false;
		}
		mGesture.onTouchEvent(ev);
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		// Always consumes the event, so the detector sees the rest of the gesture after an
		// interception, or when no child took the down event.
		return true;
	}
}
