/*
 * Loads the URL passed to newInstance into a WebView with JavaScript enabled and keeps every link
 * the page follows inside the same view.
 */
package com.android.ticket.web.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.ticket.web.R;

/**
 * 网页 fragment(支付页),链接在本页内打开
 */
@SuppressLint("SetJavaScriptEnabled")
public class TicketWebViewFragment extends Fragment {

	public static TicketWebViewFragment newInstance(String urlPath) {
		TicketWebViewFragment f = new TicketWebViewFragment();
		Bundle args = new Bundle();
		// Stored in the arguments under "urlPath" so a recreated fragment gets the same URL, which
		// onViewCreated reads back with that key.
		args.putString("urlPath", urlPath);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ticket_webview_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		WebView webView = (WebView) view.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true tells the WebView that the load was handled here, since loadUrl
				// has already been called on the same view.
				return true;
			}
		});
		webView.loadUrl(getArguments().getString("urlPath"));
		super.onViewCreated(view, savedInstanceState);
	}
}
