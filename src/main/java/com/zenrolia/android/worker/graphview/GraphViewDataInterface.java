package com.zenrolia.android.worker.graphview;

/**
 * Interface of the Data-Points. Can be used for custom Data-Points
 */
public interface GraphViewDataInterface {
	/**
	 * X and Y of one plotted point, both as double.
	 */
	public double getX();
	public double getY();
}
