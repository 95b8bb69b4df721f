package com.norteren.mobile.android.life.medcabinet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.view.FrameImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads pictures from URLs into FrameImageViews off the UI thread. The default type picks the
 * picture shown while loading, for a missing URL and when a load fails: 1 drug, 2 store.
 */
public class ImageDownloader {
	private static ImageDownloader sInstance;

	private int mDefaultType = 1;
	/**
	 * The last URL asked for each view, so a reused list row only takes its latest picture.
	 */
	private final Map<FrameImageView, String> mPending = new WeakHashMap<FrameImageView, String>();

	private ImageDownloader() {
	}

	public static synchronized ImageDownloader getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ImageDownloader();
		}
		return sInstance;
	}

	public void setDefaultType(int type) {
		mDefaultType = type;
	}

	public void download(String url, FrameImageView view) {
		final int defaultRes = mDefaultType == 2 ? R.drawable.store_default : R.drawable.drug_default;
		view.setImageResource(defaultRes);
		if (url == null || url.length() == 0) {
			mPending.remove(view);
			return;
		}
		mPending.put(view, url);
		new DownloadTask(url, view, defaultRes).execute();
	}

	private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final FrameImageView view;
		private final int defaultRes;

		DownloadTask(String url, FrameImageView view, int defaultRes) {
			this.url = url;
			this.view = view;
			this.defaultRes = defaultRes;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (!url.equals(mPending.get(view))) {
				return;
			}
			mPending.remove(view);
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			} else {
				view.setImageResource(defaultRes);
			}
		}
	}
}
