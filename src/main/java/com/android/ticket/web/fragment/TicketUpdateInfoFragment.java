/*
 * Loads the signed-in user's profile into an edit form and saves changes back to the server.
 * onViewCreated binds the fields, wires Save and the card-type picker, then calls getInfo, which
 * posts the stored session id and fills the fields and cardType from the JSON reply. Save acts
 * only when user name, card number, email and phone are all non-empty. It first runs
 * checkLoginSession, and postUpdateInfo sends the form only when that reply reports success. All
 * three requests read the session id from the "userInfo" preferences and put their progress dialog
 * in the shared dialog field.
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
import com.android.ticket.web.sdk.StringUtils;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.widget.MsgTools;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class TicketUpdateInfoFragment extends Fragment {

	public Button btnSave;
	/**
	 * Each request's onStart replaces this with a new progress dialog, and each onFinish dismisses
	 * whatever dialog is current at that moment.
	 */
	public ProgressDialog dialog;
	/**
	 * Reassigned by getInfo and postUpdateInfo, and the dismiss listeners of those two requests
	 * cancel through this field. They therefore act on whichever client was assigned last.
	 */
	public AsyncHttpClient asyncHttpClient;

	public TextView userTv;
	public EditText codeTv;
	public EditText emailTv;
	public EditText phoneTv;
	public TextView cardIdTv;
	public EditText cardNoTv;
	public EditText addressTv;
	
	
	public static TicketUpdateInfoFragment newInstance() {
		TicketUpdateInfoFragment f = new TicketUpdateInfoFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView= inflater.inflate(R.layout.ticket_home_update_info_fragment, null);
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		userTv=(TextView) view.findViewById(R.id.userTv);
		codeTv=(EditText) view.findViewById(R.id.codeTv);
		addressTv=(EditText) view.findViewById(R.id.addressTv);
		cardNoTv=(EditText) view.findViewById(R.id.cardNoTv);
		emailTv=(EditText) view.findViewById(R.id.emailTv);
		phoneTv=(EditText) view.findViewById(R.id.phoneTv);
		cardIdTv=(TextView) view.findViewById(R.id.cardIdTv);
		btnSave=(Button) view.findViewById(R.id.btnSave);
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If any of the four checked fields is empty the click does nothing and shows no
				// message; postcode and address are not checked.
				if(!StringUtils.isEmpty(userTv.getText().toString())){
					if(!StringUtils.isEmpty(cardNoTv.getText().toString())){
						if(!StringUtils.isEmpty(emailTv.getText().toString())){
							if(!StringUtils.isEmpty(phoneTv.getText().toString())){
								checkLoginSession();
							}
						}
					}
				}
			}
		});
		cardIdTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = onCreateDialogSingleChoice();
				dialog.show();
			}
		});
		getInfo();
		super.onViewCreated(view, savedInstanceState);
	}
	

	/**
	 * Index into the R.array.card_type entries, sent as licensetype. It starts at 0 and is
	 * overwritten by getInfo's reply or by the picker.
	 */
	public int cardType = 0;
	/**
	 * The list opens with cardType preselected. Choosing item `which` shows its name and stores
	 * the index; for example, picking the second entry sets cardType to 1, later sent as "1".
	 */
	public Dialog onCreateDialogSingleChoice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		final CharSequence[] card_names = getResources().getStringArray(R.array.card_type);
		builder.setTitle("证件类型")
				// 加入单选按钮
				.setSingleChoiceItems(card_names, cardType,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								cardIdTv.setText(card_names[which]);
								cardType = which;
								dialog.dismiss();
							}
						});

		return builder.create();
	}
	
	/**
	 * Reached only from checkLoginSession's success branch, so the update is sent only after the
	 * server has accepted the session.
	 */
	private void postUpdateInfo() {
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(60000);
		// The session id travels here as a JSESSIONID cookie, while the other two requests send it
		// as a SESSIONID form field. It is empty when nothing is stored.
		asyncHttpClient.addHeader("Cookie", "JSESSIONID="+sp.getString("SESSIONID", ""));
		RequestParams rp = new RequestParams();
		rp.put("username", userTv.getText().toString());
		rp.put("licensetype",  String.valueOf(cardType));
		rp.put("licenseno", cardNoTv.getText().toString());
		rp.put("email", emailTv.getText().toString());
		rp.put("phone", phoneTv.getText().toString());
		rp.put("postcode", codeTv.getText().toString());
		// The key is spelled "adress", the same key getInfo reads back.
		rp.put("adress", addressTv.getText().toString());

		
		asyncHttpClient.post(getActivity(),Constants.modifyInfoAPI, rp,new AsyncHttpResponseHandler() {
			@Override
            public void onStart() {
				dialog = new ProgressDialog(getActivity(),ProgressDialog.THEME_HOLO_DARK);
				dialog.setMessage("努力修改中");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The dialog is cancelable, so backing out of it cancels the running
						// request. The dismiss in onFinish also fires this listener after the
						// request has completed.
						asyncHttpClient.cancelRequests(getActivity(),true);
					}
				});
				dialog.show();
				super.onStart();
            }

			@Override
			public void onSuccess(String content) {
				try {
					// optBoolean defaults to false, so a reply without a "success" key counts as
					// failure. A body that is not JSON throws and lands in the catch below.
					boolean success=new JSONObject(content).optBoolean("success", false);
					final String message=new JSONObject(content).optString("message");
					if(!success){
						new AlertDialog.Builder(getActivity(), ProgressDialog.THEME_HOLO_DARK).setIcon(null).setMessage(message)
								.setTitle("提示").setCancelable(false)
								.setPositiveButton(R.string.alert_dialog_retry,
										new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,int whichButton) {
										dialog.dismiss();
									}
								}).create().show();
					}else{
						// On success the server message is shown twice in a row; only the second
						// alert's OK button finishes the host activity.
						new AlertDialog.Builder(getActivity(), ProgressDialog.THEME_HOLO_DARK).setIcon(null).setMessage(message)
								.setTitle("提示").setCancelable(false)
								.setPositiveButton(R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,int whichButton) {
										new AlertDialog.Builder(getActivity(), ProgressDialog.THEME_HOLO_DARK).setIcon(null).setMessage(message)
										.setTitle("提示").setCancelable(false)
										.setPositiveButton(R.string.alert_dialog_ok,
												new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,int whichButton) {
												getActivity().finish();
											}
										}).create().show();
									}
								}).create().show();
					}
				} catch (Exception e) {
					// Catches any exception from parsing or from building the alerts and reports
					// it as a short toast.
					MsgTools.toast(getActivity(),"请求失败", 3000);
				}
				super.onSuccess(content);
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure. The dialog closes either way, and
				// a network failure shows nothing else because onFailure is not overridden.
				dialog.dismiss();
				super.onFinish();
			}
		});
	}
	
	
	private void getInfo() {
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(60000);
		RequestParams rp = new RequestParams();
		rp.put("SESSIONID", sp.getString("SESSIONID", ""));
		asyncHttpClient.post(getActivity(),Constants.getMyInfoAPI, rp,new AsyncHttpResponseHandler() {
			@Override
            public void onStart() {
				dialog = new ProgressDialog(getActivity(),ProgressDialog.THEME_HOLO_DARK);
				dialog.setMessage("努力获取中");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						asyncHttpClient.cancelRequests(getActivity(),true);
					}
				});
				dialog.show();
				super.onStart();
            }

			@Override
			public void onSuccess(String content) {
				try {
					boolean success=new JSONObject(content).optBoolean("success", false);
					final String message=new JSONObject(content).optString("message");
					if(!success){
						new AlertDialog.Builder(getActivity(), ProgressDialog.THEME_HOLO_DARK).setIcon(null).setMessage(message)
								.setTitle("提示").setCancelable(false)
								.setPositiveButton(R.string.alert_dialog_retry,
										new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,int whichButton) {
										dialog.dismiss();
									}
								}).create().show();
					}else{
						// Each value re-parses the whole body. Missing keys give "" through
						// optString, and licensetype defaults to 0.
						String username=new JSONObject(content).optString("username");
						int licensetype=new JSONObject(content).optInt("licensetype",0);
						String licenseno=new JSONObject(content).optString("licenseno");
						String phone=new JSONObject(content).optString("phone");
						String email=new JSONObject(content).optString("email");
						String postcode=new JSONObject(content).optString("postcode");
						String adress=new JSONObject(content).optString("adress");
						userTv.setText(username);
						codeTv.setText(postcode);
						addressTv.setText(adress);
						cardNoTv.setText(licenseno);
						emailTv.setText(email);
						phoneTv.setText(phone);
						cardType=licensetype;
						// Only types 0, 1 and 2 get a label. Any other value is still stored in
						// cardType but leaves cardIdTv's text as it was.
						switch (licensetype) {
						case 0:
							cardIdTv.setText("身份证");
							break;
						case 1:
							cardIdTv.setText("军官证");
							break;
						case 2:
							cardIdTv.setText("学生证");
							break;
						}
					}
				} catch (Exception e) {
					MsgTools.toast(getActivity(),"请求失败", 3000);
				}
				super.onSuccess(content);
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				super.onFinish();
			}
		});
	}
	private void checkLoginSession() {
		// The client is a local final variable, so this request's dismiss listener cancels its own
		// requests and not those of the shared field.
		final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		asyncHttpClient.setTimeout(60000);
		RequestParams rp = new RequestParams();
		rp.put("SESSIONID", sp.getString("SESSIONID", ""));
		asyncHttpClient.post(getActivity(),Constants.checkLoginAPI, rp,new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				dialog = new ProgressDialog(getActivity(),ProgressDialog.THEME_HOLO_DARK);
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
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				try {
					boolean success=new JSONObject(content).optBoolean("success", false);
					final String message=new JSONObject(content).optString("message");
					if(!success){
						new AlertDialog.Builder(getActivity(), ProgressDialog.THEME_HOLO_LIGHT).setIcon(null).setMessage(message)
								.setTitle("提示").setCancelable(false)
								.setPositiveButton(R.string.alert_dialog_login,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int whichButton) {
												// Login happens on the home screen: the broadcast
												// action is the package name plus
												// ".HOME_RECEIVED_ACTION" with extra action=login,
												// and this activity then closes.
												Intent mIntent = new Intent(getActivity().getPackageName() + ".HOME_RECEIVED_ACTION");  
												mIntent.putExtra("action", "login");  
												getActivity().sendBroadcast(mIntent);
												getActivity().finish();// 登录在首页上,关闭本页
												dialog.dismiss();
											}
										})
								.setNegativeButton(R.string.alert_dialog_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.dismiss();
											}
										}).create().show();
					}else{
						postUpdateInfo();
					}
				} catch (Exception e) {
					MsgTools.toast(getActivity(),"请求失败", 3000);
				}
				super.onSuccess(content);
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				super.onFinish();
			}
		});
	}
	
	/**
	 * Same lookup as elsewhere: it needs the fragment to be attached and the application object to
	 * be an ApplicationController.
	 */
	public ApplicationController getContext() {
		return ((ApplicationController) getActivity().getApplicationContext());
	}
}
