/*
 * Sends user feedback when the save button is tapped, posting the phone field, the message field
 * and the stored SESSIONID to Constants.saveFeedBackAPI. While the request runs, a cancelable
 * progress dialog is shown, and dismissing it cancels the requests tied to this activity. The
 * reply is read as JSON with "success" and "message" and shown in an alert. On success its OK
 * button finishes the activity, and on failure its retry button only closes the alert.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.ticket.web.R;
import com.android.ticket.web.sdk.StringUtils;
import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.widget.MsgTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 反馈 fragment
 */
@SuppressLint("NewApi")
public class TicketFeedBackFragment extends Fragment {

	public EditText phoneTv, messageTv;
	public Button btnSave;
	public ProgressDialog dialog;
	public AsyncHttpClient asyncHttpClient;

	public static TicketFeedBackFragment newInstance() {
		TicketFeedBackFragment f = new TicketFeedBackFragment();
		f.setArguments(new Bundle());
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ticket_home_feedback_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		phoneTv = (EditText) view.findViewById(R.id.phoneTv);
		messageTv = (EditText) view.findViewById(R.id.messageTv);
		btnSave = (Button) view.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty message does nothing at all, while the phone field is sent as it is,
				// even when empty.
				if (!StringUtils.isEmpty(messageTv.getText().toString())) {
					postFeedBack();
				}
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 提交反馈
	 */
	private void postFeedBack() {
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// A new client is made for each submission and kept in the field, so the dismiss listener
		// cancels through the most recent one.
		asyncHttpClient = new AsyncHttpClient();
		// The timeout is in milliseconds, so 1000 * 60 is one minute.
		asyncHttpClient.setTimeout(1000 * 60);
		RequestParams rp = new RequestParams();
		// An empty string is sent when no session id has been stored.
		rp.put("SESSIONID", sp.getString("SESSIONID", ""));
		rp.put("phone", phoneTv.getText().toString());
		rp.put("message", messageTv.getText().toString());
		asyncHttpClient.post(getActivity(), Constants.saveFeedBackAPI, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
				dialog.setMessage("努力提交中");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Passing true lets in-flight requests be interrupted; because onFinish
						// also dismisses the dialog, this listener runs after every completed
						// request as well.
						asyncHttpClient.cancelRequests(getActivity(), true);
					}
				});
				dialog.show();
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				try {
					// The body is parsed once for each field; a missing "success" counts as false,
					// and content that is not JSON lands in the catch and shows the failure toast.
					boolean success = new JSONObject(content).optBoolean("success", false);
					String message = new JSONObject(content).optString("message");
					if (!success) {
						new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).setIcon(null).setMessage(message).setTitle("提示").setCancelable(false).setPositiveButton(R.string.alert_dialog_retry, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
					} else {
						new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK).setIcon(null).setMessage(message).setTitle("提示").setCancelable(false).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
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
			public void onFailure(Throwable error) {
				MsgTools.toast(getActivity(), "请求失败", 3000);
				super.onFailure(error);
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the progress dialog closes on
				// either path.
				dialog.dismiss();
				super.onFinish();
			}
		});
	}
}
