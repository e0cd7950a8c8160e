package com.android.ticket.web;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
