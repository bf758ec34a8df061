/*
 * Contract for a pull-to-refresh loading layout that reports its content size and state, accepts
 * state changes and is told how far it has been pulled, as a scale.
 */
package com.zenrolia.android.worker.pull;

public interface ILoadingLayout {

	public static enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING,
		@Deprecated
		LOADING, NO_MORE_DATA,
	}

	public int getContentSize();

	public State getState();

	public void onPull(float scaleOfLayout);

	public void setState(State state);

}
