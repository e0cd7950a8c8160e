/*
 * Feeds order rows to a list view from an appended list of MyTicketOrderBean. For each row,
 * getView parses the station time into a Date and formats it as year, month and day with Chinese
 * unit characters. It then shows the order id, station name and state, and colors the state text
 * according to its exact value. Loading and clearing work as in the other adapters: setDataForLoad
 * appends and notifies, and clearData empties and invalidates.
 */
package com.android.ticket.web.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.bean.MyTicketOrderBean;
import com.android.ticket.web.sdk.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TicketMyOrderAdapter extends BaseAdapter {
    private Context context;
    private List<MyTicketOrderBean> myTicketOrderList = new ArrayList<MyTicketOrderBean>();

    public TicketMyOrderAdapter(Context context) {
        this.context = context;
    }

    public void setDataForLoad(List<MyTicketOrderBean> myTicketOrderList) {
        // Appends to whatever is already shown, so call clearData first when the orders are being
        // replaced.
        this.myTicketOrderList.addAll(myTicketOrderList);
        notifyDataSetChanged();
    }

    public void clearData() {
        this.myTicketOrderList.clear();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return myTicketOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions at or past the end instead of throwing.
        return position >= getCount() ? null : this.myTicketOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout is inflated and the four TextViews are looked up and cached only when there
        // is no row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ticket_order_result_lv_item, parent, false);
            holder = new ViewHolder();
            holder.orderDateTv = (TextView) convertView
                    .findViewById(R.id.orderDateTv);
            holder.priceTv = (TextView) convertView
                    .findViewById(R.id.priceTv);
            holder.stationTv = (TextView) convertView
                    .findViewById(R.id.stationTv);
            holder.orderStateTv = (TextView) convertView
                    .findViewById(R.id.orderStateTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If DateUtil.string2Date throws, the stack trace is printed and p_date stays null, and
        // that null date is still passed to the DateUtil year, month and day getters below.
        Date p_date = null;
        try {
            p_date = DateUtil.string2Date(myTicketOrderList.get(position).getStationTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The date label is built as year + 年 + month + 月 + day + 日, with each number taken from
        // DateUtil on the parsed date.
        holder.orderDateTv.setText(new StringBuilder().append(DateUtil.getYearOfDate(p_date)).append("年").append(DateUtil.getMonthOfDate(p_date)).append("月").append(DateUtil.getDayOfDate(p_date)).append("日").toString());
        // The priceTv view receives the order id, not a price.
        holder.priceTv.setText(myTicketOrderList.get(position).getOrderId());
        holder.stationTv.setText(myTicketOrderList.get(position).getStationName());
        holder.orderStateTv.setText(myTicketOrderList.get(position).getOrderState());
        // The text color is chosen from the state string. Every branch sets a color, and the alpha
        // is reset first, because a recycled view would otherwise keep the previous row's look.
        holder.orderStateTv.setAlpha(1f);
        // States are matched by exact string equality, so any difference in spelling or whitespace
        // falls through to the final branch, and so does a null state, because equals on a literal
        // returns false for null.
        if ("未付款".equals(myTicketOrderList.get(position).getOrderState())) {
            holder.orderStateTv.setTextColor(Color.parseColor("#ef4c2b"));
        } else if ("作废".equals(myTicketOrderList.get(position).getOrderState())) {
            // This state takes its color from the statusbar_bg resource rather than a literal hex
            // value.
            holder.orderStateTv.setTextColor(context.getResources().getColor(R.color.statusbar_bg));
        } else if ("已付款".equals(myTicketOrderList.get(position).getOrderState())) {
            holder.orderStateTv.setTextColor(Color.parseColor("#82bd00"));
        } else if ("退款中".equals(myTicketOrderList.get(position).getOrderState())) {
            holder.orderStateTv.setTextColor(Color.parseColor("#1bc0b7"));
        } else if ("已退款".equals(myTicketOrderList.get(position).getOrderState())) {
            holder.orderStateTv.setTextColor(Color.parseColor("#f3bb00"));
        } else if ("订单异常".equals(myTicketOrderList.get(position).getOrderState())) {
            holder.orderStateTv.setTextColor(Color.parseColor("#ba5beb"));
        } else {
            // This is the only branch that lowers alpha, to 0.8. It applies to any state not
            // listed above.
            holder.orderStateTv.setTextColor(Color.parseColor("#777777"));
            holder.orderStateTv.setAlpha(0.8f);
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView orderDateTv;
        public TextView priceTv;
        public TextView stationTv;
        public TextView orderStateTv;
    }
}
