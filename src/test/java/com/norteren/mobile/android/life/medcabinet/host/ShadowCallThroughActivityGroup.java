package com.norteren.mobile.android.life.medcabinet.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Host configuration: ActivityGroup runs its real code, so tab children are created. */
@Implements(ActivityGroup.class)
public class ShadowCallThroughActivityGroup extends ShadowParentActivity {
}
