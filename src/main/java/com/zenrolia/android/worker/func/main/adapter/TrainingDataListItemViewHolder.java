/*
 * Plain holder that pairs a row's title and description TextViews through getters and setters,
 * with no logic of its own.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.widget.TextView;

/**
 * Row views of TrainingDataListViewAdapter: the question title and its answer.
 */
public class TrainingDataListItemViewHolder {
	private TextView titleView;
	private TextView descriptionView;

	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public TextView getDescriptionView() {
		return descriptionView;
	}

	public void setDescriptionView(TextView descriptionView) {
		this.descriptionView = descriptionView;
	}
}
