/*
 * Vertical ticker that shows one 50 dp row at a time and, when given more than three items,
 * scrolls to the next every 2 seconds. setData binds up to four rows. mHandler then repeats a
 * cycle: rotate the list, rebind the rows and animate a 50 dp scroll with mScroller, which
 * computeScroll drives frame by frame.
 */
package com.zenrolia.android.worker.inf.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.data.BeanVo;
import com.zenrolia.android.worker.inf.util.Utils;
import com.zenrolia.android.worker.inteface.OnAdapterClickListener;

import java.util.List;

/**
 * 上下滚动View
 *
 */
public class ScrollTopView extends LinearLayout {
	private Scroller mScroller;
	private List<BeanVo> articleList;
	private final int DURING_TIME = 2000;
	private OnAdapterClickListener<BeanVo> click;

	public ScrollTopView(Context context) {
		super(context);
		init();
	}

	public ScrollTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
	}

	/**
	 * The list is kept by reference, so the rotation in resetView also reorders the caller's list.
	 */
	public void setData(List<BeanVo> childViews) {
		this.articleList = childViews;
		if (childViews != null) {
			removeAllViews();
			int n;
			// With 5 items, 4 rows are bound and auto-scrolling starts; with 3 items, all 3 are
			// bound and the view stays still.
			if (childViews.size() > 3) {
				n = 4;
			} else {
				n = childViews.size();
			}
			for (int i = 0; i < n; i++) {
				addContentView(i);
			}
			if (childViews.size() > 3) {
				// Setting the height to one row leaves only one item visible; the view must
				// already have layout params.
				getLayoutParams().height = Utils.dip2px(50);
				cancelAuto();
				mHandler.sendEmptyMessageDelayed(0, 2000);
				smoothScrollBy(0, Utils.dip2px(50));
			}
		}
	}

	public void setClickListener(OnAdapterClickListener<BeanVo> click) {
		this.click = click;
	}

	/**
	 * Each message schedules the next one 2000 ms later, starts a scroll and rotates the list, so
	 * the cycle repeats until cancelAuto removes message 0.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 2000);
			smoothScrollBy(0, Utils.dip2px(50));

			resetView();
		};
	};

	/**
	 * Moves the first item to the end and rebinds rows 0 to 3. Each scroll restarts at y 0, so the
	 * top row now shows the item just scrolled into view: [A,B,C,D,E] becomes [B,C,D,E,A], and the
	 * next scroll runs from B to C.
	 */
	private void resetView() {
		BeanVo data = articleList.get(0);
		articleList.remove(0);
		articleList.add(data);

		for (int i = 0; i < 4; i++) {
			addContentView(i);
		}
	}

	public void cancelAuto() {
		mHandler.removeMessages(0);
	}

	private void addContentView(int i) {
		ViewHolder mHolder;
		// Reuses the existing child at index i with its ViewHolder tag; only missing rows are
		// inflated, then added at full width and 50 dp high.
		if (i >= getChildCount()) {
			mHolder = new ViewHolder();
			View v = View.inflate(getContext(), R.layout.myhead, null);
			mHolder.nameTv = (TextView) v.findViewById(R.id.tv);
			v.setTag(mHolder);
			addView(v, LayoutParams.FILL_PARENT, Utils.dip2px(50));
		} else {
			View v = getChildAt(i);
			mHolder = (ViewHolder) v.getTag();
		}
		final BeanVo data = articleList.get(i);
		mHolder.nameTv.setText(data.getName());
		// Rebinding replaces the listener, so a click reports the item currently shown in that
		// row, passing a null view.
		mHolder.nameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (click != null)
					click.onAdapterClick(null, data);
			}
		});
	}

	private class ViewHolder {
		TextView nameTv;
	}

	public void smoothScrollBy(int dx, int dy) {
		// Each scroll starts from y 0 and moves dy over DURING_TIME (2000 ms), which matches the
		// message interval.
		mScroller.startScroll(mScroller.getFinalX(), 0, dx, dy, DURING_TIME);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the Scroller is still animating, this applies its current offset and asks for
		// another frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

}
