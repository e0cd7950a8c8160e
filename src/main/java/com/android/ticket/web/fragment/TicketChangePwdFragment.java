/*
 * Lets a logged-in user change their password in two chained HTTP requests. A click on save checks
 * the three inputs locally. It then posts the stored session ID to checkLoginAPI, and only when
 * that reply reports success does it post the old, new and repeated passwords to modifyPwdAPI.
 * Both requests read SESSIONID from the "userInfo" preferences and share the dialog field for
 * their progress spinner. An invalid session sends a login broadcast and closes the activity, and
 * a successful change closes it after OK.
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
import android.widget.EditText;

import com.android.ticket.web.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.ticket.web.sdk.StringUtils;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.widget.MsgTools;

import org.json.JSONObject;

/**
 * 修改密码 fragment
 */
@SuppressLint("NewApi")
public class TicketChangePwdFragment extends Fragment {

	// UI
	public EditText pwdTv, oldpwdTv, repwdTv;
	public Button btnSave;
	/**
	 * Both requests reuse this field: each onStart puts a new ProgressDialog here, and each
	 * onFinish dismisses whatever dialog it holds at that moment.
	 */
	public ProgressDialog dialog;
	/**
	 * Only postChangePwd assigns this field, while checkLoginSession uses its own local client.
	 */
	public AsyncHttpClient asyncHttpClient;
	/**
	 * Create a new instance of TicketChangePwdFragment.
	 */
	public static TicketChangePwdFragment newInstance() {
		TicketChangePwdFragment f = new TicketChangePwdFragment();
		// The argument Bundle is empty and nothing in this class reads it.
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout's root layout parameters come from no container.
		View root = inflater.inflate(R.layout.ticket_home_change_pwd_fragment, null);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.pwdTv = (EditText) view.findViewById(R.id.pwdTv);
		this.oldpwdTv = (EditText) view.findViewById(R.id.oldpwdTv);
		this.repwdTv = (EditText) view.findViewById(R.id.repwdTv);
		this.btnSave = (Button) view.findViewById(R.id.btnSave);



		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three inputs must pass StringUtils.isEmpty. If any one fails, or the two new
				// entries differ, the click does nothing and shows no message.
				if (!StringUtils.isEmpty(oldpwdTv.getText().toString()) && !StringUtils.isEmpty(pwdTv.getText().toString()) && !StringUtils.isEmpty(repwdTv.getText().toString())) {// 不为空
					// The comparison is exact, so "abc " and "abc" count as different and the
					// request is not sent.
					if (pwdTv.getText().toString().equals(repwdTv.getText().toString())) {
						// 先验证Session是否失效
						checkLoginSession();
					}
				}
			}
		});

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 修改密码
	 */

	private void postChangePwd() {
		// If no session was ever stored, the empty string default is sent.
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		asyncHttpClient = new AsyncHttpClient();
		// Timeout in milliseconds: 1000 * 60 = 60000.
		asyncHttpClient.setTimeout(1000 * 60);
		// Here the session travels as a JSESSIONID cookie, while checkLoginSession sends it as a
		// form parameter.
		asyncHttpClient.addHeader("Cookie", "JSESSIONID=" + sp.getString("SESSIONID", ""));// 手机端session
		RequestParams rp = new RequestParams();
		rp.put("oldPassword", oldpwdTv.getText().toString());
		rp.put("password", pwdTv.getText().toString());
		rp.put("rePassword", repwdTv.getText().toString());
		// The request is tied to getActivity() so that cancelRequests(getActivity(), true) in the
		// dismiss listener can find it.
		asyncHttpClient.post(getActivity(), Constants.modifyPwdAPI, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Initialize ProgressDialog
				dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
				dialog.setMessage("努力修改中");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				// Any dismissal of the dialog cancels this activity's requests, whether the user
				// cancels it or onFinish closes it.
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
				System.out.println(content);
				try {
					// optBoolean defaults to false, so a reply with no usable "success" is treated
					// as a failure. Text that is not JSON throws here and lands in the catch.
					boolean success = new JSONObject(content).optBoolean("success", false);
					final String message = new JSONObject(content).optString("message");
					if (!success) {
						// The retry button only closes the alert, so the user edits the fields and
						// presses save again.
						new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).setIcon(null).setMessage(message).setTitle("提示").setCancelable(false).setPositiveButton(R.string.alert_dialog_retry, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
					} else {
						new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).setIcon(null).setMessage(message).setTitle("提示").setCancelable(false).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Only a successful change closes the hosting activity.
								getActivity().finish();
							}
						}).create().show();
					}
				} catch (Exception e) {
					MsgTools.toast(getActivity(), "请求失败", 3000);
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A transport failure is only printed, and the user sees just the spinner closing
				// in onFinish.
				super.onFailure(error, content);
				System.out.println(content);
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				super.onFinish();
			}
		});
	}

	/**
	 * 检查Session是否过期
	 */
	private void checkLoginSession() {
		// This local client shadows the field, so the dismiss listener below cancels through it.
		final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		asyncHttpClient.setTimeout(1000 * 60);
		RequestParams rp = new RequestParams();
		rp.put("SESSIONID", sp.getString("SESSIONID", ""));
		asyncHttpClient.post(getActivity(), Constants.checkLoginAPI, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Initialize ProgressDialog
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

				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				try {
					boolean success = new JSONObject(content).optBoolean("success", false);
					final String message = new JSONObject(content).optString("message");
					// A session the server rejects offers login instead of changing the password.
					if (!success) {
						new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setIcon(null).setMessage(message).setTitle("提示").setCancelable(false).setPositiveButton(R.string.alert_dialog_login, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The action string is built from the package name, so a receiver
								// must register that same package-prefixed action to get the
								// "login" request.
								Intent mIntent = new Intent(getActivity().getPackageName() + ".HOME_RECEIVED_ACTION");
								mIntent.putExtra("action", "login");
								getActivity().sendBroadcast(mIntent);
								getActivity().finish();// 登录在首页上,关闭本页
								dialog.dismiss();
							}

						}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
					} else {
						// The password request starts only after the session check succeeds, and
						// its onStart puts a new dialog into the shared field.
						postChangePwd();
					}
				} catch (Exception e) {
					MsgTools.toast(getActivity(), "请求失败", 3000);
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

	public ApplicationController getContext() {
		// The cast throws ClassCastException if the application object is not an
		// ApplicationController.
		return (ApplicationController) getActivity().getApplicationContext();
	}

}
