/*
 * Lets the user pick photos from the device's largest album (or from a list passed in the intent),
 * then routes the selection according to the app-wide pay-card and report/upload settings.
 * Depending on those settings, the picked paths go into shared Bimp lists for another screen,
 * start PayCardActivity or PublishedActivity, or are decoded on a background thread,
 * Base64-encoded and posted to the server. Worker threads pass results back through mHandler,
 * which runs on the main thread and shows progress, limit warnings, success and failure. Bimp's
 * static lists and counters are shared with other screens: initState and onDestroy reset them.
 */
package com.zenrolia.android.worker.func.main.uploadpic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.PayCardActivity;
import com.zenrolia.android.worker.func.main.UploadedSuccessfullyAcitivity;
import com.zenrolia.android.worker.func.main.adapter.ImageGridAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.ImageBucket;
import com.zenrolia.android.worker.inf.data.ImageItem;
import com.zenrolia.android.worker.inf.data.ImagePic;
import com.zenrolia.android.worker.inf.util.AlbumHelper;
import com.zenrolia.android.worker.inf.util.Bimp;
import com.zenrolia.android.worker.inf.util.FileUtils;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ImageGridActivity extends Activity implements OnClickListener, HttpResponseListener {
	// 显示手机里的所有图片的列表控件
	private GridView gridView;
	/**
	 * Placeholder "add picture" bitmap, decoded in initData and held statically, so it outlives
	 * this activity instance.
	 */
	public static Bitmap bimap;
	// 完成按钮
	private TextView image_grid_done;
	/**
	 * Only set when initData runs; stays null when the image list comes from the intent.
	 */
	private AlbumHelper helper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	private List<ImageBucket> dataListBucket;
	/**
	 * Items shown in the grid: either the intent's list or the image list of the largest bucket.
	 * initState and the adapter both need it to be non-null.
	 */
	private List<ImageItem> dataListItem;
	// 图片适配器

	private ImageGridAdapter adapter;
	private TextView image_count;
	private TextView imag_count;
	private TextView image_grid_album;
	private ImageBucket mImageBucket;

	/**
	 * Upload payload built by uploadPic as ';'-joined parts. It is read by the
	 * mkCategoryQueryStringMap overloads on the upload thread.
	 */
	private String bitmapBase64;
	private String type;
	private int num;
	private TextView image_grid_jiazai;
	private ProgressBar image_grid_progressBar;
	private String uploadType;// 证件的类型
	/**
	 * Last server response. A worker thread writes it and runnables posted to mHandler read it on
	 * the main thread.
	 */
	private RespProtocol mRespProtocol;
	private int reportType;
	private static final String TAG = "ImageGridActivity";
	private Boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// A list passed under EXTRA_IMAGE_LIST takes priority. Only without it is the device's
		// album scanned.
		if (getIntent() != null) {
			if (getIntent().getSerializableExtra(EXTRA_IMAGE_LIST) != null) {
				dataListItem = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
			} else {
				initData();
			}
		} else {
			initData();
		}
		// initView builds the adapter from dataListItem, so it must follow the data step.
		// initState then clears any selection flags left on those items.
		initView();
		initState();
		findViewById(R.id.image_grid_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ImageGridActivity.this, "ImageGridActivity1");
				finish();
			}
		});
		image_grid_done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ImageGridActivity.this, "ImageGridActivity2");
				// Cleared first so that drr holds only the current selection. Its first entry is
				// what the pay-card branches store.
				Bimp.drr.clear();
				ArrayList<String> list = new ArrayList<String>();
				Collection<String> c = adapter.map.values();
				Iterator<String> it = c.iterator();
				for (; it.hasNext();) {
					String str = it.next();
					list.add(str);
					Bimp.drr.add(str);
				}
				String payCard = Baomu51Application.getInstance().getPayCard();
				// For these two pay-card values the paths are appended to picsb or picsa before
				// the empty check. With an empty selection nothing is appended.
				if ("3".equals(payCard)) {
					for (int i1 = 0; i1 < list.size(); i1++) {
						Bimp.picsb.add(new ImagePic(list.get(i1), list.get(i1)));
						LogUtil.e("TAG", "==bbbb=i=" + Bimp.picsb.size());
					}
				} else if ("4".equals(payCard)) {
					LogUtil.e("TAG", "==aaaa=j=1==" + Bimp.picsa.size());
					for (int j = 0; j < list.size(); j++) {
						Bimp.picsa.add(new ImagePic(list.get(j), list.get(j)));
						LogUtil.e("TAG", "==aaaa=j=2==" + Bimp.picsa.size());
					}
				}
				// With nothing selected only a toast is shown and the screen stays open.
				if (Bimp.drr.size() == 0)
					Toast.makeText(ImageGridActivity.this, "请选择要上传的图片", Toast.LENGTH_SHORT).show();
				else {
					// Both pay-card branches record the first selected path under the pay-card key
					// in pcmap. Values 1 and 2 then open PayCardActivity. Values 3 and 4 also
					// store the whole ImagePic list in picmap and just close this screen.
					if ("1".equals(payCard) || "2".equals(payCard)) {
						Bimp.pcmap.put(Baomu51Application.getInstance().getPayCard(), Bimp.drr.get(0));
						Intent intentPaycard = new Intent(ImageGridActivity.this, PayCardActivity.class);
						startActivity(intentPaycard);
						finish();
					} else if ("3".equals(payCard) || "4".equals(payCard)) {
						Bimp.pcmap.put(Baomu51Application.getInstance().getPayCard(), Bimp.drr.get(0));
						if ("3".equals(payCard)) {
							Bimp.picmap.put(Baomu51Application.getInstance().getPayCard(), Bimp.picsb);
						} else if ("4".equals(payCard)) {
							Bimp.picmap.put(Baomu51Application.getInstance().getPayCard(), Bimp.picsa);
							LogUtil.e("TAG", "==aaaa==" + Bimp.picsa.size());
						}
						finish();
					} else {
						// Outside the pay-card cases, an upload setting goes to PublishedActivity
						// and a report setting uploads here via loading(). With neither set,
						// upload is saved as "1" and the flow continues as an upload.
						if (Baomu51Application.getInstance().getUpload() != null) {
							intentPA();
						} else if (Baomu51Application.getInstance().getReport() != null) {
							loading();
						} else {
							Baomu51Application.getInstance().saveUpload("1");
							intentPA();
						}
					}
				}
			}
		});
	}

	/*
	 * uploaded successfully will enter into Successful upload page
	 */

	protected void intentUploadedSuccessfully() {

		Intent intentUS;
		// The count of uploaded images is passed as a string extra. This activity is registered
		// with the application but not finished here.
		intentUS = new Intent(ImageGridActivity.this, UploadedSuccessfullyAcitivity.class);
		intentUS.putExtra("NUM", String.valueOf(num));
		LogUtil.e("num", "=================" + num);
		startActivity(intentUS);
		Baomu51Application.getInstance().addActivity(ImageGridActivity.this);

	}

	private void intentPA() {
		LogUtil.e("TAG", "===Bimp.drr.size()===" + Bimp.drr.size());
		Intent intent = new Intent(ImageGridActivity.this, PublishedActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Created on the main thread with no looper argument, so every case runs on the UI thread.
	 * Codes: 1 refreshes the grid, 0 warns about the selection limit, and the Constants codes
	 * start an upload or report its result.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				break;
			case 0:// 超过最多选择时，提示
				// The limit shown matches the count set in initView: 1 when a report is set, 5 for
				// pay-card values 3 or 4, otherwise 1.
				String imageFlag = Baomu51Application.getInstance().getPayCard();
				if (Baomu51Application.getInstance().getReport() != null) {
					Toast.makeText(ImageGridActivity.this, "最多选择1张图片", Toast.LENGTH_SHORT).show();
				} else {
					if ("3".equals(imageFlag) || "4".equals(imageFlag)) {
						Toast.makeText(ImageGridActivity.this, "最多选择5张图片", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ImageGridActivity.this, "最多选择1张图片", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case Constants.TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case Constants.UPLOAD_FILE_DONE:
				image_grid_progressBar.setVisibility(View.GONE);
				image_grid_jiazai.setVisibility(View.GONE);
				// On success without a report the success page opens. With a report, the response
				// data is saved as the new report value and the screen closes.
				if (Baomu51Application.getInstance().getReport() == null) {
					intentUploadedSuccessfully();
				} else {
					Toast.makeText(ImageGridActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
					if (mRespProtocol.getData() != null) {
						Baomu51Application.getInstance().saveReport(mRespProtocol.getData());
					}
					finish();
				}

				break;

			case Constants.UPLOAD_FILE_FAILURE:
				// Re-enables the done button that loading() disabled, so the user can retry. The
				// server's message from msg.obj is shown as the toast.
				image_grid_done.setEnabled(true);
				image_grid_progressBar.setVisibility(View.GONE);
				image_grid_jiazai.setVisibility(View.GONE);
				String strFailure = (String) msg.obj;
				Toast.makeText(ImageGridActivity.this, strFailure, Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
			}
		}

	};

	/*
	 * remove the given images from the media store and from disk
	 */
	protected void picDelete(List<ImageBucket> bmpkeys_del) {
		// For each entry, deletes the MediaStore rows whose DATA column equals its path, then the
		// file itself. The File.delete result is ignored, so a file that cannot be deleted is
		// skipped silently.
		for (int i = 0; i < bmpkeys_del.size(); i++) {
			getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] { bmpkeys_del.get(i).getPath() });
			LogUtil.e("Published", "==============" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			LogUtil.e("bmpkeys", "===========" + bmpkeys_del.get(i).getPath());
			File f1 = new File(bmpkeys_del.get(i).getPath());
			f1.delete();
		}
	}

	/*
	 * upload to server
	 */
	protected void toUploadFile() {
		image_grid_progressBar.setVisibility(View.VISIBLE);
		image_grid_jiazai.setVisibility(View.VISIBLE);
		// The int passed here becomes "leixing" in the request when a report is set: 2 with a
		// report, 1 otherwise.
		if (Baomu51Application.getInstance().getReport() != null) {
			initConditions(Constants.I_P_SHANGCHUANTUPIAN_1, 2);
		} else {
			initConditions(Constants.I_P_SHANGCHUANTUPIAN_1, 1);

		}

	}

	private void initConditions(String url, final int reportType) {
		final String UPDATEPICURL = url;
		// The lock is held only while the thread is created and started, not during the network
		// call.
		synchronized (ImageGridActivity.this) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Blocking network call on this worker thread. A null transformed response
						// is turned into an IOException so it takes the same path as a network
						// failure.
						mRespProtocol = JsonLoader.postJsonLoader(UPDATEPICURL, mkCategoryQueryStringMap(reportType), ImageGridActivity.this).transform(RespTransformer.getInstance());
						if (null == mRespProtocol) {
							throw new IOException("查找阿姨异常！");
						}
						// The status check runs on the main thread. Status 1 becomes
						// UPLOAD_FILE_DONE and any other status becomes UPLOAD_FILE_FAILURE, both
						// carrying the server message.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mRespProtocol.getStatus() == 1) {
									Message msg = new Message();
									msg.what = Constants.UPLOAD_FILE_DONE;
									msg.obj = mRespProtocol.getMessage();
									mHandler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = Constants.UPLOAD_FILE_FAILURE;
									msg.obj = mRespProtocol.getMessage();
									mHandler.sendMessage(msg);
								}
							}
						});
					} catch (IOException e) {
						// A network error restores the done button and hides the progress views,
						// so the screen is usable again.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_SHORT).show();
								image_grid_done.setEnabled(true);
								image_grid_progressBar.setVisibility(View.GONE);
								image_grid_jiazai.setVisibility(View.GONE);
							}
						});
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Same request flow as the int overload. On IOException it only shows a toast, leaving the
	 * done button and progress views unchanged.
	 */
	private void initConditions(String url, final String typeValue) {
		final String UPDATEPICURL = url;
		synchronized (ImageGridActivity.this) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mRespProtocol = JsonLoader.postJsonLoader(UPDATEPICURL, mkCategoryQueryStringMap(typeValue), ImageGridActivity.this).transform(RespTransformer.getInstance());
						if (null == mRespProtocol) {
							throw new IOException("查找阿姨异常！");
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mRespProtocol.getStatus() == 1) {
									Message msg = new Message();
									msg.what = Constants.UPLOAD_FILE_DONE;
									msg.obj = mRespProtocol.getMessage();
									mHandler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = Constants.UPLOAD_FILE_FAILURE;
									msg.obj = mRespProtocol.getMessage();
									mHandler.sendMessage(msg);
								}
							}
						});
					} catch (IOException e) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Builds the request data from the fields: user id, ';'-joined names, ';'-joined Base64
	 * images, "leixing" and the image count. "leixing" is left out when neither report nor upload
	 * is set.
	 */
	private Map<String, String> mkCategoryQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("id", Baomu51Application.getInstance().getSession().getUser().getId());
		LogUtil.e("id", "==============" + Baomu51Application.getInstance().getSession().getUser().getId());
		dataMap.put("wenjianming", type);
		LogUtil.e("type", "============" + type);
		dataMap.put("tupianbase64", bitmapBase64);
		LogUtil.e("bitmapBase64", "============" + bitmapBase64);
		if (Baomu51Application.getInstance().getReport() != null) {
			dataMap.put("leixing", reportType);
		} else if (Baomu51Application.getInstance().getUpload() != null) {
			dataMap.put("leixing", uploadType);
		}
		dataMap.put("shuliang", num);
		LogUtil.e("num", "===============" + num);
		return mkQueryStringMap(dataMap);
	}

	/**
	 * The parameter shadows the reportType field, so the caller's 1 or 2 is what is sent as
	 * "leixing" when a report is set.
	 */
	private Map<String, String> mkCategoryQueryStringMap(final int reportType) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("id", Baomu51Application.getInstance().getSession().getUser().getId());
		LogUtil.e("id", "==============" + Baomu51Application.getInstance().getSession().getUser().getId());
		dataMap.put("wenjianming", type);
		LogUtil.e("type", "============" + type);
		dataMap.put("tupianbase64", bitmapBase64);
		LogUtil.e("bitmapBase64", "============" + bitmapBase64);
		if (Baomu51Application.getInstance().getReport() != null) {
			dataMap.put("leixing", reportType);
		} else if (Baomu51Application.getInstance().getUpload() != null) {
			dataMap.put("leixing", uploadType);
		}
		dataMap.put("shuliang", num);
		LogUtil.e("num", "===============" + num);
		return mkQueryStringMap(dataMap);
	}

	/**
	 * typeValue itself is not put in the map. "leixing" comes from the reportType field or
	 * uploadType.
	 */
	private Map<String, String> mkCategoryQueryStringMap(String typeValue) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("id", Baomu51Application.getInstance().getSession().getUser().getId());
		LogUtil.e("id", "==============" + Baomu51Application.getInstance().getSession().getUser().getId());
		dataMap.put("wenjianming", type);
		LogUtil.e("type", "============" + type);
		dataMap.put("tupianbase64", bitmapBase64);
		LogUtil.e("bitmapBase64", "============" + bitmapBase64);
		if (Baomu51Application.getInstance().getReport() != null) {
			dataMap.put("leixing", reportType);
		} else if (Baomu51Application.getInstance().getUpload() != null) {
			dataMap.put("leixing", uploadType);
		}
		LogUtil.e("TAG", "=======leixing===i====" + reportType);
		LogUtil.e("TAG", "=======leixing===s====" + uploadType);
		dataMap.put("shuliang", num);
		LogUtil.e("num", "===============" + num);
		return mkQueryStringMap(dataMap);
	}

	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {

		ReqProtocol reqProtocol = new ReqProtocol();

		// Envelope fields are fixed constants. Only the client id, a random request id and the
		// current time in milliseconds change between calls.
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("1");
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

		// Reading the device id needs the phone-state permission on Android.
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (null != dataMap) {
			String data = null;
			try {
				// If JSON encoding fails the error is logged and data stays null, so the request
				// is still sent, with null data.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);

		}
		// The envelope is flattened into the string map that JsonLoader posts.
		return reqProtocol.toRequestMap();

	}

	public void uploadPic() {
		// Reset on every call so repeated uploads don't append to the previous payload.
		bitmapBase64 = "";
		type = "";
		num = Bimp.bmpkeys.size();
		LogUtil.e("drr", "bmpkeys==============" + Bimp.bmpkeys.isEmpty());
		for (int i = 0; i < Bimp.bmpkeys.size(); i++) {
			// Only the first image goes without a leading ';'. For two images the result is "A;B"
			// for both the Base64 text and the names, and num is 2.
			if (i != 0) {

				bitmapBase64 += ";" + Bimp.Bitmap2StrByBase64(Bimp.bmpkeys.get(i).getBitmap());
				type += ";" + Bimp.bmpkeys.get(i).getBucketName();
			} else {
				bitmapBase64 += Bimp.Bitmap2StrByBase64(Bimp.bmpkeys.get(i).getBitmap());
				type += Bimp.bmpkeys.get(i).getBucketName();
			}
		}

		toUploadFile();
	}

	private void initData() {
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// When the gallery flag is set, the helper's cached lists are cleared and the bucket list
		// is rebuilt with true. The flag is then cleared, so later calls reuse the list built with
		// false.
		if (Constants.PHOTOGALLERYFLAG) {
			helper.albumList.clear();
			helper.bucketList.clear();
			helper.thumbnailList.clear();
			dataListBucket = helper.getImagesBucketList(true);
			LogUtil.e("TAG", "IGAsize1==============" + dataListBucket.size());
			if (!dataListBucket.isEmpty()) {
				LogUtil.e("TAG", "IGAgetPath1=================" + dataListBucket.get(0).getPath());
			}
			Constants.PHOTOGALLERYFLAG = false;
		} else {
			dataListBucket = helper.getImagesBucketList(false);
		}
		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
		int max = 0;
		String na = "";
		dataListItem = new ArrayList<ImageItem>();
		// Keeps the bucket with the most images. Because the test is strict, ties keep the earlier
		// bucket: sizes 3, 7, 7 select the second bucket. With no buckets, or only empty ones,
		// dataListItem stays an empty list.
		for (int i = 0; i < dataListBucket.size(); i++) {
			String name = dataListBucket.get(i).getBucketName();
			LogUtil.e("NAME", "=================" + name);
			if (max < dataListBucket.get(i).getImageList().size()) {
				max = dataListBucket.get(i).getImageList().size();
				na = dataListBucket.get(i).getBucketName();
				dataListItem = null;
				dataListItem = dataListBucket.get(i).getImageList();
				LogUtil.e("max", "==================" + max + "=======" + dataListItem.size());
			}
		}
		LogUtil.e("dataListBuket3", "===================" + na);
	}

	private void initView() {
		image_grid_progressBar = (ProgressBar) findViewById(R.id.image_grid_progressBar);
		image_grid_jiazai = (TextView) findViewById(R.id.image_grid_jiazai);
		image_grid_album = (TextView) findViewById(R.id.image_grid_album);
		image_count = (TextView) findViewById(R.id.image_count);
		imag_count = (TextView) findViewById(R.id.imag_count);
		String payCard = Baomu51Application.getInstance().getPayCard();
		// The limit shown is 1 for a report and 5 for pay-card values 3 or 4. Otherwise the
		// layout's own text is kept.
		if (Baomu51Application.getInstance().getReport() != null) {
			imag_count.setText("1");
		} else {
			if ("3".equals(payCard) || "4".equals(payCard)) {
				imag_count.setText("5");
			}
		}
		image_grid_done = (TextView) findViewById(R.id.image_grid_done);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		image_grid_album.setOnClickListener(this);
		// The adapter receives mHandler, so it can post codes such as 0 (limit reached) and 1
		// (refresh) back to this activity.
		adapter = new ImageGridAdapter(ImageGridActivity.this, dataListItem, mHandler, getIntent());
		gridView.setAdapter(adapter);
		// The adapter reports the current selection count, which is shown next to the limit.
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				image_count.setText(count + "");
				LogUtil.e("count", "==============" + count);
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.image_grid_album:
			MobclickAgent.onEvent(this, "ImageGridActivity3");
			intentAlbum();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * Opens the album chooser and resets the shared selection state before closing this screen.
	 */
	private void intentAlbum() {
		Intent intent = new Intent(ImageGridActivity.this, AlbumActivity.class);
		startActivity(intent);
		initState();
		finish();
	}

	private void initState() {
		// Resets the shared Bimp counters and clears the selection flag on every item, so a new
		// visit starts with nothing selected.
		Bimp.max = 0;
		LogUtil.e("selectTotal", "==============" + Bimp.selectTotal);
		Bimp.selectTotal = 0;
		LogUtil.e("selectTotal", "==============" + Bimp.selectTotal);
		LogUtil.e("dataListItem", "=============" + dataListItem);
		for (int i = 0; i < dataListItem.size(); i++) {
			LogUtil.e("dataListItem", "=============" + dataListItem.get(i).isSelected);
			if (dataListItem.get(i).isSelected) {
				dataListItem.get(i).isSelected = false;
			}
		}
	}

	@Override
	public void onStatus(int statusCode, String body) {

	}

	public void loading() {
		// Disabled until an upload failure or network error re-enables it, which blocks a second
		// concurrent upload.
		image_grid_done.setEnabled(false);
		new Thread(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				Bimp.max = 0;
				Bimp.bmpkeys.clear();
				// Bimp.max is the index of the next path in drr. It also advances when decoding
				// throws IOException, so a bad file is skipped rather than retried forever.
				while (Bimp.max != Bimp.drr.size()) {

					// onDestroy clears the lists under the same lock; a cleared list ends the loop.
					synchronized (Bimp.drr) {
						if (Bimp.max >= Bimp.drr.size()) {
							break;
						}
						try {
							String path = Bimp.drr.get(Bimp.max);
							LogUtil.e("TAG", "path123====================" + path);
							Bitmap bm = Bimp.revitionImageSize(path, 0);
							Bimp.bmp.add(bm);
							// Derives the file name without extension for the saved copy. For
							// "/sdcard/DCIM/IMG_1.jpg" newStr is "IMG_1" and the last path segment
							// is "IMG_1.jpg".
							String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
							String[] paths = path.split("/");
							LogUtil.e("paths", "============" + paths[paths.length - 1]);
							Bimp.bmpkeys.add(new ImageBucket(path, bm, paths[paths.length - 1]));
							LogUtil.e("path", "==============" + path);
							LogUtil.e("newStr", "==============" + newStr);
							FileUtils.saveBitmap(bm, "" + newStr);
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							LogUtil.e("path", "===============");

							// Each decoded image triggers a grid refresh on the main thread.
							mHandler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
							Bimp.max += 1;
						}
					}
				}
				Message message = new Message();
				message.what = 1;
				LogUtil.e("TAG", "11111111111111");
				// The upload is posted to the main thread only if at least one path was processed.
				// The final refresh message is sent either way.
				if (Bimp.max != 0) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							LogUtil.e("TAG", "222222222222222");
							uploadPic();
						}
					});
				}
				mHandler.sendMessage(message);
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes the same lock as loading's loop, so the clear cannot happen in the middle of one
		// image. A running loader then sees an empty drr and stops.
		synchronized (Bimp.drr) {
			Bimp.max = 0;
			Bimp.selectTotal = 0;
			Bimp.drr.clear();
			Bimp.bmp.clear();
			Bimp.bmpmap.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ImageGridActivity");
		MobclickAgent.onResume(this);
		// Progress views are hidden on every resume, so a screen returned to mid-upload does not
		// show a stale spinner.
		image_grid_progressBar.setVisibility(View.GONE);
		image_grid_jiazai.setVisibility(View.GONE);
	}

	public void onPause() {
		super.onPause();
		// Closes the analytics page and session opened in onResume.
		MobclickAgent.onPageEnd("ImageGridActivity");
		MobclickAgent.onPause(this);
	}
}
