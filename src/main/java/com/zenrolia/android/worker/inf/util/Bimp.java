package com.zenrolia.android.worker.inf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.zenrolia.android.worker.inf.data.ImageBucket;
import com.zenrolia.android.worker.inf.data.ImagePic;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared state of the photo pick-and-upload screens, and the decode/encode helpers they use.
 */
public class Bimp {
	private static final int MAX_SIDE = 1000;

	public static int max = 0;
	public static int selectTotal = 0;
	/** Paths of the pictures picked in the album grid. */
	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** Decoded picks ready for upload: path, bitmap and file name. */
	public static List<ImageBucket> bmpkeys = new ArrayList<ImageBucket>();
	public static Map<String, Bitmap> bmpmap = new HashMap<String, Bitmap>();
	public static Map<String, Bitmap> pcbmap = new HashMap<String, Bitmap>();
	/** Picked path per pay-card / upload slot key ("1", "2", "3", "4"). */
	public static Map<String, String> pcmap = new HashMap<String, String>();
	public static Map<String, List<ImagePic>> picmap = new HashMap<String, List<ImagePic>>();
	public static List<ImagePic> picsa = new ArrayList<ImagePic>();
	public static List<ImagePic> picsb = new ArrayList<ImagePic>();

	public static Bitmap revitionImageSize(String path) throws IOException {
		return revitionImageSize(path, MAX_SIDE);
	}

	/** Decodes the file scaled down by powers of two until no side exceeds maxSide (0: default). */
	public static Bitmap revitionImageSize(String path, int maxSide) throws IOException {
		int limit = maxSide > 0 ? maxSide : MAX_SIDE;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		int scale = 1;
		while (options.outWidth / scale > limit || options.outHeight / scale > limit) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		Bitmap bitmap = decode(path, options);
		if (bitmap == null) {
			throw new IOException("not an image: " + path);
		}
		return bitmap;
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** JPEG-compresses the bitmap and returns it as Base64 text for upload. */
	public static String Bitmap2StrByBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
