/*
 * Holds a Spinner field; the private constructor blocks instantiation from other classes.
 */
package com.zenrolia.android.worker.inf.util;

import android.widget.Spinner;

public class SpinnerBuilder {
	
	private Spinner spinner;
	
	private SpinnerBuilder(){
		
	}
	
}
