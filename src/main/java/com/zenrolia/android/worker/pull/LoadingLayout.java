package com.zenrolia.android.worker.pull;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Header or footer of a pull-to-refresh view: a line of text that follows the state, with a
 * height that follows the pull (0 while at rest).
 */
public class LoadingLayout extends TextView implements ILoadingLayout {

	private final boolean header;
	private State state = State.NONE;
	private CharSequence lastUpdated;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		this.header = header;
		setGravity(Gravity.CENTER);
		setTextColor(Color.GRAY);
		setState(State.RESET);
	}

	@Override
	public int getContentSize() {
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	public State getState() {
		return state;
	}

	/**
	 * Shows the pulled share of the content size; pulled to 1 or more, letting go starts a refresh.
	 */
	@Override
	public void onPull(float scaleOfLayout) {
		setVisibleHeight((int) (scaleOfLayout * getContentSize()));
		if (state != State.REFRESHING && state != State.NO_MORE_DATA) {
			setState(scaleOfLayout >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}
	}

	@Override
	public void setState(State state) {
		this.state = state;
		switch (state) {
		case REFRESHING:
			show("正在加载...");
			setVisibleHeight(getContentSize());
			break;
		case NO_MORE_DATA:
			show("没有更多数据了");
			setVisibleHeight(0);
			break;
		case RELEASE_TO_REFRESH:
			show(header ? "松开刷新" : "松开加载更多");
			break;
		case PULL_TO_REFRESH:
			show(header ? "下拉刷新" : "上拉加载更多");
			break;
		default:
			show(header ? "下拉刷新" : "上拉加载更多");
			setVisibleHeight(0);
		}
	}

	/**
	 * Ends a pull: returns true and starts refreshing when pulled far enough, otherwise folds away.
	 */
	public boolean release() {
		if (state == State.RELEASE_TO_REFRESH) {
			setState(State.REFRESHING);
			return true;
		}
		setState(state == State.NO_MORE_DATA ? State.NO_MORE_DATA : State.RESET);
		return false;
	}

	/** Second line of the header, shown as given. */
	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdated = label;
		setState(state);
	}

	private void show(String text) {
		setText(header && lastUpdated != null ? text + "\n" + lastUpdated : text);
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null && params.height != height) {
			params.height = height;
			setLayoutParams(params);
		}
	}
}
