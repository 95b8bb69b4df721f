package com.norteren.mobile.android.life.medcabinet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norteren.mobile.android.life.medcabinet.R;

/**
 * A ListView whose last row is a footer that loads more. A tap on the footer (or onRefresh)
 * shows the loading state and calls the listener; onRefreshComplete puts the footer back to idle.
 */
public class JikeListView extends ListView {

	public interface OnFooterRefreshListener {
		public void onRefresh();
	}

	private OnFooterRefreshListener mOnFooterRefreshListener;
	private View mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;

	public JikeListView(Context context) {
		super(context);
		init(context);
	}

	public JikeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mFooterView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, this, false);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		// Added before any adapter is set, so it stays the last row of the list.
		addFooterView(mFooterView, null, true);
		onRefreshComplete();
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * A click on the footer row loads more instead of reaching the item click listener, whose
	 * positions cover the adapter's rows only.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (position == getCount() - 1) {
			onRefresh();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	public void onRefresh() {
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_tap_label);
	}
}
