/*
 * Adapts PullToRefreshBase to two separate listener interfaces. The constructor turns on pull-up
 * loading and installs one OnRefreshListener that sends the pull-down callback to the header
 * listener and the pull-up callback to the footer listener, skipping either one while it is unset.
 * Callers end each refresh through onHeaderRefreshComplete or onFooterRefreshComplete, which only
 * call the base class's completion methods.
 */
package com.zenrolia.android.worker.inf.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenrolia.android.worker.pull.PullToRefreshBase;

/**
 * Pull-to-refresh around the view its layout puts inside it: pulling down refreshes, pulling up
 * loads more.
 */
public class PullToRefreshView extends PullToRefreshBase<View> {

	public interface OnHeaderRefreshListener {

		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {

		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnabled(true);
		setOnRefreshListener(new OnRefreshListener<View>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
				// The listener fields are read when the refresh happens, so a setter called after
				// construction still takes effect.
				if (headerListener != null) {
					headerListener.onHeaderRefresh(PullToRefreshView.this);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
				if (footerListener != null) {
					footerListener.onFooterRefresh(PullToRefreshView.this);
				}
			}
		});
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return null;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		onPullDownRefreshComplete();
	}

	/** Also shows lastUpdated, as given, under the header text. */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// Sets the label on the base class's headerLayout first, then ends the pull-down refresh
		// the same way the no-argument overload does.
		headerLayout.setLastUpdatedLabel(lastUpdated);
		onPullDownRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		onPullUpRefreshComplete();
	}
}
