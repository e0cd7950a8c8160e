package com.android.ticket.web.sdk;

import android.support.v4.app.FragmentActivity;

/**
 * 应用内Activity的基类
 */
public class FinalFragmentActivity extends FragmentActivity {
}
