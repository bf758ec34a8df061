package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Spinner;
import com.zenrolia.android.worker.func.main.HourlyUploadActivity;
import com.zenrolia.android.worker.func.main.ParkingCarRuleAcitivity;
import com.zenrolia.android.worker.func.main.ParkingCardAcitivity;
import com.zenrolia.android.worker.func.main.ParkingCardDetailsAcitivity;
import com.zenrolia.android.worker.func.main.ReportActivity;
import com.zenrolia.android.worker.func.main.TemporaryHourlyOrdersActivity;
import com.zenrolia.android.worker.func.main.UploadDocumentInformationActivity;
import com.zenrolia.android.worker.func.main.UploadPicSuccessAcitivity;
import com.zenrolia.android.worker.func.main.UploadSuccessAcitivity;
import com.zenrolia.android.worker.func.main.UploadedActivity;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.Bimp;
import com.zenrolia.android.worker.inf.widget.SpaceImageDetailActivity;
import com.zenrolia.android.worker.stub.StubServer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J24 to J27: photo proof for an hourly order, certificates, parking-card photos, a store report. */
@RunWith(RobolectricTestRunner.class)
public class UploadsTest {
	/** Taken at 12:00 on 1 May 2025 at 116.45/39.92, named as the app's camera screen names its photos. */
	private static final String PHOTO = "20250501_120000_116.45_39.92_1.jpg";

