/*
 * Supplies a ListView as the refreshable child, with this object as its scroll listener, and adds
 * loading on scroll: when enabled, a list that comes to rest unable to scroll further down calls
 * startLoadingMore, which the base class ignores while refreshing or out of data.
 */
package com.zenrolia.android.worker.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView; with scroll load on, coming to rest at the end also loads more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private boolean scrollLoadEnabled;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	public void setDividerHeight(int height) {
		getRefreshableView().setDividerHeight(height);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// An empty list cannot scroll either, so coming to rest empty also starts a load.
		if (scrollLoadEnabled && scrollState == SCROLL_STATE_IDLE && !view.canScrollList(1)) {
			startLoadingMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
