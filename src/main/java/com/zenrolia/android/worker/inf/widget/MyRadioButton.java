package com.zenrolia.android.worker.inf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Answer option that can show a mark at its right end: a green tick on the right answer, a red
 * cross on a wrong choice.
 */
public class MyRadioButton extends RadioButton {

	private static final int INPUT_RIGHT = 3;
	private static final int INPUT_WRONG = 4;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int input;

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.RIGHT);
	}

	/** 3 marks the right answer, 4 a wrong choice; any other value (2) removes the mark. */
	public void setInput(int input) {
		this.input = input;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (input == INPUT_RIGHT || input == INPUT_WRONG) {
			paint.setColor(input == INPUT_RIGHT ? 0xFF12B37D : Color.RED);
			paint.setTextSize(getTextSize() * 1.5f);
			float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(input == INPUT_RIGHT ? "✓" : "✗", getWidth() - getPaddingRight(), baseline, paint);
		}
	}
}
