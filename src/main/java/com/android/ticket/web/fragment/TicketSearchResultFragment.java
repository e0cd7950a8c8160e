/*
 * Loads and lists the tickets for one date between two stations, and starts booking when a ticket
 * is tapped. The stations and date arrive through the newInstance arguments. The query runs from
 * onViewCreated if the page is already visible, or from setUserVisibleHint when it becomes
 * visible. isLoaded blocks further loads once a request has finished. The response either fills
 * the adapter or shows an empty or warning image. A tap checks two ticket fields, then either
 * broadcasts a login request or verifies the session on the server before broadcasting an order.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.ticket.web.R;
import com.android.ticket.web.adapter.TicketResultAdapter;
import com.android.ticket.web.bean.TicketBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.ticket.web.sdk.StringUtils;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.widget.MsgTools;
import com.android.ticket.web.widget.PinnedHeaderListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class TicketSearchResultFragment extends Fragment {
	
	private PinnedHeaderListView dateCustomList;
	
	// 车票列表适配器
	private TicketResultAdapter ticketResultAdapter;

	private ProgressBar default_load_view;

	// 搜索结果为空布局
	private ImageView img_empty_feed;

	private ProgressDialog dialog;
	/**
	 * Shared by postLoad and checkLoginSession, and each call replaces it. The cancelRequests
	 * calls in setUserVisibleHint, the dialog's dismiss listener and onDestroy act on whichever
	 * client was created last.
	 */
	private AsyncHttpClient asyncHttpClient;
	
	private String ridedaten;
	private String startStation_code;
	private String endStation_code;
	
	/**
	 * Set in onFinish when the query ends, whether it succeeded or not. While it is false, a view
	 * creation or a visible hint starts a load.
	 */
	private boolean isLoaded;
	
	public static TicketSearchResultFragment newInstance(String startStation_code, String endStation_code,String ridedaten) {
		TicketSearchResultFragment curfragment = new TicketSearchResultFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ridedaten", ridedaten);
		bundle.putString("endStation_code", endStation_code);
		bundle.putString("startStation_code", startStation_code);
		curfragment.setArguments(bundle);// 添加数据
		return curfragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sent to the server as the ridedate parameter.
		ridedaten = getArguments().getString("ridedaten");
		startStation_code = getArguments().getString("startStation_code");
		endStation_code = getArguments().getString("endStation_code");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.ticket_home_search_result_fragment, null);

		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// 初始化车票列表适配器
		ticketResultAdapter = new TicketResultAdapter(getActivity());

		dateCustomList = (PinnedHeaderListView) view.findViewById(R.id.dateCustomList);
		default_load_view = (ProgressBar) view.findViewById(R.id.default_load_view);
		img_empty_feed = (ImageView) view.findViewById(R.id.img_empty_feed);

		dateCustomList.setAdapter(ticketResultAdapter);

		dateCustomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
			}

			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				TicketBean ticketBean = (TicketBean) parent.getItemAtPosition(position);
				// The tap is ignored when either the stop-sale field or the seat field equals the
				// string "0".
				if ("0".equals(ticketBean.getStopSale()) || "0".equals(ticketBean.getLeaveseats())) {
					return;
				}

				// With no stored login cookie, the home screen is asked to log in. Otherwise the
				// server session is checked before an order is placed.
				if (StringUtils.isEmpty(getContext().getLoginUserCookie())) {

					Intent mIntent = new Intent(getActivity().getPackageName() + ".HOME_RECEIVED_ACTION");
					mIntent.setPackage(getActivity().getPackageName());
					mIntent.putExtra("action", "login");
					getActivity().sendBroadcast(mIntent);
				} else {

					checkLoginSession(ticketBean);
				}

			}
		});

		// the pager may show this page before it is created: load it now
		if (getUserVisibleHint() && !isLoaded) {
			postLoad();
		}
		super.onViewCreated(view, savedInstanceState);
	}

	public String getRidedaten() {
		return ridedaten;
	}

	public void setRidedaten(String ridedaten) {
		this.ridedaten = ridedaten;
	}

	private void postLoad() {

		asyncHttpClient = new AsyncHttpClient();
		// Timeout of 60000 ms, which is 60 s.
		asyncHttpClient.setTimeout(60000);
		RequestParams rp = new RequestParams();
		rp.put("startStation", startStation_code);
		rp.put("reachStation", endStation_code);
		rp.put("ridedate", ridedaten);

		asyncHttpClient.post(getActivity(), Constants.queryOutJsonAPI, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// The spinner is shown for the whole request, and onFinish hides it again.
				img_empty_feed.setVisibility(View.GONE);
				default_load_view.setVisibility(View.VISIBLE);

				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				try {
					// A missing or non-boolean success counts as false. For example,
					// {"success":true,"data":[]} yields an empty list and shows img_empty_feed,
					// while {"success":false} or unparsable content shows img_empty_warning.
					boolean success = new JSONObject(content).optBoolean("success", false);

					if (success) {
						Gson gson = new Gson();
						Type tt = new TypeToken<List<TicketBean>>() {
						}.getType();

						String data = new JSONObject(content).optString("data");
						System.out.println(data);
						// The TypeToken gives Gson the element type, so the data string
						// deserialises into TicketBean objects.
						List<TicketBean> ticketBeanList = gson.fromJson(data, tt);

						if (!StringUtils.isNullOrEmpty(ticketBeanList)) {
							ticketResultAdapter.setDataForLoad(ticketBeanList);
						} else {
							ticketResultAdapter.clearData();
							img_empty_feed.setVisibility(View.VISIBLE);
							img_empty_feed.setBackground(getResources().getDrawable(R.drawable.img_empty_feed));
						}

					} else {
						ticketResultAdapter.clearData();
						img_empty_feed.setVisibility(View.VISIBLE);
						img_empty_feed.setBackground(getResources().getDrawable(R.drawable.img_empty_warning));
					}

				} catch (Exception e) {
					// Parse errors are shown the same way as a server-reported failure.
					ticketResultAdapter.clearData();
					img_empty_feed.setVisibility(View.VISIBLE);
					img_empty_feed.setBackground(getResources().getDrawable(R.drawable.img_empty_warning));
					e.printStackTrace();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error) {
				// Network or HTTP failures also clear the list and show the warning image.
				ticketResultAdapter.clearData();
				img_empty_feed.setVisibility(View.VISIBLE);
				img_empty_feed.setBackground(getResources().getDrawable(R.drawable.img_empty_warning));
				super.onFailure(error);
			}

			@Override
			public void onFinish() {
				// Because this runs for every outcome, a failed query is not retried by later
				// visibility changes.
				isLoaded = true;
				default_load_view.setVisibility(View.GONE);
				super.onFinish();
			}

		});

	}

	private void checkLoginSession(final TicketBean ticketBean) {

		// The session id comes from the userInfo preferences and is empty if it was never stored.
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);

		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(60000);
		RequestParams rp = new RequestParams();
		rp.put("SESSIONID", sp.getString("SESSIONID", ""));

		asyncHttpClient.post(getActivity(), Constants.checkLoginAPI, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// One progress dialog is created on the first tap and reused afterwards. Any
				// dismissal, including the user cancelling it, cancels the pending request.
				if (dialog == null) {
					dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
					dialog.setMessage("努力验证中");
					dialog.setIndeterminate(true);
					dialog.setCancelable(true);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							asyncHttpClient.cancelRequests(getActivity(), true);
						}
					});
					dialog.show();
				} else {
					dialog.show();
				}
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {

				try {
					boolean success = new JSONObject(content).optBoolean("success", false);
					String message = new JSONObject(content).optString("message");

					// When the server rejects the session, its message is shown with a login
					// button that broadcasts the login action and a cancel button that only closes
					// the dialog.
					if (!success) {

						AlertDialog builder = new AlertDialog.Builder(getActivity(),
								AlertDialog.THEME_HOLO_LIGHT)
								.setIcon(null).setMessage(message)
								.setTitle("提示")
								.setCancelable(false)
								.setPositiveButton(R.string.alert_dialog_login, new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int whichButton) {
										Intent mIntent = new Intent(getActivity().getPackageName() + ".HOME_RECEIVED_ACTION");
										mIntent.setPackage(getActivity().getPackageName());
										mIntent.putExtra("action", "login");
										getActivity().sendBroadcast(mIntent);
										dialog.dismiss();
									}
								}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).create();

						builder.show();
					} else {

						// A valid session hands the tapped ticket to the home screen with action
						// order.
						Intent mIntent = new Intent(getActivity().getPackageName() + ".HOME_RECEIVED_ACTION");
						mIntent.setPackage(getActivity().getPackageName());
						mIntent.putExtra("action", "order");
						mIntent.putExtra("ticketBean", ticketBean);
						getActivity().sendBroadcast(mIntent);
					}

				} catch (Exception e) {
					
					// Unparsable content shows a toast for 3000 ms.
					MsgTools.toast(getActivity(), "请求失败", 3000);
				}

				super.onSuccess(content);
			}

			@Override
			public void onFinish() {
				// Always non-null here, because onStart creates the dialog before any response
				// arrives.
				dialog.dismiss();

				super.onFinish();
			}
		});
	}
	
	// 获取全局初始化数据
	public ApplicationController getContext() {

		// The cast requires the app's Application class to be ApplicationController.
		return (ApplicationController) getActivity().getApplicationContext();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only when the page is visible, has not loaded yet and already has a view. An
		// earlier request from this fragment is cancelled first so it does not also fill the list.
		if (isVisibleToUser && !isLoaded && getView() != null) {// 这一行千万不能注释，不然fragment中的数据在切换fragment后出不来
			if (asyncHttpClient != null) {
				asyncHttpClient.cancelRequests(getActivity(), true);
			}
			postLoad();
		}
	}

	@Override
	public void onDestroy() {

		// Cancels any request still running so its callbacks do not reach this fragment's views
		// after destruction.
		if (asyncHttpClient != null) {
			asyncHttpClient.cancelRequests(getActivity(), true);
		}

		super.onDestroy();
	}

	

}
