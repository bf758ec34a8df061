package com.zenrolia.android.worker.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's spinner calls the selection listener on every setSelection; Android calls it only when the selection
 * changes, on the next layout. Screens that reselect inside their listener (FillInfoActivity, ReportActivity, ...)
 * would otherwise recurse without end. This shadow keeps Android's behaviour.
 */
@Implements(AbsSpinner.class)
public class ShadowAbsSpinnerSelection extends ShadowAbsSpinner {
	@RealObject
	private AbsSpinner spinner;

	@Implementation
	@Override
	protected void setSelection(int position) {
		reflector(AbsSpinnerReflector.class, spinner).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface AbsSpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}
