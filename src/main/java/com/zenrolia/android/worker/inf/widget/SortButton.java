/*
 * Button that carries a Sort: each click cycles the sort direction in place, relabels the button
 * from the updated Sort, and then hands the click to the caller's listener.
 */
package com.zenrolia.android.worker.inf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenrolia.android.worker.inf.data.Sort;

public class SortButton extends CarringButton<Sort> {
	

	public SortButton(Context context) {
		super(context);
	}
	
	public SortButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SortButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setOnClickListener(final OnClickListener l) {
		// The caller's listener is wrapped, so the flip and the new label always happen before it
		// runs and it sees the updated Sort.
		super.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SortButton.this.flipData();
				SortButton.this.setText(SortButton.this.getData().getShowName());
				l.onClick(v);
			}
		});
	}
	
	/**
	 * Cycles the status on the carried Sort itself: 0 becomes 1, 1 becomes 2, and 2 becomes 1.
	 * After the first click it alternates between 1 and 2 and never returns to 0; any other value
	 * is left unchanged.
	 */
	private void flipData() {
		Sort sort = this.getData();
		int sortStatus = sort.getSortStatus();
		if (sortStatus == 0) {//不排序
			sort.setSortStatus(1);//升序  
		} else if (sortStatus == 2){//降序
			sort.setSortStatus(1);//升序  
		} else if (1 == sortStatus) {//升序排序
			sort.setSortStatus(2);//降序
		}
	}

}
