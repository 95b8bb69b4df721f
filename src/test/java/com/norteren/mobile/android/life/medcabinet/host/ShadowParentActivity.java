/*
 * getParent() returns the framework Activity's private mParent field, read by reflection. That is
 * the value the framework's attach step stored: null for a top-level activity, the group for a tab
 * child.
 */
package com.norteren.mobile.android.life.medcabinet.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host configuration: a tab child's getParent() is its real TabActivity, as on a device. */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
