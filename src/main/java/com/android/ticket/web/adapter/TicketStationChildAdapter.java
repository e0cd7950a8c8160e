/*
 * Supplies station-name cells to the adapter view it is attached to, from an appended list of
 * TicketStationChildBean. setDataForLoad adds items and notifies, clearData empties the list and
 * invalidates, and getView puts each station name into a reused cell.
 */
package com.android.ticket.web.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.bean.TicketStationChildBean;

import java.util.ArrayList;
import java.util.List;

public class TicketStationChildAdapter extends BaseAdapter {
    private List<TicketStationChildBean> ticketStationChildList = new ArrayList<TicketStationChildBean>();
    private Context context;

    public TicketStationChildAdapter(Context context) {
        this.context = context;
    }

    public void setDataForLoad(List<TicketStationChildBean> ticketStationChildList) {
        // Appends to the current stations, so clearData must come first when the set is being
        // replaced.
        this.ticketStationChildList.addAll(ticketStationChildList);
        notifyDataSetChanged();
    }

    public void clearData() {
        this.ticketStationChildList.clear();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return ticketStationChildList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions at or past the end instead of throwing.
        return position >= getCount() ? null : this.ticketStationChildList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh cell inflates the layout and looks up stationTv; a reused cell takes the
        // holder from its tag, and the text is reset in either case.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ticket_home_station_child_grid_item, parent, false);
            holder = new ViewHolder();
            holder.stationTv = (TextView) convertView
                    .findViewById(R.id.stationTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.stationTv.setText(ticketStationChildList.get(position).getStationName());
        return convertView;
    }

    static class ViewHolder {
        public TextView stationTv;
    }
}
