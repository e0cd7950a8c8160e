/*
 * Runs a login screen that fetches a captcha image and posts the username, password, captcha
 * answer and a session value to the login endpoint. onViewCreated binds the widgets, wires the
 * login, captcha-refresh, register and forgot-password actions, loads the first captcha and
 * registers a receiver that can prefill the credentials. postLoadCode creates the cookie store
 * that postLogin reads and sends, so a captcha load must come before any login. On success the
 * user fields and session value are saved to the "userInfo" preferences, and broadcasts ask other
 * components to refresh the menu and close this fragment. onDestroy unregisters the receiver.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.android.ticket.web.sdk.BitmapUtil;
import com.android.ticket.web.sdk.StringUtils;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.ui.SingleFragmentActivity;
import com.android.ticket.web.widget.MsgTools;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TicketLoginFragment extends Fragment {

	public EditText userTv;
	public EditText pwdTv;
	public EditText codeTv;
	public ImageView codeImage;
	public TextView forget_pwd;
	public TextView register;
	public Button btnLogin;
	public ProgressDialog dialog;
	/**
	 * A new store is created on each captcha load; postLogin reuses it so the login goes out with
	 * the cookies received alongside the captcha.
	 */
	public PersistentCookieStore myCookieStore;
	public AsyncHttpClient asyncHttpClient;
	public MessageReceiver mMessageReceiver;
	
	public TicketLoginFragment() {
		super();
	}
	public static TicketLoginFragment newInstance() {
		TicketLoginFragment fragment = new TicketLoginFragment();
		Bundle bundle=new Bundle();  
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView=inflater.inflate(R.layout.ticket_home_login_fragment, null);
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		userTv=(EditText)view.findViewById(R.id.userTv);
		pwdTv=(EditText)view.findViewById(R.id.pwdTv);
		codeTv=(EditText)view.findViewById(R.id.codeTv);
		codeImage=(ImageView)view.findViewById(R.id.codeImage);
		forget_pwd=(TextView)view.findViewById(R.id.forget_pwd);
		register=(TextView)view.findViewById(R.id.register);
		btnLogin=(Button)view.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three fields must be non-empty; otherwise the click does nothing.
				if (!StringUtils.isEmpty(userTv.getText().toString())&&!StringUtils.isEmpty(pwdTv.getText().toString())&&!StringUtils.isEmpty(codeTv.getText().toString())) {
					postLogin();
				}
			}
		});
		// Tapping the image fetches a new captcha, which also replaces the cookie store.
		codeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postLoadCode();
			}
		});
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both links open SingleFragmentActivity, and the "action" extra ("register" here,
				// "find_pwd" below) selects what it shows.
				Intent mIntent=new Intent(getActivity(), SingleFragmentActivity.class);
		        mIntent.putExtra("action", "register");
		        getActivity().startActivity(mIntent);
			}
		});
		forget_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent(getActivity(), SingleFragmentActivity.class);
		        mIntent.putExtra("action", "find_pwd");
		        getActivity().startActivity(mIntent);
			}
		});
		// The first captcha load also creates myCookieStore, which postLogin needs.
		postLoadCode();
		registerMessageReceiver();
		super.onViewCreated(view, savedInstanceState);
	}
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The action is the package name plus ".LOGIN_RECEIVED_ACTION", so a sender must build the
		// same package-prefixed string.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(getActivity().getPackageName()+".LOGIN_RECEIVED_ACTION");
		getActivity().registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Copies the "username" and "password" extras into the input fields.
			if((getActivity().getPackageName()+".LOGIN_RECEIVED_ACTION").equals(intent.getAction())){
				String username = intent.getStringExtra("username");
				String password = intent.getStringExtra("password");
				userTv.setText(username);
				pwdTv.setText(password);
			}
		}

	}
	
	/**加载验证码**/
	private void postLoadCode(){
		//存cookie
		myCookieStore=new PersistentCookieStore(getActivity());
		// Same 60-second timeout as the login request.
		asyncHttpClient = new  AsyncHttpClient();
		asyncHttpClient.setTimeout(60000);
		asyncHttpClient.setCookieStore(myCookieStore);
		// The cookie store is attached before the GET, so cookies the captcha response sets are
		// kept. The bytes are decoded into the image; there is no failure handler, so on error the
		// old image stays.
		asyncHttpClient.get(getActivity(), Constants.jcaptchaAPI, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(byte[] binaryData) {
				super.onSuccess(binaryData);
				Bitmap loadBitmap=BitmapUtil.Bytes2Bimap(binaryData);
				codeImage.setImageBitmap(loadBitmap);
			}
		});
	}
	
	private void postLogin(){
		asyncHttpClient = new  AsyncHttpClient();
		asyncHttpClient.setTimeout(60000);
		RequestParams rp=new RequestParams();
		rp.put("loginName", userTv.getText().toString());
		rp.put("password", pwdTv.getText().toString());
		rp.put("j_captcha", codeTv.getText().toString());
		// Sends the value of the first stored cookie, or an empty string when the store holds
		// none.
		rp.put("SESSIONID", myCookieStore.getCookies().isEmpty() ? "" : myCookieStore.getCookies().get(0).getValue());// 验证码未取到时没有cookie
		//首先获取cookie
		asyncHttpClient.setCookieStore(myCookieStore);
		asyncHttpClient.post(getActivity(), Constants.loginAPI, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The dialog is built once and reused on later attempts, so its dismiss listener
				// is set only once. The listener reads asyncHttpClient when it runs, so it cancels
				// the current client.
				if (dialog==null) {
					dialog=new ProgressDialog(getActivity(),AlertDialog.THEME_HOLO_DARK);
					dialog.setMessage("努力登录中");
					dialog.setIndeterminate(true);
					dialog.setCancelable(true);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							asyncHttpClient.cancelRequests(getActivity(), true);
						}
					});
					dialog.show();
				}else {
					dialog.show();
				}
				super.onStart();
			}
			
			@Override
			public void onSuccess(String content) {
				try {
					// A missing "success" counts as failure; text that is not JSON jumps to the
					// catch.
					boolean success=new JSONObject(content).optBoolean("success", false);
					String message=new JSONObject(content).optString("message");
					if (!success) {
						new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_DARK).setIcon(null)
						.setMessage(message).setTitle("提示")
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_retry,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// A retry loads a new captcha, clears the code field and
										// focuses it for re-entry.
										postLoadCode();
										codeTv.setText("");
										codeTv.requestFocus();
										dialog.dismiss();
									}
								}).create().show();
					}else {
						//登录成功，保存用户信息
						String noPay=new JSONObject(content).optString("noPay");
						String username=new JSONObject(content).optString("username");
						String lastlogintime=new JSONObject(content).optString("lastlogintime");
						// Each value is committed in its own edit to the private "userInfo"
						// preferences. SESSIONID stores the same first-cookie value that was sent
						// with the request.
						SharedPreferences sp=getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						sp.edit().putString("noPay", noPay).commit();
						sp.edit().putString("username", username).commit();
						sp.edit().putString("lastlogintime", lastlogintime).commit();
						sp.edit().putString("SESSIONID", myCookieStore.getCookies().get(0).getValue()).commit();
						new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_DARK).setIcon(null)
						.setMessage(message).setTitle("提示")
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// OK sends two broadcasts in order: a menu action with no
										// extras, then a home action with action=fragment_close.
										Intent menuIntent=new Intent(getActivity().getPackageName()+".MENU_RECEIVED_ACTION");
										getActivity().sendBroadcast(menuIntent);
										Intent mIntent=new Intent(getActivity().getPackageName()+".HOME_RECEIVED_ACTION");
										mIntent.putExtra("action", "fragment_close");
										getActivity().sendBroadcast(mIntent);
										dialog.dismiss();
									}
								}).create().show();
					}
					
				} catch (Exception e) {
					// A parse failure resets the captcha the same way as Retry, then shows a
					// toast.
					postLoadCode();
					codeTv.setText("");
					codeTv.requestFocus();
					MsgTools.toast(getActivity(), "请求失败", 3000);
				}
				super.onSuccess(content);
			}
			@Override
			public void onFailure(Throwable error) {
				// Maps the failure type to a toast: unknown host gives a network-down message,
				// socket timeout a timeout message, and HTTP errors and anything else a generic
				// failure message.
				if (error instanceof UnknownHostException) {
					MsgTools.toast(getActivity(), "网络中断", 3000);
				}else if (error instanceof HttpResponseException) {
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
				// Dismissing here also fires the dismiss listener, which cancels any remaining
				// requests on the client.
				dialog.dismiss();
				super.onFinish();
			}
		});
		
		
		
	}
	
	@Override
	public void onDestroy() {
		// The null check covers destruction before onViewCreated has registered the receiver.
		if (mMessageReceiver != null) {
			getActivity().unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}
	
	public ApplicationController getContext() {
		// The cast throws ClassCastException if the application object is not an
		// ApplicationController.
		return (ApplicationController) getActivity().getApplicationContext();
	}
}
