package com.zenrolia.android.worker.inf.widget;

/**
 * One label shown by TagListView.
 */
public class Tag {

	private int id;
	private String title;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
