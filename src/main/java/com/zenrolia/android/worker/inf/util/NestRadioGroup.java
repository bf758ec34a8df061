package com.zenrolia.android.worker.inf.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose RadioButtons may sit at any depth inside it: checking one unchecks the others.
 */
public class NestRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {

		void onCheckedChanged(NestRadioGroup group, int checkedId);
	}

	private int checkedId = View.NO_ID;
	/** Set while this group changes a button itself, so the change is not taken as a tap. */
	private boolean changing;
	private OnCheckedChangeListener listener;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (!changing && isChecked) {
				check(button.getId());
			}
		}
	};

	public NestRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bind(this);
	}

	private void bind(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				if (button.getId() == View.NO_ID) {
					button.setId(View.generateViewId());
				}
				button.setOnCheckedChangeListener(childListener);
				if (button.isChecked()) {
					check(button.getId());
				}
			} else if (child instanceof ViewGroup) {
				bind((ViewGroup) child);
			}
		}
	}

	/** Checks the button with this id (View.NO_ID clears the check) and tells the listener. */
	public void check(int id) {
		if (id != View.NO_ID && id == checkedId) {
			return;
		}
		setChecked(checkedId, false);
		setChecked(id, true);
		checkedId = id;
		if (listener != null) {
			listener.onCheckedChanged(this, id);
		}
	}

	public int getCheckedRadioButtonId() {
		return checkedId;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	private void setChecked(int id, boolean checked) {
		View view = id == View.NO_ID ? null : findViewById(id);
		if (view instanceof RadioButton) {
			changing = true;
			((RadioButton) view).setChecked(checked);
			changing = false;
		}
	}
}
