package com.norteren.mobile.android.life.medcabinet.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host configuration: TabActivity runs its real code. */
@Implements(TabActivity.class)
public class ShadowCallThroughTabActivity extends ShadowCallThroughActivityGroup {
}
