package com.zenrolia.android.worker.graphview;

/**
 * Picks a color per data point; get returns that point's color as an int.
 */
public interface ValueDependentColor {
	/**
	 * get the specific color to grapview data
	 * @param data data
	 * @return color
	 */
	public int get(GraphViewDataInterface data);
}
