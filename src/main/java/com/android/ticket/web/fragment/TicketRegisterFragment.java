/*
 * Collects registration details, checks them in the button handler, and posts them as form
 * parameters to the registration API through an AsyncHttpClient. The chosen ID type is kept as an
 * index in cardType by a single-choice dialog and sent with the form. The response handler shows a
 * progress dialog from start to finish and reports the server's message in an alert. On success
 * the alert's button closes this page or broadcasts a close request, then broadcasts the username
 * and password to the login receiver. The progress dialog and the client are shared fields, so
 * dismissing the dialog cancels the request in flight.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.ticket.web.sdk.RegexUtils;
import com.android.ticket.web.sdk.StringUtils;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.ui.SingleFragmentActivity;
import com.android.ticket.web.widget.MsgTools;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

/**
 * 注册
 */
@SuppressLint("NewApi")
public class TicketRegisterFragment extends Fragment {

	/**
	 * View fields are bound in onViewCreated and stay null until then.
	 */
	public EditText userTv,pwdTv,rePwdTv,nameTv,cardNoTv,emailTv,phoneTv;
	public TextView cardIdTv;
	public Button btnRegister;
	/**
	 * Index into R.array.card_type; the default 0 preselects the first entry, and the value is
	 * sent as "licensetype".
	 */
	public int cardType=0;
	/**
	 * Built lazily in onStart on the first submission and reused by later ones.
	 */
	public ProgressDialog dialog;
	public AsyncHttpClient asyncHttpClient;
	public static TicketRegisterFragment newInstance() {
		TicketRegisterFragment fragment = new TicketRegisterFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout parameters are not resolved against a
		// container.
		View contentView = inflater.inflate(R.layout.ticket_home_register_fragment, null);

		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		userTv = (EditText)view.findViewById(R.id.userTv);
		pwdTv=(EditText)view.findViewById(R.id.pwdTv);
		rePwdTv=(EditText)view.findViewById(R.id.rePwdTv);
		nameTv=(EditText)view.findViewById(R.id.nameTv);
		cardNoTv=(EditText)view.findViewById(R.id.cardNoTv);
		emailTv=(EditText)view.findViewById(R.id.emailTv);
		phoneTv=(EditText)view.findViewById(R.id.phoneTv);
		cardIdTv=(TextView)view.findViewById(R.id.cardIdTv);
		btnRegister=(Button)view.findViewById(R.id.btnRegister);
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and the first failing one ends the chain; its branch has no
				// body, so no request is sent for that input.
				if (StringUtils.isEmpty(userTv.getText().toString())) {
					
				} else if (StringUtils.isEmpty(pwdTv.getText().toString())) {
					
				} else if (StringUtils.isEmpty(rePwdTv.getText().toString())) {
					
				} else if (!pwdTv.getText().toString().equals(rePwdTv.getText().toString())) {
					
				} else if (StringUtils.isEmpty(nameTv.getText().toString())) {
					
				} else if (StringUtils.isEmpty(cardNoTv.getText().toString())) {
					
				} else if (StringUtils.isEmpty(emailTv.getText().toString())) {
					
				} else if (StringUtils.isEmpty(phoneTv.getText().toString())) {
					
				} else if (!RegexUtils.checkEmail(emailTv.getText().toString())) {
					
				} else if (!RegexUtils.checkPhone(phoneTv.getText().toString())) {
					
				} else {
					// Reached only when every field is non-empty, both passwords match, and the
					// email and phone pass RegexUtils.
					postRegister();
				}
			}
		});
		
		cardIdTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap, so it always opens on the current cardType.
				final Dialog dialog = onCreateDialogSingleChoice();
		        dialog.show();				
			}
		});
		
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	public Dialog onCreateDialogSingleChoice() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
	    // The tapped position indexes this array; picking the second entry sets cardType to 1 and
	    // later sends licensetype "1".
	    final CharSequence[] card_names = getResources().getStringArray(R.array.card_type);
	    	    
	    builder.setTitle("证件类型")
	           .setSingleChoiceItems(card_names, cardType, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   cardIdTv.setText(card_names[which]);
	            	   cardType=which;
	            	   dialog.dismiss();
	               }
	    });
	    return builder.create();
	}
	public ApplicationController getContext(){
       // The cast throws ClassCastException if the application object is not an
       // ApplicationController.
       return (ApplicationController) getActivity().getApplicationContext();
    }
	
	private void postRegister() {
		// A fresh client per submission replaces the field, so the dismiss listener cancels
		// requests of the latest client.
		asyncHttpClient = new AsyncHttpClient();
		// Timeout in milliseconds: 60 * 1000 = 60000, one minute.
		asyncHttpClient.setTimeout(60 * 1000);
		RequestParams rp = new RequestParams();
		rp.put("username", userTv.getText().toString());
		rp.put("password", pwdTv.getText().toString());
		// String concatenation turns the index into text, for example 2 becomes "2".
		rp.put("licensetype", cardType+"");
		rp.put("licenseno", cardNoTv.getText().toString());
		rp.put("email", emailTv.getText().toString());
		rp.put("phone", phoneTv.getText().toString());
		asyncHttpClient.post(getActivity(), Constants.registerUserAPI, rp,
				new AsyncHttpResponseHandler() { 
					@Override
					public void onStart() {
						// The dismiss listener is attached only when the dialog is first created;
						// later submissions just show it again.
						if (dialog == null) {
							dialog = new ProgressDialog(getActivity(),
									ProgressDialog.THEME_HOLO_DARK);
							dialog.setMessage("努力注册中"); 
							dialog.setIndeterminate(true);
							dialog.setCancelable(true);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									// Cancels every request this client started for this activity,
									// interrupting ones already running.
									asyncHttpClient.cancelRequests(getActivity(),
											true);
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
							// A missing or non-boolean "success" counts as failure; optString
							// yields an empty string when "message" is absent.
							boolean isSucc = new JSONObject(content).optBoolean("success", false);
							final String message=new JSONObject(content).optString("message");
							if (!isSucc) {
								// 错误相关
								new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_DARK)
								.setIcon(null)
								.setMessage(message)
								.setTitle("提示")
								.setCancelable(false)
								.setPositiveButton(R.string.alert_dialog_retry,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).create().show();
							}else{
								
								new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_DARK)
								.setIcon(null)
								.setMessage(message)
								.setTitle("提示")
								.setCancelable(false)
								.setPositiveButton(R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Asks the home screen to close the hosting
												// fragment; this intent is not limited to this
												// package.
												Intent mIntent = new Intent(getActivity().getPackageName()+ ".HOME_RECEIVED_ACTION");
												mIntent.putExtra("action", "fragment_close");
												// 从登录页打开的注册是单独的页面:关闭它,首页的登录留下
												if (getActivity() instanceof SingleFragmentActivity) {
													getActivity().finish();
												} else {
													getActivity().sendBroadcast(mIntent);
												}
												// setPackage limits delivery to this app's own
												// receivers.
												Intent loginIntent = new Intent(getActivity().getPackageName()+ ".LOGIN_RECEIVED_ACTION");
												loginIntent.setPackage(getActivity().getPackageName());
												loginIntent.putExtra("username", userTv.getText().toString());
												loginIntent.putExtra("password", pwdTv.getText().toString());
												// Sent after the close step in both branches, so
												// login gets the credentials whichever way the page
												// was closed.
												getActivity().sendBroadcast(loginIntent);
												dialog.dismiss();
											}
								}).create().show();
								
							}
						} catch (Exception e) {
							// Any JSON parse error lands here and shows a generic failure toast;
							// super.onSuccess still runs afterwards.
							MsgTools.toast(getActivity(), "请求失败", 3000);
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error) {
						// Maps the failure type to a toast: unknown host, HTTP error status,
						// timeout, and a generic message for anything else.
						if (error instanceof UnknownHostException) {
							MsgTools.toast(getActivity(),
									"网络中断", 3000);
						} else if (error instanceof HttpResponseException) {
							MsgTools.toast(getActivity(), "请求失败",3000);
						} else if (error instanceof SocketTimeoutException) { 
							MsgTools.toast(getActivity(), "请求超时",
									3000);
						} else { 
							MsgTools.toast(getActivity(),
									"请求失败", 3000);
						}
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
						// Runs after success or failure; dismissing fires the dismiss listener,
						// which calls cancelRequests.
						dialog.dismiss();
						super.onFinish();
					}
				});
	}
	
}
