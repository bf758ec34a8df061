package com.zenrolia.android.worker.inf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing a score out of 100: a gray ring with a green arc drawn clockwise from 3 o'clock
 * (the caller rotates the view to start at the top).
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	/** Values outside 0..100 are clamped. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		paint.setStrokeWidth(stroke);
		oval.set(0, 0, size - stroke, size - stroke);
		oval.offset((getWidth() - oval.width()) / 2, (getHeight() - oval.height()) / 2);
		paint.setColor(0xFFDDDDDD);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFF12B37D);
		canvas.drawArc(oval, 0, 360f * progress / MAX, false, paint);
	}
}
