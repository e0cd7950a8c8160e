/*
 * Runs the order screen for a single bus ticket: the user picks full or half fare, ticket count,
 * child count and either automatic or hand-picked seats, and the total price is shown as they go.
 * Choices live in the fields TicketPrice, TicketAmount, ChildAmount and selectedPositionList,
 * which the picker dialogs change and which the order button reads. Picking seats by hand fetches
 * the free seat numbers from the server first, then opens a multi-choice list. Placing an order
 * posts all choices, broadcasts a close action, and opens the order detail screen with the
 * server's reply.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.bean.TicketBean;
import com.android.ticket.web.bean.TicketOrderBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.ticket.web.sdk.StringUtils;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.ui.SingleFragmentActivity;
import com.android.ticket.web.widget.MsgTools;
import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TicketOrderFragment extends Fragment {

	public Button btnOrder;
	public ProgressDialog dialog;
	public CheckBox isAgreeBox;
	public TextView totalCount;
	public TextView totalAmountTv;
	public TextView licenseBtn;
	public TextView autoCheck;
	public TextView childNumTv;
	public TextView ticketsTv;
	public TextView ticketTypeIdTv;
	public LinearLayout childNumLinear;

	public ImageView childNumDivider;
	/**
	 * Seat labels the user has ticked; empty means the server assigns seats, and it is cleared
	 * whenever the count or seat mode changes.
	 */
	public List<String> selectedPositionList = new ArrayList<String>();
	/**
	 * Number of tickets, from 1 upward; the count dialog preselects index TicketAmount - 1.
	 */
	public int TicketAmount = 1;
	/**
	 * Children travelling along, kept between 0 and TicketAmount and forced to 0 for half fare.
	 */
	public int ChildAmount = 0;
	/**
	 * Replaced by each request so the progress dialog's dismiss listener cancels the latest one.
	 */
	public AsyncHttpClient asyncHttpClient;
	public TicketBean ticketBean;
	/**
	 * Current unit price as a string, always copied from the bean's full or half price, so
	 * comparing it with them tells the fare type.
	 */
	public String TicketPrice;

	public static TicketOrderFragment newInstance(TicketBean ticketBean) {
		TicketOrderFragment fragment = new TicketOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ticketBean", ticketBean);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bean comes from the bundle filled by newInstance, so the fragment must be built
		// through that method or getArguments returns null here.
		ticketBean = (TicketBean) getArguments().getSerializable("ticketBean");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.ticket_home_order_fragment, null);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		licenseBtn = (TextView) view.findViewById(R.id.licenseBtn);
		totalCount = (TextView) view.findViewById(R.id.totalCount);
		totalAmountTv = (TextView) view.findViewById(R.id.totalAmountTv);
		autoCheck = (TextView) view.findViewById(R.id.autoCheck);
		childNumTv = (TextView) view.findViewById(R.id.childNumTv);
		ticketsTv = (TextView) view.findViewById(R.id.ticketsTv);
		ticketTypeIdTv = (TextView) view.findViewById(R.id.ticketTypeIdTv);
		childNumLinear = (LinearLayout) view.findViewById(R.id.childNumLinear);
		childNumDivider = (ImageView) view.findViewById(R.id.childNumDivider);

		// Starts at full fare; total is price × count rounded to cents, e.g. price "12.5" with 2
		// tickets gives round(2500)/100.0 = 25.0, shown as "25.0".
		TicketPrice = ticketBean.getFullprice();
		ticketTypeIdTv.setText("全票:￥" + TicketPrice);
		totalCount.setText(Math.round(Double.valueOf(TicketPrice) * TicketAmount * 100) / 100.0 + "");
		totalAmountTv.setText(TicketAmount + "");

		btnOrder = (Button) view.findViewById(R.id.btnOrder);
		isAgreeBox = (CheckBox) view.findViewById(R.id.isAgreeBox);
		btnOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ordering is allowed in auto-assign mode, or when exactly TicketAmount seats were
				// picked; otherwise a toast asks for a matching seat count.
				if ("自动分配".equals(autoCheck.getText().toString()) || TicketAmount == selectedPositionList.size()) {
					// The agreement checkbox must be ticked before the confirm dialog is offered;
					// the order is only posted from its OK button.
					if (!isAgreeBox.isChecked()) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								MsgTools.toast(getActivity(), "请同意通达网上购票协议", 2000);
							}
						});
					} else {
						new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).setIcon(null).setMessage("确定要提交订单吗?")
								.setTitle("提示").setCancelable(false)
								.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										postPlaceOrder();
										dialog.dismiss();
									}
								}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).create().show();
					}
				} else {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							MsgTools.toast(getActivity(), "选择的座位要跟购买张数一样", 2000);
						}
					});
				}

			}
		});
		ticketTypeIdTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = onCreateDialogSingleChoice();
				dialog.show();
			}
		});

		ticketsTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = onCreateAmountDialogSingleChoice();
				dialog.show();
			}
		});
		autoCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = onCreateSeatsDialogSingleChoice();
				dialog.show();
			}
		});
		childNumTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = onCreateChildNumDialogSingleChoice();
				dialog.show();
			}
		});
		licenseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the local license.html asset in a WebView inside a dialog, zoomable and
				// with wide viewport at 35% initial scale.
				final WebView webview = new WebView(getActivity());
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setBuiltInZoomControls(true);
				webview.setInitialScale(35);
				webview.getSettings().setUseWideViewPort(true);

				// Plugin state uses the newer setting from FROYO on and the older boolean before
				// it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					webview.getSettings().setPluginState(WebSettings.PluginState.ON);
				} else {
					webview.getSettings().setPluginsEnabled(true);
				}

				webview.loadUrl("file:///android_asset/license.html");
				new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).setTitle("通达网上购票协议").setView(webview)
						.setNeutralButton(android.R.string.ok, null).show();
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Builds the child-count picker with entries "0" to remainchildren, e.g. remainchildren "2"
	 * gives "0", "1", "2", with the current ChildAmount preselected.
	 */
	public Dialog onCreateChildNumDialogSingleChoice() {
		int remainChildren = Integer.valueOf(ticketBean.getRemainchildren());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		CharSequence[] tickets_child = new CharSequence[remainChildren + 1];
		for (int i = 0; i < tickets_child.length; i++) {
			tickets_child[i] = i + "";
		}
		builder.setTitle("携童数").setSingleChoiceItems(tickets_child, ChildAmount, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A choice above TicketAmount only shows a toast and leaves the dialog open, so
				// ChildAmount never exceeds the ticket count.
				if (which > TicketAmount) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							MsgTools.toast(getActivity(), "携童数不该大于购票数!", 2000);
						}
					});
				} else {
					ChildAmount = which;
					childNumTv.setText(which + "");
					dialog.dismiss();
				}
			}
		});
		return builder.create();
	}

	/**
	 * Builds the fare-type picker; the preselected row comes from matching TicketPrice against the
	 * full price first, so if both prices are equal the full row is picked.
	 */
	public Dialog onCreateDialogSingleChoice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		final CharSequence[] tickets_names = new CharSequence[2];
		tickets_names[0] = "全票:￥" + ticketBean.getFullprice();
		tickets_names[1] = "半票:￥" + ticketBean.getHalfprice();
		int ticketType = 0;
		if (TicketPrice.equals(ticketBean.getFullprice())) {
			ticketType = 0;
		} else if (TicketPrice.equals(ticketBean.getHalfprice())) {
			ticketType = 1;
		}
		builder.setTitle("购票类型").setSingleChoiceItems(tickets_names, ticketType, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Full fare recalculates the total and shows the child row again.
				case 0:
					TicketPrice = ticketBean.getFullprice(); // 0:全票
					totalCount.setText(Math.round(Double.valueOf(TicketPrice) * TicketAmount * 100) / 100.0 + "");
					childNumLinear.setVisibility(View.VISIBLE);
					childNumDivider.setVisibility(View.VISIBLE);
					break;
				// Half fare recalculates the total, hides the child row and resets ChildAmount to
				// 0 so no children are sent with a half-fare order.
				case 1:
					TicketPrice = ticketBean.getHalfprice(); // 1:半票
					totalCount.setText(Math.round(Double.valueOf(TicketPrice) * TicketAmount * 100) / 100.0 + "");
					childNumLinear.setVisibility(View.GONE);
					childNumDivider.setVisibility(View.GONE);
					ChildAmount = 0; // 半票不携童
					childNumTv.setText(ChildAmount + "");
					break;
				default:
					break;
				}
				ticketTypeIdTv.setText(tickets_names[which]);
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * Builds the ticket-count picker from the tickets array, where row index which means which + 1
	 * tickets.
	 */
	public Dialog onCreateAmountDialogSingleChoice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		CharSequence[] tickets_names = getResources().getTextArray(R.array.tickets);
		builder.setTitle("购票数目").setSingleChoiceItems(tickets_names, TicketAmount - 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TicketAmount = which + 1;
				ticketsTv.setText(TicketAmount + "");
				totalAmountTv.setText(TicketAmount + "");
				totalCount.setText(Math.round(Double.valueOf(TicketPrice) * TicketAmount * 100) / 100.0 + "");
				// A new count makes earlier seat picks invalid, so they are dropped and the mode
				// returns to auto-assign.
				selectedPositionList.clear();
				autoCheck.setText("自动分配");
				if (ChildAmount > TicketAmount) { // 携童数不大于购票数
					ChildAmount = TicketAmount;
					childNumTv.setText(ChildAmount + "");
				}
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * Builds the seat-mode picker; row 0 is auto-assign and row 1 starts a seat fetch, preselected
	 * from the current label text.
	 */
	public Dialog onCreateSeatsDialogSingleChoice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		CharSequence[] tickets_names = getResources().getTextArray(R.array.ticket_seats);
		builder.setTitle("选择座位").setSingleChoiceItems(tickets_names, "自动分配".equals(autoCheck.getText().toString()) ? 0 : 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					autoCheck.setText("自动分配");
					selectedPositionList.clear();
					break;
				case 1:
					// Does not open the seat list itself; refreshSeatNos opens it once the server
					// answers.
					refreshSeatNos();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}

		});
		return builder.create();
	}

	/**
	 * Shows the fetched seat labels as a fresh multi-choice list with nothing ticked, since
	 * earlier picks are cleared first.
	 */
	public void onCreateSeatNosDialogChoice(final String[] datas) {
		selectedPositionList.clear();
		final boolean[] checkedItems = new boolean[datas.length];
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("请选择" + TicketAmount + "张座位号").setMultiChoiceItems(datas, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// The list mirrors the ticks: ticking adds the label, unticking removes it, so its
				// size is the number of ticked seats.
				if (isChecked) {
					selectedPositionList.add(datas[which]);
				} else {
					selectedPositionList.remove(datas[which]);
				}
				checkedItems[which] = isChecked;
			}
		}).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Fewer ticks than TicketAmount gives a toast with how many are still missing,
				// e.g. 3 tickets and 1 tick asks for 2 more.
				if (selectedPositionList.size() < TicketAmount) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							MsgTools.toast(getActivity(), "请在选择" + (TicketAmount - selectedPositionList.size()) + "张座位号", 2000);
						}
					});
				} else {
					// Only an exact match is accepted; the seats are joined with commas into the
					// label, e.g. "座位:5,6", which also takes the button out of auto-assign mode.
					if (selectedPositionList.size() <= TicketAmount) {
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i < selectedPositionList.size(); i++) {
							buffer.append(selectedPositionList.get(i));
							if (i != selectedPositionList.size() - 1) {
								buffer.append(",");
							}
						}
						autoCheck.setText("座位:" + buffer.toString());
						dialog.dismiss();
					} else {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								MsgTools.toast(getActivity(), "只能选择" + TicketAmount + "张座位号", 2000);
							}
						});
					}
				}
			}
		}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Posts the schedule id and ride date to the seat API and, on success, hands the comma-split
	 * seat list to onCreateSeatNosDialogChoice.
	 */
	public void refreshSeatNos() {
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(60 * 1000);
		final RequestParams rp = new RequestParams();
		rp.put("scheduleId", ticketBean.getPtrScheduleId());
		rp.put("ridedate", ticketBean.getRidedaten());
		asyncHttpClient.post(getActivity(), Constants.getSeatNosAPI, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The progress dialog is stored in the shared field so onFinish can close it;
				// dismissing it, by the user or by onFinish, cancels this context's requests.
				dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
				dialog.setMessage("努力获取中");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						asyncHttpClient.cancelRequests(getActivity(), true);
					}
				});
				dialog.show();
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				try {
					// The reply is JSON with success, message and data; a false or missing success
					// shows the message in an alert instead of the seat list.
					boolean success = new JSONObject(content).optBoolean("success", false);
					String message = new JSONObject(content).optString("message");
					if (!success) {
						new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).setIcon(null).setMessage(message).setTitle("提示").setCancelable(false)
								.setPositiveButton(R.string.alert_dialog_retry, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

										dialog.dismiss();

									}
								}).create().show();
					} else {
						String data = new JSONObject(content).optString("data");
						// Data is a comma list of seat labels, e.g. "12,13,14" becomes three
						// choices.
						String[] datas = data.split(",");
						onCreateSeatNosDialogChoice(datas);
					}
				} catch (Exception e) {
					MsgTools.toast(getActivity(), "请求失败", 3000);
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error) {
				// Failures map to toasts: unknown host means network down, socket timeout means
				// timed out, anything else a general failure.
				if (error instanceof UnknownHostException) {
					MsgTools.toast(getActivity(), "网络中断", 3000);
				} else if (error instanceof HttpResponseException) {
					MsgTools.toast(getActivity(), "请求失败", 3000);
				} else if (error instanceof SocketTimeoutException) {
					MsgTools.toast(getActivity(), "请求超时", 3000);
				} else {
					MsgTools.toast(getActivity(), "请求失败", 3000);
				}
				super.onFailure(error);
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				super.onFinish();
			}

		});
	}

	/**
	 * Sends the whole order: session id from the userInfo preferences (empty if absent), schedule
	 * and station data from the bean, plus fare type, counts, seats, total and unit price.
	 */
	private void postPlaceOrder() {
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Seats only go with the order if the label shows a confirmed pick; in auto mode any
		// leftover list entries are dropped first.
		if ("自动分配".equals(autoCheck.getText().toString())) {// 未确认的选座不随订单提交
			selectedPositionList.clear();
		}
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(60 * 1000);
		final RequestParams rp = new RequestParams();
		rp.put("SESSIONID", sp.getString("SESSIONID", ""));
		rp.put("scheduleid", ticketBean.getPtrScheduleId()); // 班次ID
		rp.put("ridedate", ticketBean.getRidedaten()); // 日期
		rp.put("ridedateToStr", ticketBean.getRidedaten()); // 日期
		rp.put("ridetimeToStr", ticketBean.getRidetime()); // 时间

		rp.put("schedule", ticketBean.getSchedule());
		rp.put("fromstation", ticketBean.getStartstation()); // 始发站
		rp.put("tostation", ticketBean.getEndstation());

		rp.put("fromstationid", ticketBean.getStartstationId());
		rp.put("tostationid", ticketBean.getReachstationId());

		rp.put("scheduletype", ticketBean.getBustypename());
		rp.put("endStation", ticketBean.getEndstation()); // 到达站
		rp.put("getinstation", ticketBean.getStartstation()); // 上车站名

		rp.put("insuranceAmount", ""); // 保险金额

		rp.put("tickets", TicketAmount + ""); // 票数
		// Fare type is "0" when TicketPrice equals the full price and "1" otherwise.
		rp.put("ticketType", TicketPrice.equals(ticketBean.getFullprice()) ? "0" : "1"); // 0:全票
																							// 1:半票
		rp.put("childNum", ChildAmount + "");
		// autoSeat is "true" with no picked seats; otherwise seatno carries them comma-joined,
		// e.g. ["3","4"] gives "3,4".
		rp.put("autoSeat", StringUtils.isNullOrEmpty(selectedPositionList) ? "true" : "false");
		if (!StringUtils.isNullOrEmpty(selectedPositionList)) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < selectedPositionList.size(); i++) {
				buffer.append(selectedPositionList.get(i));
				if (i != selectedPositionList.size() - 1) {
					buffer.append(",");
				}
			}
			rp.put("seatno", buffer.toString());
		}
		// The total sent is the displayed text, so it carries the same rounding as the screen,
		// e.g. "25.0".
		rp.put("amount", totalCount.getText().toString()); // 总计
		rp.put("price", TicketPrice); // 单价

		// startStation_value and takeStation_name are parallel arrays; the name at the index whose
		// value matches the bean's start station id is sent as takeStation, and with no match the
		// parameter is left out.
		String[] startStation_values = getResources().getStringArray(R.array.startStation_value);
		String[] takeStation_names = getResources().getStringArray(R.array.takeStation_name);
		for (int i = 0; i < startStation_values.length; i++) {
			if (startStation_values[i].equals(ticketBean.getStartstationId())) {
				rp.put("takeStation", takeStation_names[i]); // 上车站地点
			}
		}
		asyncHttpClient.post(getActivity(), Constants.viewOrderAPI, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
				dialog.setMessage("订单努力提交中");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						asyncHttpClient.cancelRequests(getActivity(), true);
					}
				});
				dialog.show();
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				try {
					boolean success = new JSONObject(content).optBoolean("success", false);
					String message = new JSONObject(content).optString("message");
					// A false success shows the server message in an alert and keeps the user on
					// this screen.
					if (!success) {
						new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setIcon(null).setMessage(message).setTitle("提示").setCancelable(false)
								.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).create().show();
					} else {
						// Broadcasts fragment_close under the package's HOME_RECEIVED_ACTION
						// before opening the order detail screen.
						Intent mIntent = new Intent(getActivity().getPackageName() + ".HOME_RECEIVED_ACTION");
						mIntent.putExtra("action", "fragment_close");
						getActivity().sendBroadcast(mIntent);
						
						// The order body in data is parsed into TicketOrderBean with Gson and
						// passed on, with orderId and the ticket bean, to SingleFragmentActivity
						// under the order_info action.
						String data = new JSONObject(content).optString("data");
						String orderId = new JSONObject(content).optString("orderId");
						Gson gson = new Gson();
						TicketOrderBean ticketOrderBean = gson.fromJson(data, TicketOrderBean.class);

						Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
						intent.putExtra("action", "order_info");
						intent.putExtra("orderId", orderId);
						intent.putExtra("ticketBean", ticketBean);
						intent.putExtra("ticketOrderBean", ticketOrderBean);
						getActivity().startActivity(intent);
					}
				} catch (Exception e) {
					MsgTools.toast(getActivity(), "请求失败", 3000);
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error) {
				if (error instanceof UnknownHostException) {
					MsgTools.toast(getActivity(), "网络中断", 3000);
				} else if (error instanceof HttpResponseException) {
					MsgTools.toast(getActivity(), "请求失败", 3000);
				} else if (error instanceof SocketTimeoutException) {
					MsgTools.toast(getActivity(), "请求超时", 3000);
				} else {
					MsgTools.toast(getActivity(), "请求失败", 3000);
				}
				super.onFailure(error);
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				super.onFinish();
			}
		});
	}

	/**
	 * Casts the application context to ApplicationController; this only holds if the manifest sets
	 * that class as the application.
	 */
	public ApplicationController getContext() {
		return (ApplicationController) getActivity().getApplicationContext();
	}

}
