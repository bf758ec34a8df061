/*
 * Covers photo uploads: before and after photos for an hourly order, certificate photos,
 * parking-card photos, and a store report that carries a photo. Before each test, cameraPhoto
 * resets the static photo-picking state and list pages, puts PHOTO in the camera album through
 * Album, and signs in. Each test picks the photo through Album's helpers, submits, and checks the
 * new row in StubServer's uploads table by its LEIXING type: 9 for the hourly order, 2 for
 * certificates and the report photo, 1 for parking cards.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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
import java.io.IOException;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		// Bimp's picked-photo lists, caches and counter are static, so they keep whatever an
		// earlier test left while the class stays loaded; they are emptied so each test starts
		// with no photos picked.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.bmpkeys.clear();
		Bimp.picmap.clear();
		Bimp.picsa.clear();
		Bimp.picsb.clear();
		Bimp.max = 0;
		// The list page counters are static as well and go back to 0, so each list loads from its
		// first page.
		About_CurrentPage.notification_list_currentPage = 0;
		About_CurrentPage.uploaded = 0;
		About_CurrentPage.tupianjiluriqi_currentPage = 0;
		About_CurrentPage.tupianjilu_currentPage = 0;
		Album.cameraPhoto(PHOTO);
		Screens.signIn();
	}

	private static List<Map<String, Object>> uploads(String type) {
		List<Map<String, Object>> rows = StubServer.table("uploads");
		// LEIXING goes through String.valueOf, so a type stored as a number or as text both match
		// "9". The list returned is the one from StubServer.table with the other types removed.
		rows.removeIf(r -> !type.equals(String.valueOf(r.get("LEIXING"))));
		return rows;
	}

	@Test
	public void anHourlyOrderGetsItsBeforeAndAfterPhotos() {
		Activity orders = Screens.open(TemporaryHourlyOrdersActivity.class, new Intent());
		Album.tapRow(orders, "XS250501001");
		orders.findViewById(R.id.done).performClick();
		Activity upload = Screens.next(orders);
		assertTrue(upload instanceof HourlyUploadActivity);
		upload.findViewById(R.id.done).performClick();
		// Done with no photos stops at the first missing one, the before photo.
		assertEquals("请上传打扫前照片", Screens.text(upload, R.id.toast_error));
		upload.findViewById(R.id.beforeImg).performClick();
		Album.pickFromAlbum(Screens.next(upload));
		upload.findViewById(R.id.afterImg).performClick();
		Album.pickFromAlbum(Screens.next(upload));
		// Counts type-9 uploads before the submit, so the check below requires exactly one more.
		int before = uploads("9").size();
		upload.findViewById(R.id.done).performClick();
		Activity done = Screens.next(upload);
		assertTrue(done instanceof UploadPicSuccessAcitivity);
		assertEquals("成功上传，请等待审核。", Screens.text(done, R.id.tv1));
		assertEquals(before + 1, uploads("9").size());
		// The newest orderphotos row links the upload to the order tapped above.
		Map<String, Object> link = StubServer.table("orderphotos").get(StubServer.table("orderphotos").size() - 1);
		assertEquals("XS250501001", link.get("DINGDAN_ID"));
		orders.findViewById(R.id.upload).performClick();
		Activity uploaded = Screens.next(orders);
		assertTrue(uploaded instanceof UploadedActivity);
		assertTrue(Screens.until(() -> Screens.texts(uploaded).contains("未审批")));
		uploaded.findViewById(R.id.iv).performClick();
		Activity photo = Screens.next(uploaded);
		assertTrue(photo instanceof SpaceImageDetailActivity);
		// The image detail screen gets a URL that ends in a numeric PhotoID, not the local file.
		assertTrue(photo.getIntent().getStringExtra("images").matches("https://.*/ImageHandler/HandlerImage.ashx\\?PhotoID=\\d+"));
	}

	@Test
	public void aCertificatePhotoIsUploadedAsItsType() {
		Activity types = Screens.open(UploadDocumentInformationActivity.class, new Intent());
		assertTrue(Screens.until(() -> Screens.texts(types).contains("健康证")));
		// Only certificate types are offered: the hourly order's before-photo type must not appear
		// in this list.
		assertTrue(!Screens.texts(types).contains("打扫前照片"));
		types.findViewById(R.id.upload).performClick();
		assertEquals("请选择类型!", ShadowToast.getTextOfLatestToast());
		Album.tapRow(types, "健康证");
		types.findViewById(R.id.upload).performClick();
		// The upload tap opens the album, and picking a photo there leads on to the preview
		// screen.
		Activity preview = Screens.next(Album.pickFromAlbum(Screens.next(types)));
		int before = uploads("2").size();
		// One thumbnail in the preview grid means exactly the one photo was picked.
		assertTrue(Screens.until(() -> ((GridView) preview.findViewById(R.id.noScrollgridview)).getAdapter().getCount() == 1));
		preview.findViewById(R.id.select_upload).performClick();
		assertTrue(Screens.next(preview) instanceof UploadSuccessAcitivity);
		assertEquals(before + 1, uploads("2").size());
		// The new row sits at index before, after the rows that were there; its base64 image must
		// be longer than 100 characters.
		assertTrue(String.valueOf(uploads("2").get(before).get("TUPIANBASE64")).length() > 100);
	}

	@Test
	public void parkingCardPhotosAreListedByDayAndUploaded() {
		Activity parking = Screens.open(ParkingCardAcitivity.class, new Intent());
		Album.tapRow(parking, "2026-12-01");
		Activity day = Screens.next(parking);
		assertTrue(day instanceof ParkingCardDetailsAcitivity);
		assertTrue(Screens.until(() -> Screens.texts(day).contains("京A12345")));
		parking.findViewById(R.id.parking_card_note).performClick();
		assertTrue(Screens.next(parking) instanceof ParkingCarRuleAcitivity);
		parking.findViewById(R.id.parking_card_btn).performClick();
		Activity grid = Screens.next(parking);
		Album.choosePhoto(grid);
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
		// There is no break, so if several stores are named 朝阳门店 the last one stays selected.
		for (int i = 0; i < stores.getCount(); i++) {
			if ("朝阳门店".equals(stores.getItemAtPosition(i))) {
				stores.setSelection(i);
			}
		}
		types.setSelection(0);
		Screens.type(report, R.id.re_description, "卫生间很脏，地面有积水，厨房没人打扫");
		report.findViewById(R.id.report_done).performClick();
		// The photo check comes before the length check: with a long enough description and no
		// photo, the photo error shows.
		assertEquals("请先上传图片！", Screens.text(report, R.id.toast_error));
		report.findViewById(R.id.re_upload).performClick();
		Activity grid = Screens.next(report);
		Album.choosePhoto(grid);
		assertTrue(Screens.until(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast())));
		// A three-character description, to hit the rule of at least 10 characters; the
		// description typed next has 18.
		Screens.type(report, R.id.re_description, "太脏了");
		report.findViewById(R.id.report_done).performClick();
		assertEquals("请输入至少10个字的描述！", Screens.text(report, R.id.toast_error));
		Screens.type(report, R.id.re_description, "卫生间很脏，地面有积水，厨房没人打扫");
		report.findViewById(R.id.report_done).performClick();
		// A showing dialog marks the accepted report.
		assertTrue(Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		List<Map<String, Object>> reports = StubServer.table("reports");
		Map<String, Object> mine = reports.get(reports.size() - 1);
		assertEquals("9101", mine.get("FENGONGSI_ID"));
		// The report's TUPIAN_ID_SET holds the id of the newest type-2 upload, the photo chosen
		// for this report, as StubServer.text renders it.
		assertEquals(StubServer.text(uploads("2").get(uploads("2").size() - 1).get("ID")), mine.get("TUPIAN_ID_SET"));
	}
}
