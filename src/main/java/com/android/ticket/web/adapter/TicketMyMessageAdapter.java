/*
 * Backs a list of message rows with an in-memory list of MyMessageBean. Callers append batches
 * through setDataForLoad or empty the list with clearData, and each change notifies the attached
 * view. getView then binds the phone, message, send time and type text into a reused row layout.
 */
package com.android.ticket.web.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.bean.MyMessageBean;

import java.util.ArrayList;
import java.util.List;

public class TicketMyMessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * This list only grows through setDataForLoad, and nothing here removes a single entry, so
     * replacing the content takes clearData followed by a new load.
     */
    private List<MyMessageBean> myMessageList = new ArrayList<MyMessageBean>();

    public TicketMyMessageAdapter(Context context) {
        this.context = context;
    }

    public void setDataForLoad(List<MyMessageBean> myMessageList) {
        // Appends rather than replaces, so loading the same page twice without clearData shows
        // every message twice.
        this.myMessageList.addAll(myMessageList);
        notifyDataSetChanged();
    }

    public void clearData() {
        this.myMessageList.clear();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return myMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of an IndexOutOfBoundsException.
        return position >= getCount() ? null : this.myMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its four TextViews are looked up once and cached in the tag; reused rows skip the
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ticket_message_result_lv_item, parent, false);
            holder = new ViewHolder();
            holder.phoneTv = (TextView) convertView
                    .findViewById(R.id.phoneTv);
            holder.messageTv = (TextView) convertView
                    .findViewById(R.id.messageTv);
            holder.timeTv = (TextView) convertView
                    .findViewById(R.id.timeTv);
            holder.stateTv = (TextView) convertView
                    .findViewById(R.id.stateTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All four fields are set on every call, so a reused row never shows the previous
        // message's text.
        holder.phoneTv.setText(myMessageList.get(position).getPhone());
        holder.messageTv.setText(myMessageList.get(position).getMessage());
        holder.timeTv.setText(myMessageList.get(position).getSend_time());
        holder.stateTv.setText(myMessageList.get(position).getType());
        return convertView;
    }

    static class ViewHolder {
        public TextView phoneTv;
        public TextView messageTv;
        public TextView timeTv;
        public TextView stateTv;
    }
}
