package com.zenrolia.android.worker.graphview;

/**
 * formats labels of an axis
 */
public interface CustomLabelFormatter {

	/**
	 * isValueX tells an X-axis value from a Y-axis one; the method returns the label text for it.
	 */
	String formatLabel(double value, boolean isValueX);
}
