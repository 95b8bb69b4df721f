/*
 * Presents a numeric barcode entry box with search and back controls and reports user actions to a
 * Handler supplied by the caller. initLayout inflates the layout, wires both click listeners and
 * schedules the soft keyboard to toggle one second later. Clicks are turned into Handler messages,
 * so setHandler must be called before the user can tap either control.
 */
package com.norteren.mobile.android.life.medcabinet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class ManualScannerView extends LinearLayout {
	private Context mCtx = null;
	private Handler mHandler = null;
	private EditText mBarCodeEditText = null;
	private ImageView mSearchButton = null;
	private Button mBackButton = null;

	public ManualScannerView(Context context) {
		this(context, null);
	}

	public ManualScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		initLayout();
	}

	/**
	 * Both click listeners read this field when they fire, so a handler that is still null at that
	 * moment fails with a NullPointerException.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public Button getBackBtn() {
		return mBackButton;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) mCtx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.manual_scanner_layout, this, true);
		mBarCodeEditText = (EditText) findViewById(R.id.manual_barcode_box);
		mBarCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		mBarCodeEditText.setFocusable(true);
		mSearchButton = (ImageView) findViewById(R.id.search_btn);
		mBackButton = (Button) findViewById(R.id.back);

		// show the soft keyboard shortly after the layout is set up
		final Timer timer = new Timer();
		// This runs once, 1000 ms later, on the Timer's own thread rather than the UI thread, and
		// then ends that thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) mCtx
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				// This toggles rather than forces display, so if the keyboard is already visible
				// when the delay ends, it is hidden instead.
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 1000);

		mSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input such as "  " trims to empty and sends nothing; otherwise
				// the untrimmed text, for example " 123 ", becomes the message object.
				if (mBarCodeEditText.getText().toString().trim().equals("")) {
					return;
				} else {
					// dispatchMessage runs the handler's message handling immediately on the
					// clicking thread instead of queueing the message.
					mHandler.dispatchMessage(mHandler.obtainMessage(
							Utils.MESSAGE_MANUAL_SCANNER_SEARCH,
							mBarCodeEditText.getText().toString()));
				}
			}
		});
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.dispatchMessage(mHandler
						.obtainMessage(Utils.MESSAGE_BACK));
			}
		});
	}

}
