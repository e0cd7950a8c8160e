/*
 * Shows the signed-in user's messages in a paged list, fetching one page per POST and asking for
 * the next page when the list is scrolled to its end. onViewCreated wires the list, footer and
 * scroll listener, then calls postLoad(true) for page 1; the scroll listener calls postLoad(false)
 * for later pages. pageNo and mHasRequestedMore are shared between the listener and the response
 * handler: the handler advances pageNo and clears the flag only when more pages remain, and the
 * flag blocks new loads while one is pending or after the last page. Empty results and errors show
 * img_empty_feed with different drawables.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.ticket.web.R;
import com.android.ticket.web.adapter.TicketMyMessageAdapter;
import com.android.ticket.web.bean.MyMessageBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.ui.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class TicketMessageResultFragment extends Fragment{

	private ListView dateCustomList;
	private AsyncHttpClient asyncHttpClient;
	private TicketMyMessageAdapter ticketMyMessageAdapter;
	private ProgressBar default_load_view;
	private ImageView img_empty_feed;
	private String sendTimeStart;
	private String sendTimeEnd;
	/**
	 * Next page to request, 1-based; only the success handler advances it, so a failed load-more
	 * asks for the same page again.
	 */
	private int pageNo =1;
	
	private View footerView;
	/**
	 * True while a load-more request is pending, or once the last page or an empty result has
	 * arrived; it keeps the scroll listener from posting again.
	 */
	private boolean mHasRequestedMore;
	
	/**
	 * The arguments bundle is empty and nothing in this class reads from it.
	 */
	public static TicketMessageResultFragment newInstance() {
		TicketMessageResultFragment fragment = new TicketMessageResultFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.ticket_home_order_result_fragment, null);
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The footer starts INVISIBLE rather than GONE so it keeps its space; it turns VISIBLE
		// while a later page loads and GONE after the last page.
		footerView = getLayoutInflater(savedInstanceState).inflate( R.layout.fragment_lv_footer, null);
		footerView.setVisibility(View.INVISIBLE);
		
		ticketMyMessageAdapter = new TicketMyMessageAdapter(getActivity()); 
		dateCustomList = (ListView) view.findViewById(R.id.dateCustomList);
		// Added with isSelectable false before setAdapter; the footer is counted in
		// totalItemCount, which the scroll check below allows for.
		dateCustomList.addFooterView(footerView, null, false);
		default_load_view = (ProgressBar) view.findViewById(R.id.default_load_view);
		img_empty_feed = (ImageView) view.findViewById(R.id.img_empty_feed);
		dateCustomList.setAdapter(ticketMyMessageAdapter);
		dateCustomList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
            	if(!mHasRequestedMore){
            		// 大于0说明有存在数据
                	if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 ) 	
                    	if(totalItemCount != (dateCustomList.getHeaderViewsCount()+dateCustomList.getFooterViewsCount())
                    			&& ticketMyMessageAdapter.getCount() > 0){
                    		 postLoad(false);
                    		 // The request is asynchronous, so setting the flag here still comes
                    		 // before the response and stops further scroll callbacks from posting
                    		 // the same page.
                    		 mHasRequestedMore = true;
                    	}
            	}
            }
        });
		
		// Page 1 uses the full-screen spinner instead of the footer.
		postLoad(true);
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void postLoad( final boolean isFirstLoad ){
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(60000);
		
		RequestParams rp = new RequestParams();
		rp.put("sendTimeStart", sendTimeStart);
		rp.put("sendTimeEnd", sendTimeEnd);
		// pageNo is sent as a string, starting at "1".
		rp.put("pageNo", pageNo+"");
		rp.put("SESSIONID", sp.getString("SESSIONID", ""));
		
		
		asyncHttpClient.post(getActivity(),  Constants.getMyMessageAPI,rp, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				if(isFirstLoad){
					img_empty_feed.setVisibility(View.GONE);
					default_load_view.setVisibility(View.VISIBLE);
				}else{
					footerView.setVisibility(View.VISIBLE);
				}
				
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// The body is parsed into a new JSONObject for each field; a parse error goes
					// to the catch below and shows the warning image.
					boolean success = new JSONObject(content).optBoolean("success", false);
					List<MyMessageBean> myMessageList = null;
		    		if(success){
		    			int totalCount = new JSONObject(content).optInt("totalCount", 0);
		    			int totalPage = new JSONObject(content).optInt("totalPage", 0);
		    			Gson gson = new Gson();
		    			Type tt = new TypeToken<List<MyMessageBean>>(){}.getType();
		    			String data = new JSONObject(content).optString("data");
		    			
		    			// The data field is mapped to a list of MyMessageBean with Gson; the
		    			// TypeToken keeps the element type that erasure would lose.
		    			myMessageList = gson.fromJson(data, tt);
		    			if(totalCount != 0){
		    				ticketMyMessageAdapter.setDataForLoad(myMessageList);
		    				// When the page just loaded is the last, e.g. totalPage 3 and pageNo
		    				// 3, the footer is removed and the flag stays set so no more loads
		    				// start; with totalPage 3 and pageNo 1, pageNo becomes 2 and the flag
		    				// clears so the next scroll to the end loads page 2.
		    				if(totalPage == pageNo){
		    					footerView.setVisibility(View.GONE);
		    					mHasRequestedMore = true;
		    				}else{
		    					footerView.setVisibility(View.INVISIBLE);
		    					pageNo = pageNo+1;
		    					mHasRequestedMore = false;
		    				}
		    			}else{
		    				// A totalCount of 0 means there are no messages, so the list is
		    				// cleared, loading stops and the empty drawable is shown.
		    				mHasRequestedMore = true;
		    				ticketMyMessageAdapter.clearData();
    						img_empty_feed.setVisibility(View.VISIBLE);
    						img_empty_feed.setBackground(getResources().getDrawable(R.drawable.img_empty_feed));
		    			}
		    		}else{
		    			// When success is false, the list is cleared and the warning drawable is
		    			// shown instead of the empty one.
		    			ticketMyMessageAdapter.clearData();
						img_empty_feed.setVisibility(View.VISIBLE);
						img_empty_feed.setBackground(getResources().getDrawable(R.drawable.img_empty_warning));
		    		}
				} catch (Exception e) {
					ticketMyMessageAdapter.clearData();
					img_empty_feed.setVisibility(View.VISIBLE);
					img_empty_feed.setBackground(getResources().getDrawable(R.drawable.img_empty_warning));
					e.printStackTrace();
				}
				
				super.onSuccess(content);
			}
	
			@Override
			public void onFailure(Throwable error) {
				if (!isFirstLoad) { // 加载更多失败:保留已加载的留言,滑到底部再试
					footerView.setVisibility(View.INVISIBLE);
					mHasRequestedMore = false;
					super.onFailure(error);
					return;
				}
				// A failed first page leaves nothing to show, so the list is cleared and the
				// warning image appears.
				ticketMyMessageAdapter.clearData();
				img_empty_feed.setVisibility(View.VISIBLE);
				img_empty_feed.setBackground(getResources().getDrawable(R.drawable.img_empty_warning));
				super.onFailure(error);
			}
	
			@Override
			public void onFinish() {
				// Runs after both success and failure, so the first-load spinner is hidden either
				// way; on later pages it is already gone.
				default_load_view.setVisibility(View.GONE);
				super.onFinish();
			}
		});
	}
	
	
	/**
	 * Works only while the fragment is attached; casts the application context to
	 * ApplicationController.
	 */
	public ApplicationController getContext() {
        return (ApplicationController) getActivity().getApplicationContext();
    }
	
	@Override
	public void onDestroy() {
		// asyncHttpClient stays null until the first postLoad; passing true interrupts requests
		// made with this activity as context.
		if (asyncHttpClient != null) {
			asyncHttpClient.cancelRequests(getActivity(), true);
		}
		super.onDestroy();
	}	
}
