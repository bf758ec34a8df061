package com.zenrolia.android.worker.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.zenrolia.android.worker.pull.ILoadingLayout.State;

/**
 * Vertical container of a header, a scrollable view and a footer. Dragging down with the view at
 * its top pulls the header (refresh), dragging up at its bottom pulls the footer (load more).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The header or footer moves half as far as the finger. */
	private static final float FRICTION = 2f;

	protected final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private final int touchSlop;
	private T refreshableView;
	private OnRefreshListener<T> listener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean hasMoreData = true;
	/** The layout being pulled, null when no pull is under way. */
	private LoadingLayout pulling;
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		addView(headerLayout, LayoutParams.MATCH_PARENT, 0);
		refreshableView = createRefreshableView(context, attrs);
		if (refreshableView != null) {
			addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
		addView(footerLayout, LayoutParams.MATCH_PARENT, 0);
	}

	/**
	 * Returns the view to refresh, or null to take the first child of the layout instead.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	@SuppressWarnings("unchecked")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (refreshableView == null && getChildCount() > 2) {
			refreshableView = (T) getChildAt(2);
			refreshableView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
			footerLayout.bringToFront();
		}
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	/** With no more data, the footer says so and a pull up loads nothing. */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		if (footerLayout.getState() != State.REFRESHING) {
			footerLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
		}
	}

	public void setLastUpdatedLabel(CharSequence label) {
		headerLayout.setLastUpdatedLabel(label == null ? null : "最后更新：" + label);
	}

	public void onPullDownRefreshComplete() {
		if (headerLayout.getState() == State.REFRESHING) {
			headerLayout.setState(State.RESET);
		}
	}

	public void onPullUpRefreshComplete() {
		if (footerLayout.getState() == State.REFRESHING) {
			footerLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
		}
	}

	/**
	 * Shows the header refreshing and calls onPullDownToRefresh after the delay. The header is
	 * shown at once, so smoothScroll makes no difference.
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isRefreshing()) {
					headerLayout.setState(State.REFRESHING);
					if (listener != null) {
						listener.onPullDownToRefresh(PullToRefreshBase.this);
					}
				}
			}
		}, delayMillis);
	}

	/** Starts loading more as if the footer had been pulled, when there is more to load. */
	protected void startLoadingMore() {
		if (hasMoreData && !isRefreshing()) {
			footerLayout.setState(State.REFRESHING);
			if (listener != null) {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	private boolean isRefreshing() {
		return headerLayout.getState() == State.REFRESHING || footerLayout.getState() == State.REFRESHING;
	}

	private boolean canScroll(int direction) {
		return refreshableView instanceof AbsListView ? ((AbsListView) refreshableView).canScrollList(direction)
				: refreshableView.canScrollVertically(direction);
	}

	/** Returns whether a pull is under way, starting one once the finger has moved past the slop. */
	private boolean detectPull(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == null && refreshableView != null
				&& !isRefreshing()) {
			float dy = ev.getY() - startY;
			if (dy > touchSlop && pullRefreshEnabled && !canScroll(-1)) {
				pulling = headerLayout;
			} else if (dy < -touchSlop && pullLoadEnabled && !canScroll(1)) {
				pulling = footerLayout;
			}
			if (pulling != null) {
				startY = ev.getY();
			}
		}
		return pulling != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return detectPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!detectPull(ev)) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float dy = (ev.getY() - startY) / FRICTION;
			pulling.onPull(Math.max(0, pulling == headerLayout ? dy : -dy) / pulling.getContentSize());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LoadingLayout released = pulling;
			pulling = null;
			if (released.release() && listener != null) {
				if (released == headerLayout) {
					listener.onPullDownToRefresh(this);
				} else {
					listener.onPullUpToRefresh(this);
				}
			}
			break;
		}
		return true;
	}
}
