/*
 * Searches the station list bundled as an asset for a typed query and lets the user pick a match.
 * The search button starts a LoadAsyncTask with the current text, or cancels the task if one is
 * running. The task clears the grid and hides the keyboard, then scans station_data.json off the
 * UI thread and fills the adapter with matching rows. Tapping a result sends two package-scoped
 * broadcasts: a close request, then the chosen station's code and name. The soft keyboard is
 * hidden or shown as the page's visibility hint changes.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.android.ticket.web.R;
import com.android.ticket.web.adapter.TicketStationChildAdapter;
import com.android.ticket.web.bean.TicketStationChildBean;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.widget.ClearEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class TicketSearchStationFragment extends Fragment {
    /**
     * Results grid; its adapter is ticketStationChildAdapter, which LoadAsyncTask clears and
     * refills.
     */
    public GridView dateCustomGrid;
    public ProgressBar default_load_view;
    public ClearEditText searchTv;
    public Button btnSearch;
    /**
     * Most recent search task, kept so the button and onDestroy can cancel it while it runs.
     */
    public LoadAsyncTask loadAsyncTask;
    public TicketStationChildAdapter ticketStationChildAdapter;

    /**
     * Arguments are an empty Bundle; the fragment reads nothing from them.
     */
    public static TicketSearchStationFragment newInstance() {
        TicketSearchStationFragment f = new TicketSearchStationFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        View contentView = inflater.inflate(R.layout.ticket_search_station_fragment,
                null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        searchTv = (ClearEditText) view.findViewById(R.id.searchTv);
        // imm is bound here and LoadAsyncTask.onPreExecute uses it without a null check, so a
        // search can only start after this method has run.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        btnSearch = (Button) view.findViewById(R.id.btnSearch);
        searchTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is disabled whenever the text becomes empty, for example after the
                // field is cleared.
                btnSearch.setEnabled(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dateCustomGrid = (GridView) view.findViewById(R.id.dateCustomGrid);
        default_load_view = (ProgressBar) view.findViewById(R.id.default_load_view);
        // The spinner stays hidden until a search starts, and is hidden again when the search ends
        // or is cancelled.
        default_load_view.setVisibility(View.GONE);

        ticketStationChildAdapter = new TicketStationChildAdapter(getActivity());
        dateCustomGrid.setAdapter(ticketStationChildAdapter);
        dateCustomGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // The item is the TicketStationChildBean that the adapter holds at the tapped
                // position.
                TicketStationChildBean ticketStationChildBean = (TicketStationChildBean) parent.getItemAtPosition(position);
                // The order is close request first, then the station pick on a second action name.
                // The station intent carries only stationCode and stationName and no "action"
                // extra.
                Intent mIntent = new Intent(getActivity().getPackageName() + ".HOME_RECEIVED_ACTION");  //发送广播
                mIntent.putExtra("action", "fragment_close");  //传递参数OK之类
                getActivity().sendBroadcast(mIntent);

                Intent bIntent = new Intent(getActivity().getPackageName() + ".STATION_RECEIVED_ACTION");  //发送广播
                bIntent.putExtra("stationCode", ticketStationChildBean.getStationCode());  //传递参数OK之类
                bIntent.putExtra("stationName", ticketStationChildBean.getStationName());  //传递参数OK之类
                getActivity().sendBroadcast(bIntent);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles: a press while a task runs only cancels it, and the next
                // press starts a new search with the text as it is then.
                if (loadAsyncTask != null && loadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadAsyncTask.cancel(true);
                } else {
                    loadAsyncTask = new LoadAsyncTask();
                    loadAsyncTask.execute(searchTv.getText().toString());
                }
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Copies the stream one byte at a time until read() returns -1.
     * ByteArrayOutputStream.toString() then decodes the bytes with the platform default charset.
     */
    public static String inputStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = -1; (i = in.read()) != -1; ) {
            out.write(i);
        }
        return out.toString();
    }

    public InputMethodManager imm;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // imm is set together with searchTv, when the view is bound. Hidden, the page hides the
        // keyboard; each time it is shown again, it takes focus and forces the keyboard open.
        if (!isVisibleToUser && imm != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(),
                    0);
        } else if (isVisibleToUser && searchTv != null) {
            searchTv.requestFocus();
            imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchTv, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Casts the application object, so it throws ClassCastException if the application class is
     * not ApplicationController.
     */
    public ApplicationController getContext() {
        return ((ApplicationController) getActivity().getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a running task here means AsyncTask will not call onPostExecute, so no results
        // are loaded into this fragment after it is destroyed (onCancelled only hides the spinner).
        if (loadAsyncTask != null && loadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadAsyncTask.cancel(true);
        }
    }

    class LoadAsyncTask extends AsyncTask<String, Void, List<TicketStationChildBean>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Old results are cleared before the new search runs, so the grid stays empty while
            // the spinner shows.
            ticketStationChildAdapter.clearData();
            //隐藏软件盘
            imm.hideSoftInputFromWindow(getView().getWindowToken(),
                    0);
            default_load_view.setVisibility(View.VISIBLE);
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected List<TicketStationChildBean> doInBackground(String... params) {
            List<TicketStationChildBean> ticketStationChildList = new ArrayList<>();
            // Cancellation is checked once, before the asset is read. A cancel during the scan
            // does not stop the loop, but AsyncTask then skips onPostExecute.
            boolean isCanceled = this.isCancelled();
            try {
                if (!isCanceled) {
                    InputStream is = getResources().getAssets().open("station_data.json");
                    JSONArray stationArray = new JSONArray(inputStream2String(is));
                    is.close();
                    for (int i = 0; i < stationArray.length(); i++) {
                        JSONArray oj = stationArray.getJSONArray(i);
                        String stationCode = oj.get(0).toString();
                        String stationName = oj.get(1).toString();
                        String column_2 = oj.get(2).toString();
                        String column_3 = oj.get(3).toString();
                        String column_4 = oj.get(4).toString();
                        String initials = oj.get(5).toString();
                        String column_5 = oj.get(6).toString();

                        // Initials are compared with the upper-cased query, and names with the
                        // query as typed. For example, "bj" matches a row whose initials contain
                        // "BJ", and also any station name that contains "bj" literally.
                        if (initials.contains(params[0].toUpperCase()) || stationName.contains(params[0])) {
                            TicketStationChildBean ticketStationChildBean = new TicketStationChildBean(stationCode, stationName, column_2, column_3, column_4, initials, column_5);
                            ticketStationChildList.add(ticketStationChildBean);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a row with fewer than seven entries, ends the scan; the
                // rows matched so far are still returned and shown.
                e.printStackTrace();
            }
            return ticketStationChildList;
        }

        @Override
        protected void onPostExecute(List<TicketStationChildBean> ticketStationChildList) {
            super.onPostExecute(ticketStationChildList);
            default_load_view.setVisibility(View.GONE);
            // The spinner is hidden first, then the matches replace the grid contents; an empty
            // list leaves the grid empty.
            ticketStationChildAdapter.setDataForLoad(ticketStationChildList);
        }

        @Override
        protected void onCancelled() {
            // A cancelled search shows no results and no loading indicator.
            default_load_view.setVisibility(View.GONE);
        }
    }

}
