/*
 * Bean for one banner entry with plain accessors; every field stays null until set.
 */
package com.zenrolia.android.worker.inf.data;

/**
 * A home banner: title, page link and image URL.
 */
public class CnnManagerImg {
	private String title;
	private String link;
	/**
	 * The field and its accessors keep the underscore in their names.
	 */
	private String src_android;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSrc_android() {
		return src_android;
	}

	public void setSrc_android(String src_android) {
		this.src_android = src_android;
	}
}
