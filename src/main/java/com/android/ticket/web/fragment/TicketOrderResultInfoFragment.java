/*
 * Shows the details of one order and, for an unpaid order, starts payment. The order arrives as a
 * serialized bean in the arguments, and onViewCreated copies its fields into labels. The pay
 * button posts the order's id and number to the start-pay API and sends the session ID as a
 * cookie. A cancellable progress dialog shows while the request runs, and dismissing it cancels
 * the request. A 200 reply opens a chooser whose pick starts PayFragmentActivity with a pay URL;
 * any other status or a failure shows a retry alert.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.bean.MyTicketOrderBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.ui.PayFragmentActivity;

/**
 * 我的订单得详情
 */
@SuppressLint("NewApi")
public class TicketOrderResultInfoFragment extends Fragment {

    /**
     * Set in onCreate from the arguments; every label and both requests read it.
     */
    public MyTicketOrderBean ticketOrderBean;
    public TextView stationTv;
    public TextView ridedatenTv;
    public TextView ticketStationTv;
    public TextView getTicketAddressTv;
    public TextView stationTicketTv;
    public TextView priceTv;
    public TextView priceAmountTv;
    public TextView orderIdTv;
    public TextView orderTimeTv;
    public TextView orderStateTv;
    public TextView orderPayStateTv;
    public Button btnPay;
    public ProgressDialog dialog;
    /**
     * Replaced on each pay attempt; the progress dialog's dismiss listener cancels requests
     * through this field.
     */
    public AsyncHttpClient asyncHttpClient;

