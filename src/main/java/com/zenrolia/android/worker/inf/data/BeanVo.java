package com.zenrolia.android.worker.inf.data;

/**
 * A line of the scrolling notice list (ScrollTopView).
 */
public class BeanVo {
	private final String name;

	public BeanVo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
