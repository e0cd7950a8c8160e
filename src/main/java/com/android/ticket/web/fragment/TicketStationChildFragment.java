/*
 * Shows one category of stations from the bundled station_data.json in a grid and lets the user
 * pick one. newInstance stores a category key in the arguments, and onCreate copies it to
 * actionStr. onViewCreated binds the grid, then starts a LoadAsyncTask at once. The task reads the
 * asset off the UI thread, keeps the rows that match the category rule, and hands them to the
 * adapter. A tap sends the same close and station broadcasts as the search page.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.android.ticket.web.R;
import com.android.ticket.web.adapter.TicketStationChildAdapter;
import com.android.ticket.web.bean.TicketStationChildBean;
import com.android.ticket.web.sdk.StringUtils;
import com.android.ticket.web.ui.ApplicationController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class TicketStationChildFragment extends Fragment {
    /**
     * Category key: "hot", "city_in", "city_out" or "province_out" select a filter; any other
     * value, or null, makes the task return an empty list.
     */
    public String actionStr;
    public GridView dateCustomGrid;
    public ProgressBar default_load_view;
    public LoadAsyncTask loadAsyncTask;
    public TicketStationChildAdapter ticketStationChildAdapter;
    public boolean isLoaded;

    /**
     * The key is stored in the arguments Bundle under "actionStr", so it comes back when the
     * fragment is re-created from saved state.
     */
    public static TicketStationChildFragment newInstance(String actionStr) {
        TicketStationChildFragment f = new TicketStationChildFragment();
        Bundle args = new Bundle();
        args.putString("actionStr", actionStr);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, which runs before onViewCreated starts the task that reads actionStr
        // in the background.
        actionStr = getArguments().getString("actionStr");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ticket_home_station_child_fragment,
                null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        dateCustomGrid = (GridView) view.findViewById(R.id.dateCustomGrid);
        default_load_view = (ProgressBar) view.findViewById(R.id.default_load_view);
        ticketStationChildAdapter = new TicketStationChildAdapter(getActivity());
        dateCustomGrid.setAdapter(ticketStationChildAdapter);
        dateCustomGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Close broadcast first, then the station broadcast with code and name, matching
                // the search page's item click.
                TicketStationChildBean ticketStationChildBean = (TicketStationChildBean) parent.getItemAtPosition(position);
                Intent mIntent = new Intent(getActivity().getPackageName() + ".HOME_RECEIVED_ACTION");  //发送广播
                mIntent.putExtra("action", "fragment_close");  //传递参数OK之类
                getActivity().sendBroadcast(mIntent);

                Intent bIntent = new Intent(getActivity().getPackageName() + ".STATION_RECEIVED_ACTION");  //发送广播
                bIntent.putExtra("stationCode", ticketStationChildBean.getStationCode());  //传递参数OK之类
                bIntent.putExtra("stationName", ticketStationChildBean.getStationName());  //传递参数OK之类
                getActivity().sendBroadcast(bIntent);
            }
        });

        // Loading starts as soon as the view exists, with no parameters; a re-created view starts
        // a fresh load.
        loadAsyncTask = new LoadAsyncTask();
        loadAsyncTask.execute();
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Reads one byte at a time until -1, then decodes with the platform default charset through
     * ByteArrayOutputStream.toString().
     */
    public static String inputStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = -1; (i = in.read()) != -1; ) {
            out.write(i);
        }
        return out.toString();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public ApplicationController getContext() {
        return ((ApplicationController) getActivity().getApplicationContext());
    }

    /**
     * A cancelled AsyncTask never calls onPostExecute, so a task that is still running does not
     * fill this fragment's adapter after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadAsyncTask != null && loadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadAsyncTask.cancel(true);
        }
    }

    class LoadAsyncTask extends AsyncTask<Object, Void, List<TicketStationChildBean>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // isLoaded is set before the background work begins, not when it finishes.
            isLoaded = true;
            default_load_view.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<TicketStationChildBean> doInBackground(Object... params) {
            List<TicketStationChildBean> ticketStationChildList = new ArrayList<TicketStationChildBean>();
            // Cancellation is checked once, before reading; the category loop itself runs to the
            // end.
            boolean isCanceled = this.isCancelled();
            try {
                if (!isCanceled) {
                    InputStream is = getResources().getAssets().open("station_data.json");
                    JSONArray stationArray = new JSONArray(inputStream2String(is));
                    is.close();

                    // Each category keeps every row for which its test holds and builds a bean
                    // from columns 0 to 6. Only the test differs from branch to branch.
                    if ("hot".equals(actionStr)) {
                        for (int i = 0; i < stationArray.length(); i++) {
                            JSONArray oj = stationArray.getJSONArray(i);
                            // Hot stations are rows whose column 4 reads exactly "1".
                            if ("1".equals(oj.get(4).toString())) {
                                String stationCode = oj.get(0).toString();
                                String stationName = oj.get(1).toString();
                                String column_2 = oj.get(2).toString();
                                String column_3 = oj.get(3).toString();
                                String column_4 = oj.get(4).toString();
                                String initials = oj.get(5).toString();
                                String column_5 = oj.get(6).toString();
                                TicketStationChildBean ticketStationChildBean = new TicketStationChildBean(stationCode, stationName,column_2,column_3, column_4,initials,column_5);
                                ticketStationChildList.add(ticketStationChildBean);
                            }
                        }
                    } else if ("city_in".equals(actionStr)) {
                        for (int i = 0; i < stationArray.length(); i++) {
                            JSONArray oj = stationArray.getJSONArray(i);
                            // The empty check comes first because substring(0, 1) throws on an
                            // empty string. Rows whose column 3 starts with "0" count as city_in;
                            // for example, "05" starts with "0" and is kept.
                            if (!StringUtils.isNullOrEmpty(oj.get(3)) && "0".equals(oj.get(3).toString().substring(0, 1))) {
                                String stationCode = oj.get(0).toString();
                                String stationName = oj.get(1).toString();
                                String column_2 = oj.get(2).toString();
                                String column_3 = oj.get(3).toString();
                                String column_4 = oj.get(4).toString();
                                String initials = oj.get(5).toString();
                                String column_5 = oj.get(6).toString();
                                TicketStationChildBean ticketStationChildBean = new TicketStationChildBean(stationCode, stationName,column_2,column_3, column_4,initials,column_5);
                                ticketStationChildList.add(ticketStationChildBean);
                            }
                        }
                    } else if ("city_out".equals(actionStr)) {
                        for (int i = 0; i < stationArray.length(); i++) {
                            JSONArray oj = stationArray.getJSONArray(i);
                            // Same guard; a column 3 value starting with "1", such as "12", puts
                            // the row in city_out.
                            if (!StringUtils.isNullOrEmpty(oj.get(3)) && "1".equals(oj.get(3).toString().substring(0, 1))) {
                                String stationCode = oj.get(0).toString();
                                String stationName = oj.get(1).toString();
                                String column_2 = oj.get(2).toString();
                                String column_3 = oj.get(3).toString();
                                String column_4 = oj.get(4).toString();
                                String initials = oj.get(5).toString();
                                String column_5 = oj.get(6).toString();
                                TicketStationChildBean ticketStationChildBean = new TicketStationChildBean(stationCode, stationName,column_2,column_3, column_4,initials,column_5);
                                ticketStationChildList.add(ticketStationChildBean);
                            }
                        }
                    } else if ("province_out".equals(actionStr)) {
                        for (int i = 0; i < stationArray.length(); i++) {
                            JSONArray oj = stationArray.getJSONArray(i);
                            // Same guard; a column 3 value starting with "2" puts the row in
                            // province_out.
                            if (!StringUtils.isNullOrEmpty(oj.get(3)) && "2".equals(oj.get(3).toString().substring(0, 1))) {
                                String stationCode = oj.get(0).toString();
                                String stationName = oj.get(1).toString();
                                String column_2 = oj.get(2).toString();
                                String column_3 = oj.get(3).toString();
                                String column_4 = oj.get(4).toString();
                                String initials = oj.get(5).toString();
                                String column_5 = oj.get(6).toString();
                                TicketStationChildBean ticketStationChildBean = new TicketStationChildBean(stationCode, stationName,column_2,column_3, column_4,initials,column_5);
                                ticketStationChildList.add(ticketStationChildBean);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a short row or a bad JSON value, ends the scan; the rows
                // collected so far are returned and shown.
                e.printStackTrace();
            }
            return ticketStationChildList;
        }

        @Override
        protected void onPostExecute(List<TicketStationChildBean> ticketStationChildList) {
            super.onPostExecute(ticketStationChildList);
            // The spinner is hidden, then the category list goes to the adapter; for an unknown
            // key that list is empty.
            default_load_view.setVisibility(View.GONE);
            ticketStationChildAdapter.setDataForLoad(ticketStationChildList);
        }
    }

}
