/*
 * Measures every child to the group's exact size, lays the children out in a row and pages between
 * them by moving the group's own scroll offset. onInterceptTouchEvent takes over horizontal drags
 * beyond the touch slop, and onTouchEvent follows the finger and picks a screen on release.
 * snapToScreen animates there through the Scroller, which computeScroll steps frame by frame.
 * currentScreen and the listener change when the snap starts, not when it ends.
 */
package com.zenrolia.android.worker.inf.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows its children side by side as full-size screens; a swipe or fling moves to the next or
 * previous screen, and a slow drag snaps to the nearer one.
 */
public class ScrollLayoutPaging extends ViewGroup {

	public interface OnScreenChangeListener {

		void onScreenChange(int currentIndex);
	}

	/** Fling speed, in pixels per second, that turns a screen whatever the distance. */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private int currentScreen;
	private float lastX;
	private boolean dragging;
	private OnScreenChangeListener listener;

	public ScrollLayoutPaging(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentScreenIndex() {
		return currentScreen;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans x from i*width to (i+1)*width, so with width 480 the third child spans
			// 960 to 1440.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Pinning the scroll only while no animation runs keeps a relayout during a snap from
		// cutting the snap short.
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// postInvalidate schedules another draw, which calls computeScroll again until the
			// Scroller reports it is finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			// A touch that lands while a snap is still animating counts as a drag at once, so the
			// finger catches the moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastX) > touchSlop) {
				dragging = true;
				// Resetting lastX here makes onTouchEvent's first move measure from where the slop
				// was crossed, not from the down point.
				lastX = ev.getX();
			}
			break;
		default:
			dragging = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// With 3 children 480 wide, maxX is 960, so a drag can't scroll before the first
			// screen or past the last one.
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			int x = Math.max(0, Math.min(maxX, getScrollX() + (int) (lastX - ev.getX())));
			scrollTo(x, 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 1000 gives pixels per second, the unit SNAP_VELOCITY uses; positive X velocity is a
			// finger moving right, which goes back one screen.
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else if (getWidth() > 0) {
				// Rounds to the nearest screen: with width 480 and scrollX 700, (700 + 240) / 480
				// = 1.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int delta = screen * getWidth() - getScrollX();
		// The duration is twice the distance in milliseconds, so a 300 px snap takes 600 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		if (screen != currentScreen) {
			currentScreen = screen;
			if (listener != null) {
				listener.onScreenChange(currentScreen);
			}
		}
	}
}
