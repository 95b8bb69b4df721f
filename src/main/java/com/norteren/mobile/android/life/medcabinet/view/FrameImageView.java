/*
 * Wraps an ImageView inflated from frame_image_view inside a FrameLayout and can overlay a small
 * play icon in its top-left corner to mark GIF images. The constructor reads two styled
 * attributes: a scale type index, and whether the type marker is allowed. setImageType later
 * checks that flag before adding the icon. The image setters and getDrawable forward to the inner
 * ImageView rather than acting on the frame itself, so callers use this view like a plain
 * ImageView.
 */
package com.norteren.mobile.android.life.medcabinet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

public class FrameImageView extends FrameLayout {
	protected View frameImageView = null;
	protected ImageView imageView = null;
	protected Context mContext = null;
	/**
	 * 是否有图片类型的标志
	 */
	protected boolean hasTypeLogo = true;

	public FrameImageView(Context context) {
		this(context, null);
	}

	public FrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Because a root is passed, the layout is attached to this frame and inflate returns the
		// frame itself, so the lookup below searches this view's children.
		frameImageView = LayoutInflater.from(context).inflate(
				R.layout.frame_image_view, this);
		imageView = (ImageView) frameImageView
				.findViewById(R.id.frame_image_src);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.FrameImageView);
			// scaleType indexes sScaleTypeArray, so 6 gives CENTER_CROP; the -1 default leaves
			// the layout's own scale type in place.
			int index = a.getInt(R.styleable.FrameImageView_scaleType, -1);
			// Attribute values must stay within 0 to 7, the bounds of sScaleTypeArray.
			if (index >= 0) {
				imageView.setScaleType(sScaleTypeArray[index]);
			}

			// hasTypeLogo turns the type flag on or off and is on when the attribute is absent.
			hasTypeLogo = a.getBoolean(R.styleable.FrameImageView_hasTypeLogo, true);
			a.recycle();
		}
	}

	/**
	 * 根据imageType设置类型标志
	 * 
	 * @param imageType
	 */
	public void setImageType(String imageType) {
		// Only the flag's value at the time of this call matters; turning hasTypeLogo off later
		// does not remove a marker already added.
		if (!hasTypeLogo) {
			return;
		}

		if ("gif".equals(imageType)) {
			final int margin = Utils.dip2px(mContext, 4);
			// gif 标志
			ImageView flag = new ImageView(mContext);
			flag.setImageResource(android.R.drawable.ic_media_play);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.leftMargin = margin;
			lp.topMargin = margin;
			flag.setLayoutParams(lp);

			// Each "gif" call adds a new marker view on top of the image, and nothing here removes
			// earlier ones, so calling twice stacks two icons.
			this.addView(flag);
		}
	}

	/**
	 * 设置是否有图片类型的标志
	 * 
	 * @param hasTypeLogo
	 */
	public void setHasTypeLogo(boolean hasTypeLogo) {
		this.hasTypeLogo = hasTypeLogo;
	}

	/**
	 * Order matters because the value of the scaleType attribute is used directly as the index here.
	 */
	private static final ScaleType[] sScaleTypeArray = { ScaleType.MATRIX,
			ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER,
			ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP,
			ScaleType.CENTER_INSIDE };

	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}

	public void setImageURI(Uri uri) {
		imageView.setImageURI(uri);
	}

	public void setImageBitmap(Bitmap bm) {
		imageView.setImageBitmap(bm);
	}

	public void setImageDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	public Drawable getDrawable() {
		return imageView.getDrawable();
	}

	public void setScaleType(ScaleType scaleType) {
		imageView.setScaleType(scaleType);
	}

	public void setAdjustViewBounds(boolean adjustViewBounds) {
		imageView.setAdjustViewBounds(adjustViewBounds);
	}

	public void setMaxHeight(int maxHeight) {
		imageView.setMaxHeight(maxHeight);
	}
}
