package com.norteren.mobile.android.life.medcabinet.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.norteren.mobile.android.life.medcabinet.R;

public class UIUtils {

	/**
	 * Shows a spinner dialog with the given message and returns it, so the caller can dismiss it
	 * when its work ends.
	 */
	public static ProgressDialog showProgressDialog(Context context, int messageRes) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setTitle(context.getString(R.string.progress_dialog_title));
		dialog.setMessage(context.getString(messageRes));
		dialog.show();
		return dialog;
	}

	/**
	 * Accepts null, and a dialog whose window is already gone (its activity finished).
	 */
	public static void dismissProgressDialog(ProgressDialog dialog) {
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// the window was removed with its activity
		}
	}
}
