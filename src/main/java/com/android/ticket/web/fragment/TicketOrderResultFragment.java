/*
 * Shows the signed-in user's orders for one order-status filter as a list that loads pages from
 * the server and fetches the next page when the user scrolls to its end. postLoad posts the page
 * number, the status filter and the stored session ID. Its reply handler fills the adapter, moves
 * pageNo on, and sets mHasRequestedMore, which the scroll listener checks before it asks for
 * another page. The first load runs from onViewCreated or setUserVisibleHint, whichever finds the
 * page visible with its view ready, and isLoaded keeps later visibility changes from loading it
 * again. Tapping an order opens PayFragmentActivity with that order.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.ticket.web.R;
import com.android.ticket.web.adapter.TicketMyOrderAdapter;
import com.android.ticket.web.bean.MyTicketOrderBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.ui.PayFragmentActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的订单列表内部实现
 */
@SuppressLint("NewApi")
public class TicketOrderResultFragment extends Fragment {

    private ProgressBar default_load_view;
    /**
     * True while a page request is pending or once the last page or an empty result has arrived;
     * it blocks onScroll from starting another request.
     */
    private boolean mHasRequestedMore;
    private TicketMyOrderAdapter ticketMyOrderAdapter;
    private AsyncHttpClient asyncHttpClient;
    /**
     * Set by any success reply, even an unparsable one, so becoming visible again does not
     * refetch.
     */
    private boolean isLoaded;
    private ListView dateCustomList;
    /**
     * Next page to request; it moves on only after a successful reply that is not the last page.
     */
    private int pageNo = 1;
    /**
     * Loading row under the list: INVISIBLE keeps its space, VISIBLE while more is loading, GONE
     * after the last page.
     */
    private View footerView;
    private String typeStr;
    private ImageView img_empty_feed;

