/*
 * One shared instance, given a ContentResolver by init, caches the device pictures in three maps
 * that build fills together: thumbnail paths by image id, albums in found order, and albums by
 * bucket id. getImagesBucketList rescans on demand and returns the albums in the order of their
 * newest picture. init must run before the first scan, because build queries through the stored
 * resolver.
 */
package com.zenrolia.android.worker.inf.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zenrolia.android.worker.inf.data.ImageBucket;
import com.zenrolia.android.worker.inf.data.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the device's pictures from the MediaStore and groups them into albums (buckets).
 */
public class AlbumHelper {
	private static AlbumHelper instance;

	private ContentResolver cr;
	/** Image id to thumbnail path. */
	public HashMap<String, String> thumbnailList = new HashMap<String, String>();
	/** Albums in the order found (newest picture first): "bucketId" and "bucketName". */
	public List<HashMap<String, String>> albumList = new ArrayList<HashMap<String, String>>();
	/** Bucket id to album. */
	public HashMap<String, ImageBucket> bucketList = new HashMap<String, ImageBucket>();

	/**
	 * Creates the single instance lazily; synchronized so concurrent first calls share one
	 * instance.
	 */
	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/** Albums from the last scan; scans again when refresh is set or nothing was found yet. */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// A device with no pictures keeps albumList empty, so in that case every call scans again.
		if (refresh || albumList.isEmpty()) {
			build();
		}
		List<ImageBucket> list = new ArrayList<ImageBucket>();
		// Walks albumList rather than bucketList, because a HashMap keeps no order.
		for (HashMap<String, String> album : albumList) {
			list.add(bucketList.get(album.get("bucketId")));
		}
		return list;
	}

	private void build() {
		// All three maps are cleared first so a rescan does not add to old results.
		thumbnailList.clear();
		albumList.clear();
		bucketList.clear();
		Cursor thumbs = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		// A null thumbnail cursor leaves the map empty, and every picture then gets a null
		// thumbnail path.
		if (thumbs != null) {
			while (thumbs.moveToNext()) {
				thumbnailList.put(thumbs.getString(0), thumbs.getString(1));
			}
			thumbs.close();
		}
		Cursor images = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// With a null image cursor, the method returns with all three maps empty.
		if (images == null) {
			return;
		}
		while (images.moveToNext()) {
			String path = images.getString(1);
			String bucketId = images.getString(2);
			ImageBucket bucket = bucketList.get(bucketId);
			// Because the sort is newest first, the first picture of a bucket is its newest one
			// and becomes the album's cover path.
			if (bucket == null) {
				bucket = new ImageBucket(path, null, images.getString(3));
				bucketList.put(bucketId, bucket);
				HashMap<String, String> album = new HashMap<String, String>();
				album.put("bucketId", bucketId);
				album.put("bucketName", images.getString(3));
				albumList.add(album);
			}
			// Looks up the thumbnail by image id; it is null when the MediaStore has none for that
			// picture.
			bucket.imageList.add(new ImageItem(path, thumbnailList.get(images.getString(0))));
		}
		images.close();
	}
}
