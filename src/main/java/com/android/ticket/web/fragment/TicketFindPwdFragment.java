/*
 * Shows a password-recovery form where the user enters a username plus either a phone number or an
 * email address, chosen with a radio group, and posts them to the recovery endpoint. onViewCreated
 * binds the widgets and wires the save button and radio group. A valid save click calls
 * postFindPwd, which builds the request from the current radio selection. Its response handler
 * shows a progress dialog while the request runs, dismisses it on finish, and reports the server's
 * message in an alert; a successful result closes the hosting activity.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.ticket.web.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.android.ticket.web.sdk.RegexUtils;
import com.android.ticket.web.sdk.StringUtils;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.widget.MsgTools;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class TicketFindPwdFragment  extends Fragment{
	public EditText usernameTv;
	public EditText validateTv;
	public RadioButton isAgreePhone;
	public RadioButton isAgreeEmail;
	public RadioGroup isAgree;
	public ProgressDialog dialog;
	/**
	 * Replaced with a new client on every submit; the progress dialog's dismiss listener cancels
	 * requests through whatever client this field holds at that moment.
	 */
	public AsyncHttpClient asyncHttpClient;
	public Button btnSave;
	
	public TicketFindPwdFragment() {
		super();
	}
	public static TicketFindPwdFragment newInstance() {
		TicketFindPwdFragment fragment = new TicketFindPwdFragment();
		// The argument bundle is always empty; nothing here reads it back.
		Bundle bundle=new Bundle();  
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's own layout_* attributes are not
		// applied against the container.
		View contentView=inflater.inflate(R.layout.ticket_home_forget_pwd_fragment, null);
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		usernameTv=(EditText)view.findViewById(R.id.usernameTv);
		isAgreePhone=(RadioButton)view.findViewById(R.id.isAgreePhone);
		isAgreeEmail=(RadioButton)view.findViewById(R.id.isAgreeEmail);
		validateTv=(EditText)view.findViewById(R.id.validateTv);
		isAgree=(RadioGroup)view.findViewById(R.id.isAgree);
		btnSave=(Button)view.findViewById(R.id.btnSave);
		
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must be non-empty, and a failed phone or email pattern check does
				// nothing at all, with no message. Any state other than the phone button being
				// checked, including none checked, is validated as an email.
				if (!StringUtils.isEmpty(usernameTv.getText().toString())&&!StringUtils.isEmpty(validateTv.getText().toString())) {
					if(isAgreePhone.isChecked()){
						if (RegexUtils.checkPhone(validateTv.getText().toString())) {
							postFindPwd();
						}
					}else {
						if (RegexUtils.checkEmail(validateTv.getText().toString())) {
							postFindPwd();
						}
					}
				}
			}
		});
		isAgree.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {   
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.isAgreePhone:
					// The hint follows the selection so the single input field asks for a phone
					// number or for an email address.
					validateTv.setHint("手机号码");
					break;
				case R.id.isAgreeEmail:
					validateTv.setHint("电子邮箱");
					break;
				default:
					break;
				}
			}               
		});
		super.onViewCreated(view, savedInstanceState);
	}

	private void postFindPwd(){
		asyncHttpClient = new  AsyncHttpClient();
		// 60000 ms, so a stalled request gives up after 60 seconds.
		asyncHttpClient.setTimeout(60000);
		RequestParams rp=new RequestParams();
		rp.put("username", usernameTv.getText().toString());
		// The key follows the radio selection: with phone checked the form carries phone=<input>
		// and type=1, otherwise email=<input> and type=0.
		rp.put(isAgree.getCheckedRadioButtonId()==R.id.isAgreePhone?"phone":"email", validateTv.getText().toString());
		//找回方式：1为手机，0为邮箱
		rp.put("type", isAgree.getCheckedRadioButtonId()==R.id.isAgreePhone?"1":"0");
		asyncHttpClient.post(getActivity(), Constants.v_minyun_findPassAPI, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// A fresh dialog is built for every request.
				dialog=new ProgressDialog(getActivity(),AlertDialog.THEME_HOLO_DARK);
				dialog.setMessage("努力修改中");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Runs both when the user cancels the dialog and when onFinish dismisses
						// it; either way it cancels this activity's requests on the client.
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
					// A missing or non-boolean "success" counts as failure; text that is not JSON
					// throws and lands in the catch below.
					final boolean success=new JSONObject(content).optBoolean("success", false);
					String message=new JSONObject(content).optString("message");
					if (!success) {
						new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_DARK).setIcon(null)
						.setMessage(message).setTitle("提示")
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_retry,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Retry only closes the alert; the user has to press save
										// again to resend.
										dialog.dismiss();
									}
								}).create().show();
					}else {
						new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_DARK).setIcon(null)
						.setMessage(message).setTitle("提示")
						.setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Closing the activity ends the recovery flow once the
										// user acknowledges success.
										getActivity().finish();
									}
								}).create().show();
					}

				} catch (Exception e) {
					// Reached when the response cannot be parsed as JSON.
					MsgTools.toast(getActivity(), "请求失败", 3000);
				}
				super.onSuccess(content); 
			}
			@Override
			public void onFinish() {
				// Called after success or failure, so the progress dialog never outlives the
				// request.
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
