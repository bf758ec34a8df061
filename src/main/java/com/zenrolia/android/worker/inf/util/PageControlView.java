/*
 * Draws page-indicator dots for a ScrollLayoutPaging. bindScrollViewGroup records the child count,
 * draws once for the current screen, and installs a listener that redraws on every screen change.
 * Dots are shown in groups of six. An extra dot is added before the group when earlier pages
 * exist, and after it when later pages exist.
 */
package com.zenrolia.android.worker.inf.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrolia.android.worker.R;

public class PageControlView extends LinearLayout {

	private Context context;

	public static final String TAG = "PageControlView";

	public PageControlView(Context context) {
		super(context);
		init(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	/**
	 * Number of pages, taken once at binding; children added later are not counted until
	 * bindScrollViewGroup runs again.
	 */
	private int count;

	public void bindScrollViewGroup(ScrollLayoutPaging scrollViewGroup) {
		this.count = scrollViewGroup.getChildCount();
		LogUtil.e(TAG, "count========================"+ count);
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup
				.setOnScreenChangeListener(new ScrollLayoutPaging.OnScreenChangeListener() {
					@Override
					public void onScreenChange(int currentIndex) {
						LogUtil.e(TAG, "currentIndex=================="
								+ currentIndex);
						generatePageControl(currentIndex);
					}
				});

	}

	private void generatePageControl(int currentIndex) {
		removeAllViews();
		// Example with 9 pages and currentIndex 6: pageNo is 7 and 7 % 6 is 1, so currentNum is 6
		// and the group covers pages 7 to 12. A leading dot is added because 7 > 6. The loop stops
		// after pages 7, 8 and 9, with page 7 green. No trailing dot appears because 9 is not
		// above 12. With pageNo 6 the modulo is 0, so currentNum is 0 and the group is pages 1 to
		// 6.
		int pageNum = 6;
		int pageNo = currentIndex + 1; // 0,1,2 ----> 1,2,3
		int pageSum = count;

		// With zero or one page, the view is left empty.
		if (pageSum > 1) {
			// 每组最多显示pageNum个圆点,currentNum为当前组第一页之前的页数

			int currentNum = (pageNo % pageNum == 0) ? (pageNo / pageNum - 1)
					* pageNum : (pageNo / pageNum) * pageNum;
			currentNum = currentNum < 0 ? 0 : currentNum;

			if (pageNo > pageNum) {
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						15, 15);
				lp.setMargins(15, 0, 15, 0);
				imageView.setLayoutParams(lp);
				imageView.setImageResource(R.drawable.user_green_dot);
				addView(imageView);
			}

			for (int i = 0; i < pageNum; i++) {
				if ((currentNum + i + 1) > pageSum) {
					break;
				}

				if (pageSum < 2) {
					break;
				}

				ImageView imageView = new ImageView(context);
				if ((currentNum + i + 1) == pageNo) {
					imageView.setImageResource(R.drawable.user_green_dot);
				} else {
					imageView.setImageResource(R.drawable.user_gray_dot);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						15, 15);
				lp.setMargins(15, 0, 15, 0);
				imageView.setLayoutParams(lp);
				addView(imageView);
			}

			if (pageSum > (currentNum + pageNum)) {
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.user_gray_dot);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						15, 15);
				lp.setMargins(15, 0, 15, 0);
				imageView.setLayoutParams(lp);
				addView(imageView);
			}
		}
	}

}
