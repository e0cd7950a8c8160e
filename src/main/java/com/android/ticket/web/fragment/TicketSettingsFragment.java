/*
 * Binds the settings page's five text-view buttons, each to a single action. Clearing asks for
 * confirmation, deletes every stored TicketSearchRecordBean through FinalDb, then broadcasts a
 * "clear" action and shows a toast. Two tip buttons open bundled HTML pages in a WebView inside a
 * dialog. The version button hands off to ApkVersionHelper, and the contact button opens a mail
 * composer only if an app can handle it.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.ticket.web.R;
import com.android.ticket.web.bean.TicketSearchRecordBean;
import com.android.ticket.web.sdk.ApkVersionHelper;
import com.android.ticket.web.ui.ApplicationController;
import com.android.ticket.web.widget.MsgTools;

import net.tsz.afinal.FinalDb;

@SuppressLint("NewApi")
public class TicketSettingsFragment extends Fragment {
    /**
     * Each field is bound in onViewCreated and given its own click listener there.
     */
    public TextView clearBtn, versionBtn, contactBtn, tipBtn, orderTipBtn;

    public FinalDb finalDb;

    public static TicketSettingsFragment newInstance() {
        TicketSettingsFragment f = new TicketSettingsFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.settings_frame,
                null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A FinalDb handle is created each time the view is built; the clear action uses it.
        finalDb = FinalDb.create(getActivity(), true);
        clearBtn = (TextView) view.findViewById(R.id.clearBtn);
        versionBtn = (TextView) view.findViewById(R.id.versionBtn);
        contactBtn = (TextView) view.findViewById(R.id.contactBtn);
        orderTipBtn = (TextView) view.findViewById(R.id.orderTipBtn);
        tipBtn = (TextView) view.findViewById(R.id.tipBtn);

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so back or an outside tap won't dismiss it; only OK or Cancel
                // closes it, and only OK deletes.
                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                        .setIcon(null)
                        .setMessage("确定要清除记录?")
                        .setTitle("提示")
                        .setCancelable(false)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Deletes every TicketSearchRecordBean row, with no
                                        // filter.
                                        finalDb.deleteAll(TicketSearchRecordBean.class);
                                        // The dialog listener already runs on the UI thread, so
                                        // Activity.runOnUiThread runs this Runnable at once,
                                        // before the dialog is dismissed.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Same action name the station pickers use, but here
                                                // only "action" = "clear" is sent, with no station
                                                // extras; receivers must tell the two apart by their
                                                // extras.
                                                Intent mIntent = new Intent(getActivity().getPackageName() + ".STATION_RECEIVED_ACTION");  //发送广播
                                                mIntent.putExtra("action", "clear");  //传递参数
                                                getActivity().sendBroadcast(mIntent);

                                                MsgTools.toast(getActivity(), "查询记录已清除", 2000);
                                            }
                                        });
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        orderTipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh WebView is built for every tap and lives only as the content of the
                // dialog shown below.
                WebView webview = new WebView(getActivity());

                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setBuiltInZoomControls(true);

                webview.setInitialScale(35);// 为35%，初始缩放等级


                webview.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
                // Plugin support is switched on through setPluginState on FROYO and later, and
                // through setPluginsEnabled on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    webview.getSettings().setPluginState(
                            WebSettings.PluginState.ON);
                } else {
                    webview.getSettings().setPluginsEnabled(true);
                }


                webview.loadUrl("file:///android_asset/tip.html");

                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK)
                        .setTitle("贴心提示")
                        .setView(webview)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        });

        // Same WebView dialog setup as the order tip, but with tip2.html and a different title.
        tipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView webview = new WebView(getActivity());

                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setBuiltInZoomControls(true);

                webview.setInitialScale(35);// 为35%，初始缩放等级


                webview.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    webview.getSettings().setPluginState(
                            WebSettings.PluginState.ON);
                } else {
                    webview.getSettings().setPluginsEnabled(true);
                }


                webview.loadUrl("file:///android_asset/tip2.html");

                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK)
                        .setTitle("购票提示")
                        .setView(webview)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        });

        versionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper is made per tap and handed the activity; the version check and
                // everything after it happen inside ApkVersionHelper.
                ApkVersionHelper mApkVersionHelper = new ApkVersionHelper(getActivity());
                mApkVersionHelper.checkInstalledApkVersion(true);
            }
        });

        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits handlers to email apps; the subject is
                // the app name.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@contact.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) { // only when a mail app can take it
                    startActivity(intent);
                }
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Casts the application object, so it throws ClassCastException if the application class is
     * not ApplicationController.
     */
    public ApplicationController getContext() {
        return ((ApplicationController) getActivity().getApplicationContext());
    }
}