	/** A fresh process (no photos picked yet, lists at their first page) whose camera album holds the photo. */
	@Before
	public void cameraPhoto() throws IOException {
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.bmpkeys.clear();
		Bimp.picmap.clear();
		Bimp.picsa.clear();
		Bimp.picsb.clear();
		Bimp.max = 0;
		About_CurrentPage.notification_list_currentPage = 0;
		About_CurrentPage.uploaded = 0;
		About_CurrentPage.tupianjiluriqi_currentPage = 0;
		About_CurrentPage.tupianjilu_currentPage = 0;
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		File photo = new File(dir, PHOTO);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, photo.getPath());
		row.put(MediaStore.Images.Media.BUCKET_ID, "camera");
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Screens.signIn();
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
	private static void tapRow(Activity screen, String text) {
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
	private static void choosePhoto(Activity grid) {
		GridView photos = grid.findViewById(R.id.gridview);
		photos.getAdapter().getView(0, null, photos).performClick();
		grid.findViewById(R.id.image_grid_done).performClick();
	}

	/** In the chooser: the album, its camera folder, the photo; returns the photo grid. */
	private static Activity pickFromAlbum(Activity chooser) {
		chooser.findViewById(R.id.btn_pick_photo).performClick();
		Activity albums = Screens.next(chooser);
		tapRow(albums, "Camera");
		Activity grid = Screens.next(albums);
		choosePhoto(grid);
		return grid;
	}

	private static List<Map<String, Object>> uploads(String type) {
		List<Map<String, Object>> rows = StubServer.table("uploads");
		rows.removeIf(r -> !type.equals(String.valueOf(r.get("LEIXING"))));
		return rows;
	}

	@Test
	public void anHourlyOrderGetsItsBeforeAndAfterPhotos() {
		Activity orders = Screens.open(TemporaryHourlyOrdersActivity.class, new Intent());
		tapRow(orders, "XS250501001");
		orders.findViewById(R.id.done).performClick();
		Activity upload = Screens.next(orders);
		assertTrue(upload instanceof HourlyUploadActivity);
		upload.findViewById(R.id.done).performClick();
		assertEquals("请上传打扫前照片", Screens.text(upload, R.id.toast_error));
		upload.findViewById(R.id.beforeImg).performClick();
		pickFromAlbum(Screens.next(upload));
		upload.findViewById(R.id.afterImg).performClick();
		pickFromAlbum(Screens.next(upload));
		int before = uploads("9").size();
		upload.findViewById(R.id.done).performClick();
		Activity done = Screens.next(upload);
		assertTrue(done instanceof UploadPicSuccessAcitivity);
		assertEquals("成功上传，请等待审核。", Screens.text(done, R.id.tv1));
		assertEquals(before + 1, uploads("9").size());
		Map<String, Object> link = StubServer.table("orderphotos").get(StubServer.table("orderphotos").size() - 1);
		assertEquals("XS250501001", link.get("DINGDAN_ID"));
		orders.findViewById(R.id.upload).performClick();
		Activity uploaded = Screens.next(orders);
		assertTrue(uploaded instanceof UploadedActivity);
		assertTrue(Screens.until(() -> Screens.texts(uploaded).contains("未审批")));
		uploaded.findViewById(R.id.iv).performClick();
		Activity photo = Screens.next(uploaded);
		assertTrue(photo instanceof SpaceImageDetailActivity);
		assertTrue(photo.getIntent().getStringExtra("images").matches("https://.*/ImageHandler/HandlerImage.ashx\\?PhotoID=\\d+"));
	}

	@Test
	public void aCertificatePhotoIsUploadedAsItsType() {
		Activity types = Screens.open(UploadDocumentInformationActivity.class, new Intent());
		assertTrue(Screens.until(() -> Screens.texts(types).contains("健康证")));
		assertTrue(!Screens.texts(types).contains("打扫前照片"));
		types.findViewById(R.id.upload).performClick();
		assertEquals("请选择类型!", ShadowToast.getTextOfLatestToast());
		tapRow(types, "健康证");
		types.findViewById(R.id.upload).performClick();
		Activity preview = Screens.next(pickFromAlbum(Screens.next(types)));
		int before = uploads("2").size();
		assertTrue(Screens.until(() -> ((GridView) preview.findViewById(R.id.noScrollgridview)).getAdapter().getCount() == 1));
		preview.findViewById(R.id.select_upload).performClick();
		assertTrue(Screens.next(preview) instanceof UploadSuccessAcitivity);
		assertEquals(before + 1, uploads("2").size());
		assertTrue(String.valueOf(uploads("2").get(before).get("TUPIANBASE64")).length() > 100);
	}

	@Test
	public void parkingCardPhotosAreListedByDayAndUploaded() {
		Activity parking = Screens.open(ParkingCardAcitivity.class, new Intent());
		tapRow(parking, "2026-12-01");
		Activity day = Screens.next(parking);
		assertTrue(day instanceof ParkingCardDetailsAcitivity);
		assertTrue(Screens.until(() -> Screens.texts(day).contains("京A12345")));
		parking.findViewById(R.id.parking_card_note).performClick();
		assertTrue(Screens.next(parking) instanceof ParkingCarRuleAcitivity);
		parking.findViewById(R.id.parking_card_btn).performClick();
		Activity grid = Screens.next(parking);
		choosePhoto(grid);
		Activity preview = Screens.next(grid);
		assertTrue(Screens.until(() -> ((GridView) preview.findViewById(R.id.noScrollgridview)).getAdapter().getCount() == 1));
		int before = uploads("1").size();
		preview.findViewById(R.id.select_upload).performClick();
		assertTrue(Screens.next(preview) instanceof UploadSuccessAcitivity);
		assertEquals(before + 1, uploads("1").size());
	}

	@Test
	public void aStoreIsReportedWithAPhoto() {
		ReportActivity report = Screens.open(ReportActivity.class, new Intent());
		Spinner stores = report.findViewById(R.id.re_store);
		Spinner types = report.findViewById(R.id.re_type);
		assertTrue(Screens.until(() -> stores.getCount() > 0 && types.getCount() > 0));
		for (int i = 0; i < stores.getCount(); i++) {
			if ("朝阳门店".equals(stores.getItemAtPosition(i))) {
				stores.setSelection(i);
			}
		}
		types.setSelection(0);
		Screens.type(report, R.id.re_description, "卫生间很脏，地面有积水，厨房没人打扫");
		report.findViewById(R.id.report_done).performClick();
		assertEquals("请先上传图片！", Screens.text(report, R.id.toast_error));
		report.findViewById(R.id.re_upload).performClick();
		Activity grid = Screens.next(report);
		choosePhoto(grid);
		assertTrue(Screens.until(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast())));
		Screens.type(report, R.id.re_description, "太脏了");
		report.findViewById(R.id.report_done).performClick();
		assertEquals("请输入至少10个字的描述！", Screens.text(report, R.id.toast_error));
		Screens.type(report, R.id.re_description, "卫生间很脏，地面有积水，厨房没人打扫");
		report.findViewById(R.id.report_done).performClick();
		assertTrue(Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		List<Map<String, Object>> reports = StubServer.table("reports");
		Map<String, Object> mine = reports.get(reports.size() - 1);
		assertEquals("9101", mine.get("FENGONGSI_ID"));
		assertEquals(String.valueOf(uploads("2").get(uploads("2").size() - 1).get("ID")), mine.get("TUPIAN_ID_SET"));
	}
}
