/*
 * Holds search-history rows of start and end station names for a list view. setDataForLoad appends
 * either one new record or a whole batch, and clearData empties the list. getView binds the two
 * names into a reused row.
 */
package com.android.ticket.web.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.bean.TicketSearchRecordBean;

import java.util.ArrayList;
import java.util.List;

public class TicketSearchRecordAdapter extends BaseAdapter {
    private Context context;
    private List<TicketSearchRecordBean> ticketSearchRecordList = new ArrayList<TicketSearchRecordBean>();

    public TicketSearchRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * A non-null single record takes precedence: only that record is appended and the list
     * argument is ignored. With a null record the whole list is appended, and a null list then
     * makes addAll throw a NullPointerException. Neither path removes older rows, so repeated
     * loads without clearData produce duplicates.
     */
    public void setDataForLoad(List<TicketSearchRecordBean> ticketSearchRecordList, TicketSearchRecordBean ticketSearchRecordBean) {
        if (ticketSearchRecordBean != null) {
            this.ticketSearchRecordList.add(ticketSearchRecordBean);
            notifyDataSetChanged();
        } else {
            this.ticketSearchRecordList.addAll(ticketSearchRecordList);
            notifyDataSetChanged();
        }

    }

    public void clearData() {
        this.ticketSearchRecordList.clear();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return ticketSearchRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return position >= getCount() ? null : this.ticketSearchRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The two TextViews are looked up once per inflated row and kept in the tag, so reused
        // rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ticket_home_search_record_item, parent, false);
            holder = new ViewHolder();
            holder.recordStartStationTv = (TextView) convertView.findViewById(R.id.recordStartStationTv);
            holder.recordEndStationTv = (TextView) convertView.findViewById(R.id.recordEndStationTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both names are set on every call, so a reused row never shows the previous record's
        // stations.
        holder.recordStartStationTv.setText(ticketSearchRecordList.get(position).getRecordStartStationName());
        holder.recordEndStationTv.setText(ticketSearchRecordList.get(position).getRecordEndStationName());
        return convertView;
    }

    static class ViewHolder {
        public TextView recordStartStationTv;
        public TextView recordEndStationTv;
    }
}
