package com.zenrolia.android.worker.func.main.uploadpic;

import android.os.Environment;

import java.io.File;

/**
 * Album folder inside the public Pictures folder (API 8 and above).
 */
public class FroyoAlbumDirFactory extends AlbumStorageDirFactory {
	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
