package com.zenrolia.android.worker.inf.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tags as outlined labels laid out left to right, wrapping onto new rows.
 */
public class TagListView extends ViewGroup {

	private static final int COLOR = 0xFF12B37D;

	private final int spacing;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setTags(List<Tag> tags) {
		removeAllViews();
		for (Tag tag : tags) {
			TextView view = new TextView(getContext());
			view.setText(tag.getTitle());
			view.setTextColor(COLOR);
			view.setPadding(spacing, spacing / 2, spacing, spacing / 2);
			GradientDrawable background = new GradientDrawable();
			background.setCornerRadius(spacing);
			background.setStroke(Math.max(1, spacing / 8), COLOR);
			view.setBackground(background);
			addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = flow(width, false) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l, true);
	}

	/** Walks the children in rows that fit the width, placing them if asked; returns the rows' height. */
	private int flow(int width, boolean place) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			if (place) {
				child.layout(x, getPaddingTop() + y, x + w, getPaddingTop() + y + h);
			}
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight;
	}
}
