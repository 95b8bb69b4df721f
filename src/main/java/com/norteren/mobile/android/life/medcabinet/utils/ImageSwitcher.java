/*
 * Shows images in a ViewSwitcher whose two children must be FrameImageView, or each cast throws
 * ClassCastException. Each image setter loads the hidden child through getNextView and then calls
 * showNext, so the new image replaces the shown one. setImageType and setForeground change the
 * hidden child without switching, so call them before an image setter for the change to appear
 * with that image.
 */
package com.norteren.mobile.android.life.medcabinet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ViewSwitcher;

import com.norteren.mobile.android.life.medcabinet.view.FrameImageView;

public class ImageSwitcher extends ViewSwitcher {

	public ImageSwitcher(Context context) {
		super(context);
	}
	
	public ImageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Changes only the hidden child and does not switch, so the type takes effect with the next
	 * image set.
	 */
	public void setImageType(String type) {
		FrameImageView image = (FrameImageView) getNextView();
		image.setImageType(type);
	}

	public void setImageResource(int resid) {

		// The hidden child is loaded before showNext, so it has its content by the time it becomes
		// visible.
		FrameImageView image = (FrameImageView) getNextView();
		image.setImageResource(resid);
		showNext();
	}

	public void setImageURI(Uri uri) {
		FrameImageView image = (FrameImageView) getNextView();
		image.setImageURI(uri);
		showNext();
	}

	public void setImageDrawable(Drawable drawable) {
		FrameImageView image = (FrameImageView) getNextView();
		image.setImageDrawable(drawable);
		showNext();
	}

	public void setImageBitmap(Bitmap bitmap) {
		FrameImageView image = (FrameImageView) getNextView();
		image.setImageBitmap(bitmap);
		showNext();
	}

	/**
	 * Like setImageType, this changes the hidden child only, and it always centers the foreground.
	 */
	public void setForeground(Drawable drawable) {
		FrameImageView image = (FrameImageView) getNextView();
		image.setForeground(drawable);
		image.setForegroundGravity(Gravity.CENTER);
	}
}
