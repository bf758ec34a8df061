package com.zenrolia.android.worker;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The device's camera album (a JPEG in DCIM/Camera listed by a media store) and picking a photo from it. */
final class Album {
	private Album() {
	}

	/** Writes the photo into DCIM/Camera and lists it in a fresh media store. */
	static void cameraPhoto(String name) throws IOException {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		File photo = new File(dir, name);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, photo.getPath());
		row.put(MediaStore.Images.Media.BUCKET_ID, "camera");
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		// as after a login, the app scans the albums again (an earlier test's scan is kept in a static)
		com.zenrolia.android.worker.inf.app.Constants.PHOTOGALLERYFLAG = true;
	}

	/** The device's media store: the image rows inserted into it. */
	public static class MediaStoreProvider extends ContentProvider {
		private final List<ContentValues> images = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(columns);
			for (ContentValues image : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? images : new ArrayList<ContentValues>()) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					row[i] = image.get(columns[i]);
				}
				rows.addRow(row);
			}
			return rows;
		}

		@Override
		public Uri insert(Uri uri, ContentValues image) {
			image.put(MediaStore.Images.Media._ID, images.size() + 1);
			images.add(image);
			return ContentUris.withAppendedId(uri, images.size());
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** Taps the list row that shows the text. */
	static void tapRow(Activity screen, String text) {
		assertTrue(Screens.until(() -> Screens.texts(screen).contains(text)));
		assertTrue(tapRow(screen.getWindow().getDecorView(), text));
	}

	private static boolean tapRow(View view, String text) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				if (Screens.texts(list.getChildAt(i)).contains(text)) {
					int position = list.getPositionForView(list.getChildAt(i));
					return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tapRow(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** In the photo grid: taps the photo, then done. */
	static void choosePhoto(Activity grid) {
		GridView photos = grid.findViewById(R.id.gridview);
		photos.getAdapter().getView(0, null, photos).performClick();
		grid.findViewById(R.id.image_grid_done).performClick();
	}

	/** In the chooser: the album, its camera folder, the photo; returns the photo grid. */
	static Activity pickFromAlbum(Activity chooser) {
		chooser.findViewById(R.id.btn_pick_photo).performClick();
		Activity albums = Screens.next(chooser);
		tapRow(albums, "Camera");
		Activity grid = Screens.next(albums);
		choosePhoto(grid);
		return grid;
	}
}
