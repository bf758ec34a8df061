package com.zenrolia.android.worker.func.main.uploadpic;

import android.os.Environment;

import java.io.File;

/**
 * Album folder under the storage root's dcim folder (before API 8).
 */
public class BaseAlbumDirFactory extends AlbumStorageDirFactory {
	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory() + "/dcim/" + albumName);
	}
}
