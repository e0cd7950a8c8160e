/*
 * Shows the details of a just-placed, unpaid ticket order and starts its payment. newInstance
 * packs the order id, TicketBean and TicketOrderBean into the arguments, onCreate reads them back,
 * and onViewCreated fills the text views from them. The pay button asks for confirmation, then
 * postStartPay posts the order to the start-pay endpoint with the session cookie while a progress
 * dialog is showing. On a 200 reply the user picks a payment method and PayFragmentActivity opens
 * with a pay URL built from the order number; any other outcome shows a failure dialog.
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
import android.widget.Button;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.bean.TicketBean;
import com.android.ticket.web.bean.TicketOrderBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.ticket.web.sdk.DateUtil;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.ui.PayFragmentActivity;

@SuppressLint("NewApi")
public class TicketOrderInfoFragment extends Fragment{
	public Button btnPay;
	public TextView startStationTv;// 出发
    public TextView endStationTv;// 到达
    public TextView orderIdTv;//订单号
    public TextView orderTimeTv;//下单时间
    public TextView orderStateTv;//订单状态
    public TextView scheduleTv;//车次
    public TextView ridedatenTv;//乘车时间
    public TextView bustypenameTv;//客车类型
    public TextView seatsTv;//座位
    public TextView ticketTypeTv;//票种
    public TextView ticketAmountTv;//张数
    public TextView priceTv;//单价
    public TextView priceAmountTv;//总价
    
    
    /**
     * Set from the arguments in onCreate; it is an empty string when no orderId was stored.
     */
    public String orderId ;
    /**
     * Both beans come from the arguments; onViewCreated and postStartPay call their getters
     * directly, so newInstance needs non-null beans.
     */
    public TicketBean ticketBean;
    public TicketOrderBean ticketOrderBean;
    public AsyncHttpClient asyncHttpClient;
    /**
     * Created in each request's onStart and dismissed in onFinish; its dismiss listener cancels
     * the request.
     */
    public ProgressDialog dialog;
    
    /**
     * The beans travel in the arguments bundle as Serializable, so they are restored when the
     * fragment is recreated.
     */
    public static TicketOrderInfoFragment newInstance(String orderId,TicketBean ticketBean,TicketOrderBean ticketOrderBean) {
		TicketOrderInfoFragment fragment = new TicketOrderInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId);
		bundle.putSerializable("ticketBean", ticketBean);
		bundle.putSerializable("ticketOrderBean", ticketOrderBean);
		fragment.setArguments(bundle);
		return fragment;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getArguments().getString("orderId", "");
		ticketBean = (TicketBean) getArguments().getSerializable("ticketBean");
		ticketOrderBean = (TicketOrderBean) getArguments().getSerializable("ticketOrderBean");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.ticket_home_order_info_fragment, null);
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		btnPay = (Button) view.findViewById(R.id.btnPay);
		startStationTv = (TextView) view.findViewById(R.id.startStationTv);
		startStationTv.setText(ticketBean.getStartstation());
		endStationTv = (TextView) view.findViewById(R.id.endStationTv);
		endStationTv.setText(ticketBean.getEndstation());
		
		orderIdTv = (TextView) view.findViewById(R.id.orderIdTv);
		orderIdTv.setText(ticketOrderBean.getSendOrderId());
		orderTimeTv = (TextView) view.findViewById(R.id.orderTimeTv);
		// Shows the current time from DateUtil at view creation, not a time taken from the order
		// beans.
		orderTimeTv.setText(DateUtil.getNowTime());
		orderStateTv = (TextView) view.findViewById(R.id.orderStateTv);
		// The status is a fixed unpaid label, and nothing in this class changes it after payment.
		orderStateTv.setText("未付款");
		scheduleTv = (TextView) view.findViewById(R.id.scheduleTv);
		scheduleTv.setText(ticketBean.getSchedule());
		ridedatenTv = (TextView) view.findViewById(R.id.ridedatenTv);
		// Ride date and ride time are joined by a hyphen.
		ridedatenTv.setText(ticketBean.getRidedaten()+"-"+ticketBean.getRidetime());
		bustypenameTv = (TextView) view.findViewById(R.id.bustypenameTv);
		bustypenameTv.setText(ticketBean.getBustypename());
		seatsTv = (TextView) view.findViewById(R.id.seatsTv);
		seatsTv.setText(ticketOrderBean.getOrderTicketSeat());
		ticketTypeTv = (TextView) view.findViewById(R.id.ticketTypeTv);
		ticketTypeTv.setText(ticketOrderBean.getOrderTicketType());
		priceTv = (TextView) view.findViewById(R.id.priceTv);
		priceTv.setText(ticketOrderBean.getOrderTicketPrice());
		ticketAmountTv = (TextView) view.findViewById(R.id.ticketAmountTv);
		// Adult and child counts share one string, e.g. an amount of 2 and a child amount of 1
		// give "2张-1携童".
		ticketAmountTv.setText( ticketOrderBean.getOrderTicketAmount()+"张-"+ ticketOrderBean.getOrderTicketAmountChild()+"携童");
		priceAmountTv = (TextView) view.findViewById(R.id.priceAmountTv);
		priceAmountTv.setText(ticketOrderBean.getOrderTicketAmountPrice());
		
		
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The confirmation can't be closed by back or an outside touch; only the OK
				 // button goes on to postStartPay.
				 new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT)
                 .setIcon(null)
                 .setMessage("确定启动支付?")
                 .setTitle("提示")
                 .setCancelable(false)
                 .setPositiveButton(R.string.alert_dialog_ok,
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int whichButton) {
                        	 	postStartPay();
                        	 	dialog.dismiss();
                             }
                         })
                 .setNegativeButton(R.string.alert_dialog_cancel,
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int whichButton) {
                                 dialog.dismiss();
                             }
                         })
                 .create().show();
			}
		});
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void postStartPay(){		
		
		// A new client is made for each attempt; the session id from userInfo is sent as a
		// JSESSIONID cookie and is empty if none is stored.
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(60000);
		asyncHttpClient.addHeader("Cookie", "JSESSIONID="+sp.getString("SESSIONID", ""));
		RequestParams rp = new RequestParams();
		// Sends both the order id from the arguments and the order number from ticketOrderBean.
		rp.put("orderId", orderId); 
		rp.put("orderno",ticketOrderBean.getSendOrderId());
		System.out.println("rp:"+rp);
		asyncHttpClient.post(getActivity(), Constants.startPayAPI,rp, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				// The dialog is cancellable; dismissing it, whether by the user or by onFinish,
				// cancels this client's requests for the activity.
				dialog = new ProgressDialog(getActivity(),ProgressDialog.THEME_HOLO_DARK);
				dialog.setMessage("努力启动支付中");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						asyncHttpClient.cancelRequests(getActivity(), true);
					}
				});
				dialog.show();
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				if (getActivity() == null) {// 页面已关闭或重建(如旋转)
					return;
				}
				// Only status 200 offers payment; the -1 that onFailure forwards always goes to
				// the else branch.
				if(statusCode==200){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),ProgressDialog.THEME_HOLO_LIGHT);
					builder.setTitle("选择支付方式")
			        .setItems(getActivity().getResources().getStringArray(R.array.pays), new DialogInterface.OnClickListener() {
			        	@Override
			        	public void onClick(DialogInterface dialog, int which) {
			        		Intent mIntent = new Intent(getActivity(), PayFragmentActivity.class);
							mIntent.putExtra("action", "order_pay");
			        		switch (which) {
							case 0:
								mIntent.putExtra("urlPath", Constants.payServletAPI + "?orderno="+ticketOrderBean.getSendOrderId()+"&payType=0");
								break;
								
							case 1:
								mIntent.putExtra("urlPath", Constants.payServletAPI + "?orderno="+ticketOrderBean.getSendOrderId()+"&payType=1");
								break;
								
							default:
								break;
							}
			        		
							getActivity().startActivity(mIntent);
			        	    dialog.dismiss();
			        	}
			        });
			    builder.create().show();
					
				}else{
					 // Its retry button only closes the dialog, so a new attempt has to go through
					 // the pay button again.
					 new AlertDialog.Builder(getActivity(),ProgressDialog.THEME_HOLO_DARK)
			         .setIcon(null)
			         .setMessage("启动失败,请重试")
			         .setTitle("提示")
			         .setCancelable(false)
			         .setPositiveButton(R.string.alert_dialog_retry,
			                 new DialogInterface.OnClickListener() {
			                     @Override
			                     public void onClick(DialogInterface dialog, int whichButton) {
			                    	 dialog.dismiss();
			                     }
			                 }).create().show();
				}
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onSuccess(-1, content);// 非200(如403)的应答在此,提示启动失败
			}
	
			@Override
			public void onFinish() {
				// dialog is the one created in onStart; dismissing it here also triggers its
				// dismiss listener, which calls cancelRequests after the request has ended.
				dialog.dismiss();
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
}
