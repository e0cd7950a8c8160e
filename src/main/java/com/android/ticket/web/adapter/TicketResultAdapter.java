/*
 * Turns a flat list of TicketBean into at most two sections, morning and afternoon, for a
 * sectioned list. setDataForLoad groups the tickets in a HashMap keyed by the half-day label of
 * each ride time, wraps each entry in a TicketDateAmorPmBean, and sorts those beans with a
 * Chinese-locale collator. The sort makes the section order independent of hash order. Item
 * counts, items, rows and headers are read from the sorted list by section index, while
 * getSectionCount reads the map; both are filled and cleared together, so their sizes match.
 */
package com.android.ticket.web.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.bean.TicketBean;
import com.android.ticket.web.bean.TicketDateAmorPmBean;
import com.android.ticket.web.widget.SectionedBaseAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TicketResultAdapter extends SectionedBaseAdapter {
    private Context context;
    /**
     * Keyed by the label from getAM_PM, so it holds at most two entries; it is used for grouping
     * and by getSectionCount.
     */
    private Map<String, List<TicketBean>> ticketDateAmorPmMap = new HashMap<String, List<TicketBean>>();
    /**
     * The sorted sections, indexed by section number; each element pairs one map key with its
     * ticket list.
     */
    private List<TicketDateAmorPmBean> ticketBeanAmountList = new ArrayList<TicketDateAmorPmBean>();

    public TicketResultAdapter(Context context) {
        this.context = context;
    }

    public void setDataForLoad(List<TicketBean> ticketBeanList) {
        // Unlike the plain list adapters, loading replaces the previous result, because both
        // collections are cleared before grouping.
        this.ticketDateAmorPmMap.clear();
        this.ticketBeanAmountList.clear();
        // Group the tickets into morning / afternoon sections by ride time
        List<TicketBean> sectionTicketList = null;
        for (TicketBean ticketBean : ticketBeanList) {
            // The ride time must be hour and minute separated by a colon. A value with no colon,
            // or with non-digit parts, throws here and aborts the whole load.
            int hourOfDay = Integer.valueOf(ticketBean.getRidetime().split(":")[0]);
            int minute = Integer.valueOf(ticketBean.getRidetime().split(":")[1]);
            // Only the time of day matters here, because the zero date fields just carry the hour
            // and minute. For example, 09:30 gives hour 9, which is AM and labelled 上午, while
            // 12:00 and 13:05 are PM and go under 午后.
            GregorianCalendar cal = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
            System.out.println(getAM_PM(cal));
            // The first ticket of a half-day creates its list, and later tickets are appended to
            // that same list.
            if (ticketDateAmorPmMap.containsKey(getAM_PM(cal))) {
                sectionTicketList = ticketDateAmorPmMap.get(getAM_PM(cal));
                sectionTicketList.add(ticketBean);
                ticketDateAmorPmMap.put(getAM_PM(cal), sectionTicketList);
            } else {
                sectionTicketList = new ArrayList<TicketBean>();
                sectionTicketList.add(ticketBean);
                ticketDateAmorPmMap.put(getAM_PM(cal), sectionTicketList);
            }
        }
        Set<Map.Entry<String, List<TicketBean>>> set = ticketDateAmorPmMap.entrySet();
        Iterator<Map.Entry<String, List<TicketBean>>> iter = set.iterator();
        // Each map entry becomes one section bean; HashMap iteration order is arbitrary, which is
        // why the sort follows.
        while (iter.hasNext()) {
            Map.Entry<String, List<TicketBean>> entry = iter.next();
            String key = entry.getKey();
            List<TicketBean> value = entry.getValue();
            this.ticketBeanAmountList.add(new TicketDateAmorPmBean(key, value));
        }
        Comparator cmp = new ChineseCharComp();
        Collections.sort(ticketBeanAmountList,cmp);
        notifyDataSetChanged();
    }

    public void clearData() {
        this.ticketDateAmorPmMap.clear();
        this.ticketBeanAmountList.clear();
        notifyDataSetInvalidated();
    }

    private String getAM_PM(GregorianCalendar cal) {
        // Hours 12 through 23 count as PM, and midnight through 11:59 count as AM.
        if ((cal.get(Calendar.AM_PM) == Calendar.PM)) {
            return "午后";
        } else {
            return "上午";
        }
    }

    @Override
    public Object getItem(int section, int position) {
        // Returns null for positions at or past the section's end, but a section index outside the
        // list still throws from get.
        return position >= getCountForSection(section) ? null : this.ticketBeanAmountList.get(section).getTicketList().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        // This equals the size of ticketBeanAmountList, because setDataForLoad adds one section
        // bean per map entry and clearData empties both.
        return ticketDateAmorPmMap.size();
    }

    @Override
    public int getCountForSection(int section) {
        return ticketBeanAmountList.get(section).getTicketList().size();
    }

    @SuppressLint("NewApi")
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ticket_search_result_lv_item, parent, false);
            holder = new ViewHolder();
            holder.startstation = (TextView) convertView
                    .findViewById(R.id.startstation);
            holder.ridetime = (TextView) convertView
                    .findViewById(R.id.ridetime);
            holder.endstation = (TextView) convertView
                    .findViewById(R.id.endstation);
            holder.leaveseats = (TextView) convertView
                    .findViewById(R.id.leaveseats);
            holder.fullprice = (TextView) convertView
                    .findViewById(R.id.fullprice);
            holder.bustypename = (TextView) convertView
                    .findViewById(R.id.bustypename);
            holder.stopNoticeTv = (ImageView) convertView
                    .findViewById(R.id.stopNoticeTv);
            holder.childAmount = (TextView) convertView
                    .findViewById(R.id.childAmount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each call, so reused rows carry nothing over from their
        // previous ticket.
        holder.startstation.setText(ticketBeanAmountList.get(section).getTicketList().get(position).getStartstation());
        holder.ridetime.setText(ticketBeanAmountList.get(section).getTicketList().get(position).getRidetime());
        holder.endstation.setText(ticketBeanAmountList.get(section).getTicketList().get(position).getEndstation());
        // Seats get a 张 suffix, the price gets a ￥ prefix, and the remaining child count is
        // wrapped in parentheses.
        holder.leaveseats.setText(new StringBuilder().append(ticketBeanAmountList.get(section).getTicketList().get(position).getLeaveseats()).append("张").toString());
        holder.fullprice.setText("￥" + ticketBeanAmountList.get(section).getTicketList().get(position).getFullprice());
        holder.bustypename.setText(ticketBeanAmountList.get(section).getTicketList().get(position).getBustypename());
        holder.childAmount.setText("(" + ticketBeanAmountList.get(section).getTicketList().get(position).getRemainchildren() + ")");
        // The notice image shows when getStopSale() or getLeaveseats() equals the string "0".
        // Every branch sets the visibility, so a reused row never keeps the previous ticket's
        // notice.
        if ("0".equals(ticketBeanAmountList.get(section).getTicketList().get(position).getStopSale())) {
            holder.stopNoticeTv.setVisibility(View.VISIBLE);
        } else if ("0".equals(ticketBeanAmountList.get(section).getTicketList().get(position).getLeaveseats())) {
            holder.stopNoticeTv.setVisibility(View.VISIBLE);
        } else {
            holder.stopNoticeTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        ViewHeaderHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ticket_home_search_result_header_item, parent, false);
            holder = new ViewHeaderHolder();
            holder.headerNameTv = (TextView) convertView
                    .findViewById(R.id.headerNameTv);
            holder.headerAmountTv = (TextView) convertView
                    .findViewById(R.id.headerAmountTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHeaderHolder) convertView.getTag();
        }

        // The header shows the half-day label and the section's ticket count followed by 个班车; for
        // example, three tickets read 3个班车.
        holder.headerNameTv.setText(ticketBeanAmountList.get(section).getCalendar_amorpm());
        holder.headerAmountTv.setText(new StringBuilder().append(ticketBeanAmountList.get(section).getTicketList().size()).append("个班车").toString());

        return convertView;
    }

    static class ViewHolder {
        public TextView startstation;
        public TextView ridetime;
        public TextView endstation;
        public TextView leaveseats;
        public TextView fullprice;
        public TextView bustypename;
        public ImageView stopNoticeTv;
        public TextView childAmount;
    }

    static class ViewHeaderHolder {
        public TextView headerNameTv;
        public TextView headerAmountTv;
        public LinearLayout headerBg;
    }
    
    /**
     * Orders section beans by their half-day labels using Collator for Locale.CHINA, and reduces
     * the collator's result to -1, 0 or 1.
     */
    class ChineseCharComp implements Comparator {
        
        @Override
        public int compare(Object o1, Object o2) {
            TicketDateAmorPmBean c1 = (TicketDateAmorPmBean) o1;
            TicketDateAmorPmBean c2 = (TicketDateAmorPmBean) o2;

            // A collator is fetched on every comparison; with at most two sections, the sort makes
            // very few calls.
            Collator myCollator = Collator.getInstance(Locale.CHINA);
            if (myCollator.compare(c1.getCalendar_amorpm(), c2.getCalendar_amorpm()) < 0)
                return -1;
            else if (myCollator.compare(c1.getCalendar_amorpm(), c2.getCalendar_amorpm()) > 0)
                return 1;
            else
                return 0;
        }
    }
}