    public static TicketOrderResultInfoFragment newInstance(
	    MyTicketOrderBean ticketOrderBean) {
	TicketOrderResultInfoFragment fragment = new TicketOrderResultInfoFragment();
	Bundle bundle = new Bundle();
	// The bean is stored with putSerializable, so MyTicketOrderBean must be Serializable to go
	// into the Bundle.
	bundle.putSerializable("ticketOrderBean", ticketOrderBean);
	fragment.setArguments(bundle);
	return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	ticketOrderBean = (MyTicketOrderBean) getArguments().getSerializable(
		"ticketOrderBean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View contentView = inflater.inflate(
		R.layout.ticket_home_order_result_info_fragment, null);
	return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	btnPay = (Button) view.findViewById(R.id.btnPay);
	stationTv = (TextView) view.findViewById(R.id.stationTv);
	// stationTv and ticketStationTv both show the station name.
	stationTv.setText(ticketOrderBean.getStationName());
	orderIdTv = (TextView) view.findViewById(R.id.orderIdTv);
	orderIdTv.setText(ticketOrderBean.getOrderId());
	orderTimeTv = (TextView) view.findViewById(R.id.orderTimeTv);
	orderTimeTv.setText(ticketOrderBean.getOrderTime());
	orderStateTv = (TextView) view.findViewById(R.id.orderStateTv);
	orderStateTv.setText(ticketOrderBean.getOrderState());
	orderPayStateTv = (TextView) view.findViewById(R.id.orderPayStateTv);
	orderPayStateTv.setText(ticketOrderBean.getOrderPayState());
	ridedatenTv = (TextView) view.findViewById(R.id.ridedatenTv);
	ridedatenTv.setText(ticketOrderBean.getStationTime());
	ticketStationTv = (TextView) view.findViewById(R.id.ticketStationTv);
	ticketStationTv.setText(ticketOrderBean.getStationName());
	getTicketAddressTv = (TextView) view
		.findViewById(R.id.getTicketAddressTv);
	getTicketAddressTv.setText(ticketOrderBean.getGetTicketAddress());
	stationTicketTv = (TextView) view.findViewById(R.id.stationTicketTv);
	stationTicketTv.setText(ticketOrderBean.getStationTicket());
	priceTv = (TextView) view.findViewById(R.id.priceTv);
	priceTv.setText(ticketOrderBean.getStationTicketPrice());
	priceAmountTv = (TextView) view.findViewById(R.id.priceAmountTv);
	priceAmountTv.setText(ticketOrderBean.getStationTicketAmountPrice());

	// Only an exact match with the unpaid-state text shows the pay button; any other state hides
	// it.
	if ("未付款".equals(ticketOrderBean.getOrderState())) {
	    btnPay.setVisibility(View.VISIBLE);
	    btnPay.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    postStartPay();
		}
	    });
	} else {
	    btnPay.setVisibility(View.GONE);
	}
	super.onViewCreated(view, savedInstanceState);
    }

    private void postStartPay() {
	SharedPreferences sp = getActivity().getSharedPreferences("userInfo",
		Context.MODE_PRIVATE);
	asyncHttpClient = new AsyncHttpClient();
	asyncHttpClient
		.setTimeout(60000);
	asyncHttpClient.addHeader("Cookie",
		"JSESSIONID=" + sp.getString("SESSIONID", ""));
	RequestParams rp = new RequestParams();
	// orderId carries the bean's id, and orderno carries its order number, which the pay URL also
	// uses.
	rp.put("orderId", ticketOrderBean.getId());
	rp.put("orderno", ticketOrderBean.getOrderId());
	System.out.println("rp:" + rp);
	asyncHttpClient.post(getActivity(), Constants.startPayAPI,
		rp, new AsyncHttpResponseHandler() {
		    @Override
		    public void onStart() {
			// A new dialog is made for each request; since it can be cancelled, pressing back
			// dismisses it, and the listener then cancels the request.
			dialog = new ProgressDialog(getActivity(),
				AlertDialog.THEME_HOLO_DARK);
			dialog.setMessage("努力启动支付中");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setOnDismissListener(new OnDismissListener() {
			    @Override
			    public void onDismiss(DialogInterface dialogInterface) {
				asyncHttpClient
					.cancelRequests(getActivity(), true);
			    }
			});
			dialog.show();
			super.onStart();
		    }

		    @Override
		    public void onSuccess(int statusCode, String content) {
			if (getActivity() == null) { // 页面已关闭或重建(如旋转)
			    return;
			}
			// Only status 200 opens the chooser; onFailure passes -1, so failures reach the alert
			// branch.
			if (statusCode == 200) {

			    AlertDialog.Builder builder = new AlertDialog.Builder(
				    getActivity(), AlertDialog.THEME_HOLO_LIGHT);
			    builder.setTitle("选择支付方式").setItems(
				    getActivity().getResources().getStringArray(
					    R.array.pays),
				    new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
						DialogInterface dialog,
						int which) {
					    Intent mIntent = new Intent(
						    getActivity(),
						    PayFragmentActivity.class);
					    mIntent.putExtra("action",
						    "order_pay");
					    // which is the index picked from R.array.pays. Example: for order number
					    // A1, index 1 gives payServletAPI?orderno=A1&payType=1.
					    switch (which) {
					    case 0:
						mIntent.putExtra(
							"urlPath",
							Constants.payServletAPI + "?orderno="
								+ ticketOrderBean
									.getOrderId()
								+ "&payType=0");
						break;
					    case 1:
						mIntent.putExtra(
							"urlPath",
							Constants.payServletAPI + "?orderno="
								+ ticketOrderBean
									.getOrderId()
								+ "&payType=1");
						break;
					    default:
						break;
					    }
					    getActivity().startActivity(
						    mIntent);
					    // This dialog is the chooser's callback parameter, which hides the
					    // progress dialog field of the same name.
					    dialog.dismiss();
					}
				    });
			    builder.create().show();
			} else {
			    // The retry button only closes the alert, so the user retries by tapping pay
			    // again.
			    new AlertDialog.Builder(getActivity(),
				    AlertDialog.THEME_HOLO_DARK)
				    .setIcon(null)
				    .setMessage("启动失败,请重试")
				    .setTitle("提示")
				    .setCancelable(false)
				    .setPositiveButton(
					    R.string.alert_dialog_retry,
					    new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
							DialogInterface dialog,
							int whichButton) {
						    dialog.dismiss();
						}
					    }).create().show();
			}
			super.onSuccess(statusCode, content);
		    }

		    @Override
		    public void onFailure(Throwable error, String content) {
			onSuccess(-1, content);// 非2xx的回应(如403)到这里,同样提示启动失败
		    }

		    @Override
		    public void onFinish() {
			// Dismissing here also fires the dismiss listener, which calls cancelRequests on a
			// request that has already finished.
			dialog.dismiss();
			super.onFinish();
		    }

		});

    }

    public ApplicationController getContext() {
	return (ApplicationController) getActivity().getApplicationContext();
    }
}
