package com.norteren.mobile.android.life.medcabinet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
