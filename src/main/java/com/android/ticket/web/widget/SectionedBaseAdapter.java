/*
 * Presents grouped data as one flat list in which each section starts with a header row followed
 * by its items. Subclasses give only per-section counts, items and views. Every flat-position call
 * is turned into a (section, position-in-section) pair by walking the sections from the start, so
 * each lookup costs one pass over the sections. Header rows get their own view type and are
 * disabled for clicks.
 */
package com.android.ticket.web.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组适配器:每组先是一行组头,然后是组内各项;列表位置与(组,组内位置)互相换算
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		// One extra row per section for its header. For example, sections of 2 and 3 items give
		// (2+1)+(3+1) = 7 rows.
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	/**
	 * 组头行返回null
	 */
	@Override
	public Object getItem(int position) {
		return isSectionHeader(position) ? null : getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		// Header rows have no item, so they report id 0.
		return isSectionHeader(position) ? 0 : getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionHeader(position)) {
			return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
		}
		return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two view types above, so the list recycles header and item views separately.
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Required so the list consults isEnabled per row and header rows stay unclickable.
		return false;
	}

	/**
	 * 组头不可点击
	 */
	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeader(position);
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	public int getSectionForPosition(int position) {
		int start = 0;
		// start becomes the first position after section i. With sections of 2 and 3 items,
		// position 4 passes section 0 (start 3) and stops at section 1 (start 7). Positions past
		// the end fall to the last section, and zero sections return -1.
		for (int i = 0; i < getSectionCount(); i++) {
			start += getCountForSection(i) + 1;
			if (position < start) {
				return i;
			}
		}
		return getSectionCount() - 1;
	}

	/**
	 * 组内位置,组头为-1
	 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// Offset 0 of each section is its header, so position - start - 1 gives -1 for the
			// header. With sections of 2 and 3, position 4 gives 4 - 3 - 1 = 0, the first item of
			// section 1.
			int end = start + getCountForSection(i) + 1;
			if (position < end) {
				return position - start - 1;
			}
			start = end;
		}
		// A position past the last row returns position - total - 1, so it is -1 exactly at the
		// total count.
		return position - start - 1;
	}
}
