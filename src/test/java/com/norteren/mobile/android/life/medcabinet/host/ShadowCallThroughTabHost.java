/*
 * Empty shadows for TabHost and its nested TabSpec: TabHost's own methods run framework code,
 * while methods inherited from ViewGroup keep ShadowViewGroup's handling.
 */
package com.norteren.mobile.android.life.medcabinet.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host configuration: TabHost and its TabSpec run their real code, so setContent(Intent) starts the child. */
@Implements(TabHost.class)
public class ShadowCallThroughTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowCallThroughTabSpec {
	}
}
