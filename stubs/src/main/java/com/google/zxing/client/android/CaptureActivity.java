// Stand-in for zxing's camera scanner CaptureActivity: there is no camera, the frame is the image
// file named by the system property medcabinet.scan_image, decoded with zxing core. A barcode is
// answered as RESULT_OK with "SCAN_RESULT"; the manual button answers "manual_scanner".
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {
	private static final String SCAN_IMAGE = "medcabinet.scan_image";
	private static final String SCAN_RESULT = "SCAN_RESULT";
	private static final String MANUAL_SCANNER = "manual_scanner";

	private TextView mStatusView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		mStatusView = (TextView) findViewById(R.id.status_view);

		findViewById(R.id.manual_scanner).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				answer(MANUAL_SCANNER);
			}
		});
		findViewById(R.id.cancel_scanner).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		scan();
	}

	/**
	 * One decode of one file, run once from onCreate. A missing file or an unreadable barcode
	 * leaves the screen open on a status until a button is pressed, whereas zxing keeps decoding
	 * camera frames.
	 */
	private void scan() {
		String path = System.getProperty(SCAN_IMAGE);
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			mStatusView.setText(R.string.msg_camera_framework_bug);
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			answer(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText());
		} catch (NotFoundException e) {
			mStatusView.setText(R.string.msg_default_status);
		}
	}

	private void answer(String text) {
		Intent data = new Intent();
		data.putExtra(SCAN_RESULT, text);
		setResult(RESULT_OK, data);
		finish();
	}
}
