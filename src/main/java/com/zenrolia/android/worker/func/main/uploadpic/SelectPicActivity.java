/*
 * Shows a three-choice dialog that either starts the camera or opens AlbumActivity, then hands the
 * outcome to the shared Bimp collections. When getPayCard() is "3" or "4", initView starts a
 * location request, and the coordinates it stores must arrive before the camera is allowed and are
 * put into the photo's file name. The capture path runs onClick, then dispatchTakePictureIntent,
 * then createImageFile, which sets mCurrentPhotoPath. onActivityResult reads that path, puts it
 * into Bimp.drr and then clears it after a media-scan broadcast. saveImageToGallery is a static
 * helper that does not depend on this flow.
 */
package com.zenrolia.android.worker.func.main.uploadpic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.loc.BMapLocationRequestor;
import com.zenrolia.android.worker.inf.loc.LocatingRequestor;
import com.zenrolia.android.worker.inf.loc.LocationHandler;
import com.zenrolia.android.worker.inf.loc.LocationPoint;
import com.zenrolia.android.worker.inf.util.Bimp;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectPicActivity extends Activity implements View.OnClickListener {

	private TextView takePhotoBtn, pickPhotoBtn, cancelBtn;
	private LinearLayout dialogLayout;
	/**
	 * Absolute path of the file the camera is told to write to. It is null if file setup threw,
	 * and it is reset to null once the media scan has been requested.
	 */
	private String mCurrentPhotoPath;
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final int ACTION_TAKE_PHOTO_B = 1;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
    /**
     * Static, so it is shared by all instances and built only once per process.
     */
    private static File appDir;
	/**
	 * Computed at class load: the external storage root followed by "/image/".
	 */
	private static String PHOTO_FOLDER = new File(Environment.getExternalStorageDirectory(), "").getPath() + "/image/";
	/**
	 * Holds the last file created; the branch without a location fix leaves it unchanged and
	 * returns it as is.
	 */
	private File imageF;
	private String PHOTO_NAME = "";
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	private Intent lastIntent;
	/**
	 * Both coordinates start at 0 and are written only by location callbacks; the checks below
	 * treat 0 as having no fix.
	 */
	private double mLongitude;
	private double mLatitude;
	
	/**
	 * Created only in initView when the pay card is "3" or "4".
	 */
	private LocatingRequestor locatingRequestor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		PushAgent.getInstance(this).onAppStart();
		initView();
	}

	private void initView() {
		// 如果目录不存在，则新建
		if(appDir == null){
			appDir = new File(PHOTO_FOLDER);
		}
		if (!appDir.exists() && !appDir.isDirectory()) {
			appDir.mkdir();
		}
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
		dialogLayout.setOnClickListener(this);
		takePhotoBtn = (TextView) findViewById(R.id.btn_take_photo);
		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn = (TextView) findViewById(R.id.btn_pick_photo);
		pickPhotoBtn.setOnClickListener(this);
		cancelBtn = (TextView) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		lastIntent = this.getIntent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		} else {
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		}
		// 标记为 3 或 4 的上传图片需要经纬度，开始定位
		if ("3".equals(Baomu51Application.getInstance().getPayCard())
				|| "4".equals(Baomu51Application.getInstance().getPayCard())) {
			
			locatingRequestor = new BMapLocationRequestor(this);
			locatingRequestor.requestLocation(new LocationHandler() {
				
				@Override
				public void afterLocated(LocationPoint locationPoint) {
					if (LogUtil.isDebug) {
						LogUtil.e("zenrolia", "Located : " + locationPoint.getLongitude() +"/" + locationPoint.getLatitude());
					}
					mLongitude = locationPoint.getLongitude();
					mLatitude = locationPoint.getLatitude();
					LogUtil.e("TAG", "=====mLongitude========" + mLongitude);
					LogUtil.e("TAG", "=====mLatitude========" + mLatitude);
				}
				@Override
				public void locatingError() {
					
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the backdrop layout or cancel closes the dialog, while take photo may be refused
		// first.
		switch (v.getId()) {
		case R.id.dialog_layout:
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_take_photo:
			// 标记为 3 或 4 的上传图片需要经纬度
			if ("3".equals(Baomu51Application.getInstance().getPayCard())
					|| "4".equals(Baomu51Application.getInstance().getPayCard())) {
				// If no callback has arrived yet, both values are still 0, so the user sees the
				// toast and the activity closes without starting the camera.
				if (mLongitude == Double.MIN_VALUE
						|| mLatitude == Double.MIN_VALUE || mLongitude == 0
						|| mLatitude == 0) {
					Toast.makeText(SelectPicActivity.this,
							"没有获取经纬度信息，请打开手机GPS后拍照重新上传！", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			}
			setTakePhoto();
			break;
		case R.id.btn_pick_photo:
			pickPhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * 手机拍照
	 */
	private void setTakePhoto() {
		dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
	}

	/**
	 * 判断SD卡是否可以使用
	 * 
	 * @return true,SDCard is available
	 */
	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void dispatchTakePictureIntent(int actionCode) {
		// The intent is sent even when no file could be set up; in that case it has no
		// EXTRA_OUTPUT and mCurrentPhotoPath is null.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		switch (actionCode) {
		case ACTION_TAKE_PHOTO_B:
			File f = null;
		
			try {
				f = setUpPhotoFile();
				
				if (f != null) {
					mCurrentPhotoPath = f.getAbsolutePath();
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(f));
				}
			} catch (IOException e) {
				e.printStackTrace();
				mCurrentPhotoPath = null;
			}

			break;
		default:
			break;
		}
		// The request code is the action code, 1, which routes the result to the
		// ACTION_TAKE_PHOTO_B case in onActivityResult.
		startActivityForResult(takePictureIntent, actionCode);
	}

	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		if (f != null) {
			mCurrentPhotoPath = f.getAbsolutePath();
		}
		else{
			f = null;
		}
		return f;
	}

	/**
	 * 创建图片文件
	 */
	private File createImageFile() throws IOException {
		LogUtil.e("TAG", "======createImageFile======");
		String imageFileName;
		// File.createTempFile inserts a generated number between prefix and suffix, so a name
		// looks like "<yyyyMMdd_HHmmss><digits>.jpg". If getAlbumDir returns null, the file goes
		// into the JVM temp directory.
		if (!"3".equals(Baomu51Application.getInstance().getPayCard())
				&& !"4".equals(Baomu51Application.getInstance().getPayCard())) {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			imageFileName = timeStamp;
			PHOTO_NAME = imageFileName + JPEG_FILE_SUFFIX;
			File albumF = getAlbumDir();
			imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
					albumF);
		} else {
			if (mLongitude != Double.MIN_VALUE
					&& mLatitude != Double.MIN_VALUE && mLongitude != 0
					&& mLatitude != 0) {
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				// For example, longitude 120.5 and latitude 30.25 give the prefix
				// "<timestamp>_120.5_30.25_".
				imageFileName = timeStamp + "_" + mLongitude + "_" + mLatitude
						+ "_";
				PHOTO_NAME = imageFileName + JPEG_FILE_SUFFIX;
				File albumF = getAlbumDir();
				imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
						albumF);
			} else {
				LogUtil.e("TAG", "======createImageFile======1");
				Toast.makeText(SelectPicActivity.this, "没有获取经纬度信息，请打开手机GPS后拍照重新上传！", Toast.LENGTH_LONG).show();
				// finish() only schedules the close, and the method still returns imageF, which
				// may be null or an earlier file.
				finish();
			}
		}
		return imageF;
	}

	private File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

			if (storageDir != null) {
				// mkdirs returns false when the folder already exists, so the exists check
				// separates that case from a real failure. The result is null if creation failed
				// or storage is not mounted.
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						return null;
					}
				}
			}

		}

		return storageDir;
	}
	
	private String getAlbumName() {
		return getString(R.string.album_name);
	}
	
	private void takePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO_B);
	}

	private void pickPhoto() {
		// Resets the shared selection state before AlbumActivity opens, then closes this dialog so
		// it does not stay behind the album.
		Bimp.max = 0;
		Bimp.drr.clear();
		Bimp.selectTotal = 0;
		Intent intent = new Intent(SelectPicActivity.this, AlbumActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself, outside the clickable children, closes the
		// dialog.
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		Bitmap bitmap = null;
		switch (requestCode) {
		case ACTION_TAKE_PHOTO_B:
			// 保存取得的文件路径，并等待压缩
			LogUtil.e("TAG", "======mCurrentPhotoPath======" + mCurrentPhotoPath);
			// Clearing first means drr holds at most this one capture's path.
			Bimp.drr.clear();
			// The path is added only when the capture succeeded and a file was set up.
			if (resultCode == RESULT_OK && mCurrentPhotoPath != null
					&& mCurrentPhotoPath.length() > 0) {
				Bimp.drr.add(mCurrentPhotoPath);
			}
			LogUtil.e("TAG", "====selectpic=======getPayCard====="
					+ Baomu51Application.getInstance().getPayCard());
			// When the camera returns data, its "data" extra bitmap is stored in pcbmap under the
			// current pay card. The activity closes either way.
			if(data != null){
				// 判断标识不为空
				if (!"".equals(Baomu51Application.getInstance().getPayCard())
						&& Baomu51Application.getInstance().getPayCard() != null) {
					LogUtil.e("TAG", "========selectpic======data===" + data);
					bitmap = (Bitmap) data.getParcelableExtra("data");
					LogUtil.e("TAG", "========selectpic======bitmap===" + bitmap);
					Bimp.pcbmap.put(Baomu51Application.getInstance().getPayCard(),
							bitmap);
					finish();
				}
				else{
					finish();
				}
			}
			// finish() above does not stop this method, so the media scan still runs after a
			// successful capture.
			if (resultCode == RESULT_OK) {
				handleBigCameraPhoto();
			}
			break;
		default:
			break;
		}
	}
	private void handleBigCameraPhoto() {
		if (mCurrentPhotoPath != null) {
			// The path is cleared after the broadcast so a repeated result cannot scan the same
			// file again.
			Constants.PHOTOGALLERYFLAG = true;
			galleryAddPic();
			mCurrentPhotoPath = null;
		}
	}
	
	/**
	 * 将拍照图片添加到相册
	 */
	private void galleryAddPic() {
		File f = new File(mCurrentPhotoPath);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
	}

	/**
	* 向手机相册中添加图片
	* @param context
	* @param bmp
	* @param fileName
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp, String fileName) {
	    // 首先将图片保存在sd卡

	    File file = new File(Environment.getExternalStorageDirectory(), "Image");
	    // Writes the bitmap as a JPEG at quality 100 into an "Image" folder on external storage,
	    // inserts it into MediaStore, then requests a scan. Each step's exception is only printed,
	    // so later steps still run after a failed write.
	    if (!file.exists()) {
	    	file.mkdir();
	    }
	    file = new File(file, fileName);
	    try {
	        FileOutputStream fos = new FileOutputStream(file);
	        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        fos.flush();
	        fos.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    // 第二步, 将图片添加到系统相册

	    try {
	        MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    // 最后通知图库更新图片

	    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
	
	private void submitMyLocation() {
		// Asks for one fix and cancels locating once it arrives; calling this requires
		// locatingRequestor to be non-null.
		locatingRequestor.requestLocation(new LocationHandler() {
			
			@Override
			public void afterLocated(LocationPoint locationPoint) {
				mLongitude = locationPoint.getLongitude();
				mLatitude = locationPoint.getLatitude();
				if (LogUtil.isDebug) {
					LogUtil.e("zenrolia", "Located : " + locationPoint.getLongitude() +"/" + locationPoint.getLatitude());
				}
				locatingRequestor.cancelLocating();
			}
			@Override
			public void locatingError() {
				
			}
		});
	}
}
