package com.zenrolia.android.worker.inf.data;

/**
 * A picture picked for an upload slot.
 */
public class ImagePic {
	private final String imagePath;
	private final String thumbnailPath;

	public ImagePic(String imagePath, String thumbnailPath) {
		this.imagePath = imagePath;
		this.thumbnailPath = thumbnailPath;
	}

	public String getImagePath() {
		return imagePath;
	}
}
