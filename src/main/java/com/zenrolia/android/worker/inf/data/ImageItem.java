package com.zenrolia.android.worker.inf.data;

import java.io.Serializable;

/**
 * A picture of an album: its file, its thumbnail file (null when the MediaStore has none) and
 * whether it is picked in the grid.
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected;

	public ImageItem(String imagePath, String thumbnailPath) {
		this.imagePath = imagePath;
		this.thumbnailPath = thumbnailPath;
	}
}
