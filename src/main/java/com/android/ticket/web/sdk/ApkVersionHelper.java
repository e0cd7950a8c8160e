/*
 * Compares the installed versionCode with "versionCode" from Constants.versionAPI. When the
 * server's value is higher, a dialog offers to open "downloadUrl" through ACTION_VIEW. The
 * constructor must run first, because the static method reads the Context it saved in a static
 * field. The up-to-date and failure notices appear only for checks the user started.
 */
package com.android.ticket.web.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.ticket.web.ui.Constants;
import com.android.ticket.web.widget.MsgTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

/**
 * 版本检查:服务端版本号大于已安装版本时提示下载
 */
public class ApkVersionHelper {

	private static Context mContext;

	public ApkVersionHelper(Context context) {
		mContext = context;
	}

	/**
	 * @param userAsked 用户手动检查时,已是最新版本或检查失败也给出提示
	 */
	public static void checkInstalledApkVersion(final boolean userAsked) {
		// Copied into a final local, so the callbacks use the Context set when the check began,
		// even if a later constructor call replaces mContext.
		final Context ctx = mContext;
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(60000);
		asyncHttpClient.get(Constants.versionAPI, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					int installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
					// A missing or non-integer "versionCode" throws here and is routed to
					// onFailure; a server code of 12 against an installed 11 shows the dialog,
					// while 11 against 11 does not.
					if (json.getInt("versionCode") > installed) {
						final String downloadUrl = json.optString("downloadUrl");
						new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT).setIcon(null)
								.setTitle("提示")
								.setMessage("发现新版本" + json.optString("versionName") + ",是否下载更新?")
								.setPositiveButton("下载", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
										dialog.dismiss();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).create().show();
					} else if (userAsked) {
						MsgTools.toast(ctx, "已是最新版本", 2000);
					}
				} catch (Exception e) {
					onFailure(e, content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (userAsked) {
					MsgTools.toast(ctx, "检查更新失败", 2000);
				}
			}
		});
	}
}
