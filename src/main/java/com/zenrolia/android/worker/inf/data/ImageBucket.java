package com.zenrolia.android.worker.inf.data;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A picked picture (path, decoded bitmap, file name) or an album (cover path, album name and its
 * pictures).
 */
public class ImageBucket implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String path;
	private final transient Bitmap bitmap;
	private final String bucketName;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();

	public ImageBucket(String path, Bitmap bitmap, String bucketName) {
		this.path = path;
		this.bitmap = bitmap;
		this.bucketName = bucketName;
	}

	public String getPath() {
		return path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getBucketName() {
		return bucketName;
	}

	public List<ImageItem> getImageList() {
		return imageList;
	}
}
