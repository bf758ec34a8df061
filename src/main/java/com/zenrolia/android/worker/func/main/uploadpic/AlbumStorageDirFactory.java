package com.zenrolia.android.worker.func.main.uploadpic;

import java.io.File;

/**
 * Where the camera pictures of an album go; the subclass is chosen by platform level.
 */
public abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
