/*
 * Draws the header of the section holding the first visible row pinned over the top of the list,
 * and pushes it upward as the next section's header scrolls into it. Each scroll event asks the
 * adapter for that header view, measures and lays it out at the origin, and stores a negative
 * offset. dispatchDraw then paints it over the children at that offset. Pinning needs an adapter
 * that implements the nested interface; any other adapter leaves the list plain.
 */
package com.android.ticket.web.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表:滚动时把第一个可见行所在组的组头固定画在顶部,下一组的组头到来时把它向上推
 */
public class PinnedHeaderListView extends ListView implements OnScrollListener {

	/**
	 * Contract the list relies on: a position-to-section mapping, a header test per position, and
	 * a header view that may reuse the view it was given.
	 */
	public interface PinnedSectionedHeaderAdapter {
		boolean isSectionHeader(int position);

		int getSectionForPosition(int position);

		View getSectionHeaderView(int section, View convertView, ViewGroup parent);
	}

	private PinnedSectionedHeaderAdapter mAdapter;
	private View mCurrentHeader;
	private int mHeaderOffset;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// An adapter without the interface switches pinning off; the old header is dropped so a
		// view from the previous adapter is never passed back as convertView.
		mAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
		mCurrentHeader = null;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Clears the header when there is nothing to pin; the count check keeps firstVisibleItem
		// in range for the adapter lookups below.
		if (mAdapter == null || visibleItemCount == 0 || firstVisibleItem >= getAdapter().getCount()) {
			mCurrentHeader = null;
			return;
		}
		// The previous pinned view goes back in as convertView so the adapter can rebind it
		// instead of inflating one per scroll event.
		mCurrentHeader = mAdapter.getSectionHeaderView(mAdapter.getSectionForPosition(firstVisibleItem), mCurrentHeader, this);
		// Width is exact, the list width minus horizontal padding; height is unspecified, so the
		// header takes its natural height.
		mCurrentHeader.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mCurrentHeader.layout(0, 0, mCurrentHeader.getMeasuredWidth(), mCurrentHeader.getMeasuredHeight());
		mHeaderOffset = 0;
		// 下一个组头顶住固定的组头时把它推上去
		for (int i = 1; i < visibleItemCount && firstVisibleItem + i < getAdapter().getCount(); i++) {
			// Child i is the view for firstVisibleItem + i. For example, with a 40 px header and
			// the next header's top at 25, the offset is 25 - 40 = -15. Min with 0 keeps the
			// header from moving down when the next one is still farther than its height.
			if (mAdapter.isSectionHeader(firstVisibleItem + i)) {
				mHeaderOffset = Math.min(0, getChildAt(i).getTop() - mCurrentHeader.getMeasuredHeight());
				break;
			}
		}
		// Redraws even when the scroll leaves the children unchanged, so a new offset takes
		// effect.
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the pinned header covers the real first row; save and
		// restore keep the translation out of later drawing.
		super.dispatchDraw(canvas);
		if (mCurrentHeader != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), mHeaderOffset);
			mCurrentHeader.draw(canvas);
			canvas.restore();
		}
	}
}
