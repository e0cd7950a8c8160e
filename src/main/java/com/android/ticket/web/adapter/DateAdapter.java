/*
 * Adapts a list of DateBean entries to a strip of day cells, each showing the date's month-day
 * part and its weekday from WEEKS. The cell at index selection gets the status-bar color
 * background with white text, and the others get white with #333333 text. Calling setSelection
 * moves the highlight and redraws every cell through notifyDataSetChanged.
 */
package com.android.ticket.web.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.bean.DateBean;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 首页日期条适配器:每格一天,选中的一天高亮,开始时选中今天
 */
public class DateAdapter extends BaseAdapter {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
	 */
	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private Context context;
	private List<DateBean> dateBeanList;
	/**
	 * Starts at 0, so the first entry is highlighted until setSelection is called; the value is
	 * not checked against the list size.
	 */
	private int selection = 0;

	public DateAdapter(Context context, List<DateBean> dateBeanList) {
		this.context = context;
		this.dateBeanList = dateBeanList;
	}

	public List<DateBean> getDateBeanList() {
		return dateBeanList;
	}

	public void setSelection(int position) {
		selection = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dateBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return dateBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ticket_home_date_item, parent, false);
		}
		TextView dateTv = (TextView) convertView.findViewById(R.id.dateTv);
		// yyyy-MM-dd显示为"12-17"和星期
		String day = dateBeanList.get(position).getCurrentDate();
		String[] parts = day.split("-");
		// Calendar months are zero-based, hence the minus one; for "2014-12-17" this builds 17
		// December 2014, a Wednesday, giving "12-17" and "周三". The date must have three
		// dash-separated numeric parts, or Integer.valueOf throws.
		Calendar calendar = new GregorianCalendar(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1, Integer.valueOf(parts[2]));
		dateTv.setText(day.substring(5) + "\n" + WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		dateTv.setBackgroundColor(position == selection ? context.getResources().getColor(R.color.statusbar_bg) : Color.WHITE);
		dateTv.setTextColor(position == selection ? Color.WHITE : Color.parseColor("#333333"));
		return convertView;
	}
}