    /**
     * The status filter goes into the arguments so it survives recreation; onCreate reads it back
     * into typeStr, which becomes the orderSts parameter.
     */
    public static TicketOrderResultFragment newInstance(String typeStr) {
	TicketOrderResultFragment fragment = new TicketOrderResultFragment();
	Bundle bundle = new Bundle();
	bundle.putString("typeStr", typeStr);
	fragment.setArguments(bundle);
	return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	typeStr = getArguments().getString("typeStr", "");
	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View contentView = inflater.inflate(
		R.layout.ticket_home_order_result_fragment, null);
	return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	footerView = getLayoutInflater(savedInstanceState).inflate(
		R.layout.fragment_lv_footer, null);
	footerView.setVisibility(View.INVISIBLE);
	ticketMyOrderAdapter = new TicketMyOrderAdapter(getActivity());
	dateCustomList = (ListView) view.findViewById(R.id.dateCustomList);
	// Passing false for isSelectable keeps taps on the loading row from reaching the item click
	// listener.
	dateCustomList.addFooterView(footerView, null, false);
	default_load_view = (ProgressBar) view
		.findViewById(R.id.default_load_view);
	img_empty_feed = (ImageView) view.findViewById(R.id.img_empty_feed);
	dateCustomList.setAdapter(ticketMyOrderAdapter);
	dateCustomList.setOnScrollListener(new OnScrollListener() {
	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem,
		    int visibleItemCount, int totalItemCount) {

		if (mHasRequestedMore)
		    return;

		// Example: first visible 5 and 6 visible gives 11, which reaches a total of 11 rows, so
		// the end is on screen.
		int lastInScreen = firstVisibleItem + visibleItemCount;

		// 当前屏在最后一项，并且前1页成功，向服务端发送请求
		if (lastInScreen >= totalItemCount
			&& totalItemCount != 0
			&& totalItemCount != dateCustomList
				.getHeaderViewsCount()
				+ dateCustomList.getFooterViewsCount()) {
		    if (ticketMyOrderAdapter.getCount() > 0) {
			postLoad(false);
			// The flag is set right after the asynchronous post starts, so further scroll events
			// are ignored until the reply clears it.
			mHasRequestedMore = true;
		    }
		}

	    }

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    }
	});

	dateCustomList.setOnItemClickListener(new OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View itemclickView,
		    int position, long id) {
		// Positions here are always data rows, because the footer is not selectable.
		MyTicketOrderBean myTicketOrderBean = (MyTicketOrderBean) parent
			.getItemAtPosition(position);
		Intent mIntent = new Intent(getActivity(),
			PayFragmentActivity.class);
		mIntent.putExtra("ticketOrderBean", myTicketOrderBean);
		mIntent.putExtra("action", "order_result");
		getActivity().startActivity(mIntent);
	    }
	});
	// the pager may show this page before it is created: load it now
	if (getUserVisibleHint() && !isLoaded) {
	    postLoad(true);
	}
	super.onViewCreated(view, savedInstanceState);
    }

    /**
     * isFirstLoad picks the feedback: the full-screen spinner and hidden empty image for a first
     * load, or the footer row for a further page. Each call makes a new client with a 60-second
     * timeout.
     */
    private void postLoad(final boolean isFirstLoad) {
	SharedPreferences sp = getActivity().getSharedPreferences("userInfo",
		Context.MODE_PRIVATE);
	asyncHttpClient = new AsyncHttpClient();
	asyncHttpClient
		.setTimeout(60000);
	RequestParams rp = new RequestParams();
	rp.put("pageNo", pageNo + "");
	rp.put("orderSts", typeStr);
	rp.put("SESSIONID", sp.getString("SESSIONID", ""));

	asyncHttpClient.post(getActivity(),
		Constants.getOrderAPI, rp,
		new AsyncHttpResponseHandler() {
		    @Override
		    public void onStart() {
			if (isFirstLoad) {
			    img_empty_feed.setVisibility(View.GONE);
			    default_load_view.setVisibility(View.VISIBLE);
			} else {
			    footerView.setVisibility(View.VISIBLE);
			}
			super.onStart();
		    }

		    @Override
		    public void onSuccess(int statusCode, String content) {
			isLoaded = true;
			try {
			    boolean success = new JSONObject(content)
				    .optBoolean("success", false);
			    if (success) {
				int totalCount = new JSONObject(content)
					.optInt("totalCount", 0);
				int totalPage = new JSONObject(content)
					.optInt("totalPage", 0);
				Gson gson = new Gson();
				Type tt = new TypeToken<List<MyTicketOrderBean>>() {
				}.getType();
				String data = new JSONObject(content)
					.optString("data");
				List<MyTicketOrderBean> myTicketOrderList = gson
					.fromJson(data, tt);

				// A zero totalCount means the filter has no orders: the list is cleared, the empty
				// image is shown and paging stops.
				if (totalCount != 0) {
				    ticketMyOrderAdapter
					    .setDataForLoad(myTicketOrderList);
				    // Example: with totalPage 3, a reply for page 3 hides the footer and leaves
				    // paging blocked; a reply for page 1 moves pageNo to 2 and allows the next
				    // scroll request.
				    if (totalPage == pageNo) {
					footerView.setVisibility(View.GONE);
					mHasRequestedMore = true;
				    } else {
					footerView.setVisibility(View.INVISIBLE);
					pageNo++;
					mHasRequestedMore = false;
				    }
				} else {
				    mHasRequestedMore = true;
				    ticketMyOrderAdapter.clearData();
				    img_empty_feed.setVisibility(View.VISIBLE);
				    img_empty_feed.setBackground(getResources()
					    .getDrawable(
						    R.drawable.img_empty_feed));
				}

			    } else {
				// A reply without success true clears the list and shows the warning image.
				ticketMyOrderAdapter.clearData();
				img_empty_feed.setVisibility(View.VISIBLE);
				img_empty_feed.setBackground(getResources()
					.getDrawable(R.drawable.img_empty_warning));
			    }
			} catch (Exception e) {
			    ticketMyOrderAdapter.clearData();
			    img_empty_feed.setVisibility(View.VISIBLE);
			    img_empty_feed.setBackground(getResources()
				    .getDrawable(R.drawable.img_empty_warning));
			    e.printStackTrace();
			}

			super.onSuccess(content);
		    }

		    @Override
		    public void onFailure(Throwable error) {
			if (!isFirstLoad) { // 加载更多失败:保留已加载的订单,滑到底部再试
			    footerView.setVisibility(View.INVISIBLE);
			    mHasRequestedMore = false;
			    super.onFailure(error);
			    return;
			}
			// A failed first load clears the list and shows the warning image.
			ticketMyOrderAdapter.clearData();
			img_empty_feed.setVisibility(View.VISIBLE);
			img_empty_feed.setBackground(getResources().getDrawable(
				R.drawable.img_empty_warning));
			super.onFailure(error);
		    }

		    @Override
		    public void onFinish() {
			// Runs after either outcome; footer visibility is handled in the success and failure
			// paths instead.
			default_load_view.setVisibility(View.GONE);
			super.onFinish();
		    }

		});

    }

    public ApplicationController getContext() {
	return (ApplicationController) getActivity().getApplicationContext();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);

	// The getView() check skips calls made before the view exists; onViewCreated then does the
	// first load itself. A pending request is cancelled first, so only one first load is in
	// flight.
	if (isVisibleToUser && !isLoaded && getView() != null) {
	    if (asyncHttpClient != null) {
		asyncHttpClient.cancelRequests(getActivity(), true);
	    }
	    postLoad(true);
	}
    }

    @Override
    public void onDestroy() {
	// Cancels pending requests so no reply arrives after the fragment is destroyed.
	if (asyncHttpClient != null) {
	    asyncHttpClient.cancelRequests(getActivity(), true);
	}
	super.onDestroy();
    }

}
