/*
 * Holds one user entry's display data: a number, a name, an image given as a string, a resource ID
 * or a Drawable, an attached string, and the Activity it belongs to. It has only getters, setters
 * and four constructors, and each constructor fills a different subset of fields. Fields that a
 * constructor skips keep null, or 0 for imageID, until a setter fills them.
 */
package com.zenrolia.android.worker.inf.data;

import android.app.Activity;
import android.graphics.drawable.Drawable;

public class UserPaging {
	private String number;
	private String name;
	private String imageStr;
	private String attached;
	public String getAttached() {
		return attached;
	}

	public void setAttached(String attached) {
		this.attached = attached;
	}

	public String getImageStr() {
		return imageStr;
	}

	public void setImageStr(String imageStr) {
		this.imageStr = imageStr;
	}

	private Drawable image;
	private int imageID;
	private Activity activity;

	public Drawable getImage() {
		return image;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}

	private String imageName;

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * Leaves every field null and imageID at 0, so callers fill the object through the setters.
	 */
	public UserPaging() {
	}

	public UserPaging(String number, String name, String imageStr, int imageID,
			Activity activity, String attached) {
		this.number = number;
		this.name = name;
		this.imageID = imageID;
		this.activity = activity;
		this.imageStr = imageStr;
		this.attached = attached;
	}

	/**
	 * Same as the six-argument constructor, except that attached stays null.
	 */
	public UserPaging(String number, String name, String imageStr, int imageID,
			Activity activity) {
		this.number = number;
		this.name = name;
		this.imageID = imageID;
		this.activity = activity;
		this.imageStr = imageStr;
	}

	/**
	 * Takes a Drawable instead of a resource ID, so imageID stays 0 and attached stays null.
	 */
	public UserPaging(String number, String name, String imageStr,
			Drawable image, Activity activity) {
		this.number = number;
		this.name = name;
		this.image = image;
		this.activity = activity;
		this.imageStr = imageStr;
	}

	/**
	 * Takes both a resource ID and a Drawable but no image string, so imageStr and attached stay
	 * null.
	 */
	public UserPaging(String number, String name, int imageID,
			Drawable image, Activity activity) {
		this.number = number;
		this.name = name;
		this.image = image;
		this.activity = activity;
		this.imageID = imageID;
	}
}
