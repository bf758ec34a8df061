package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.uploadpic.SelectPicActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 上传证照资料
 */
public class UploadDocumentInformationActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,HttpResponseListener {

	private EfficientAdapter adpter;
	private ArrayList<String> list = new ArrayList<String>();
	private List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>();
	private HashMap<String, String> picMap = new HashMap<String, String>();
	private QueryResult<Map<String, Object>> queryResult;
	private LinearLayout loading;
	private String picType = "";
	private ListView mFriendsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_document_information);
		PushAgent.getInstance(this).onAppStart();
		initView();
		buildData();
		mFriendsListView = (ListView) findViewById(R.id.list);
		mFriendsListView.setOnItemClickListener(this);
		
	}

	private void initView() {
		adpter = new EfficientAdapter(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.uploaded).setOnClickListener(this);
		findViewById(R.id.upload).setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
		initCategory();
		
	}
	
	@Override
	protected void onRestart() {
		// Coming back to this screen clears the choice and fetches the categories again.
		picType = "";
		initCategory();
		if (list.size()!= 0) {
			buildData();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		LogUtil.e("TAG", "======================onDestroy");
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.upload:
			intentUpload();
			break;
		case R.id.uploaded:
			intentUploaded();
			break;
		}
	}

	private void intentUpload() {
		// An empty picType means no row has been picked since the last load, so a toast is shown
		// instead of opening the picker.
		if (!"".equals(picType)) {
			Intent intent = new Intent(this,SelectPicActivity.class);
			LogUtil.e("TAG", "picType1========================" + picType);
			if (picMap != null) {
				// picType holds the DISPLAY text of the tapped row, and picMap is keyed by that
				// text, so this saves the RETURNED value of the chosen row.
				Baomu51Application.getInstance().saveUpload(picMap.get(picType));
			}
			Baomu51Application.getInstance().addActivity(this);
			this.startActivity(intent);
		} else {
			Toast.makeText(UploadDocumentInformationActivity.this, "请选择类型!", Toast.LENGTH_SHORT).show();
			LogUtil.e("TAG", "picType2========================" + picType);
		}

		LogUtil.e("TAG", "picType3========================" + picType);

	}
	
	private void setPicList(List<Map<String, Object>> picList) {
		list.clear();
		// A reload always drops the previous choice, so upload asks for a type again until a row
		// is tapped.
		picType = "";
		for (int i = 0; i < picList.size(); i++) {
			// Rows whose RETURNED value is "9" or "10" are left out of both list and picMap. Every
			// other row adds its DISPLAY text to list and maps that text to its RETURNED value. A
			// repeated DISPLAY adds a second list entry, while the map keeps the later RETURNED.
			if (!"9".equals(picList.get(i).get("RETURNED"))
			        && !"10".equals(picList.get(i).get("RETURNED"))) {
				picMap.put(picList.get(i).get("DISPLAY") + "", picList.get(i).get("RETURNED") + "");
				list.add(picList.get(i).get("DISPLAY") + "");
				LogUtil.e("TAG", "DISPLAY===================" + picList.get(i).get("DISPLAY"));
				LogUtil.e("TAG", "RETURNED===================" + picList.get(i).get("RETURNED"));
			}
		}
		
		// A fresh adapter starts with no selected position, so after a reload every row is drawn
		// unselected.
		mFriendsListView.setAdapter(new EfficientAdapter(this));
		
	}

	private void intentUploaded() {
		About_CurrentPage.uploaded = 0;
		Intent intent = new Intent(this,UploadedActivity.class);
		this.startActivity(intent);
	}

	/**
	 * The request runs off the main thread. Results reach the views only through handler, which
	 * also hides the loading view. An IOException is logged and sends 0, which hides loading.
	 */
	private void initCategory() {
		picList.clear();
		loading.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {

			public void run() {
				try {
					queryResult = JsonLoader.getLoader("https://service.example/wcfayi/appdata.svc/i_g_jichushuju",
									mkCategoryQueryStringMap(),
									UploadDocumentInformationActivity.this).transform(
									OrdersQueryResultTransformer.getInstance());
					// A null result sends no message. Status 0 sends 1, which hides loading and
					// shows the data. Any other status sends 0, which only hides loading.
					if (queryResult != null) {
						if (queryResult.getStatus() == 0) {
							handler.sendEmptyMessage(1);
						} else
							handler.sendEmptyMessage(0);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading https://service.example/wcfayi/appdata.svc/i_g_jichushuju", e);
					handler.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}

	private Map<String, String> mkCategoryQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("para", "ayishangchuantupianleixing");
		return mkQueryStringMap(dataMap);
	}

	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		// Each request carries a new random request id and the current time in milliseconds.
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	private class ViewHolder {
		TextView name;
		ImageView imgView;
		TextView id;
		ImageView icon;
	}

	private class UpDateListStaus implements Runnable {
		private EfficientAdapter mAdapt;
		private View mView;

		public UpDateListStaus(View view, EfficientAdapter adapt) {
			mAdapt = adapt;
			mView = view;

		}

		public void run() {
			// Only one row shows the selected icon. The previously remembered holder is set back
			// to unselected before the tapped row is marked and remembered.
			if (mAdapt.getSelectHolder() != null) {
				mAdapt.getSelectHolder().imgView.setImageBitmap(BitmapFactory.decodeResource(
								mView.getResources(), R.drawable.unselected));
			}
			ViewHolder tmp = new ViewHolder();
			tmp.imgView = (ImageView) mView.findViewById(R.id.iv);
			upDateItemUi(tmp.imgView, true);
			mAdapt.setSelectHolder(tmp);

		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position indexes list directly, so list must still match the rows on screen
		// when a row is tapped.
		picType = list.get(position);
		LogUtil.e("TAG", "picTypeeeee1========================" + picType);
		EfficientAdapter adapt = (EfficientAdapter) parent.getAdapter();
		adapt.setCurSelectPosition(position);
		Handler h = new Handler();
		// The icon swap runs as a separate message on the main thread's queue, after this click
		// handler returns.
		h.post(new UpDateListStaus(view, adapt));

	}

	protected void showUiForNoData() {
		if (list.size() != 0) {
			TextView tv = (TextView) findViewById(android.R.id.empty);
			tv.setText("");
		}
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * -1 matches no position, so no row is drawn selected until a click sets it.
		 */
		private int mCurSelectPosition = -1;
		private ViewHolder mHolder;
		private ViewHolder mSelectHolder;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		public void setCurSelectPosition(int mCurSelectPosition) {
			this.mCurSelectPosition = mCurSelectPosition;
		}

		public ViewHolder getSelectHolder() {
			return mSelectHolder;
		}

		public void setSelectHolder(ViewHolder selectHolder) {
			mSelectHolder = selectHolder;
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself as the item.
		 * 
		 * @param position
		 *            Position of the item within the adapter's data set.
		 * @return The given position.
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Get the row id associated with the specified position in the list.
		 * 
		 * @param position
		 *            The position of the item within the adapter's data set whose
		 *            row id we want.
		 * @return The id of the item at the specified position.
		 */
		public long getItemId(int position) {
			return position;
		}

		public void notifyDataSetChanged() {
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @param position
		 *            The position of the item within the adapter's data set of the
		 *            item whose view we want.
		 * @param convertView
		 *            The old view to reuse, if possible. Note: You should check that
		 *            this view is non-null and of an appropriate type before using.
		 *            If it is not possible to convert this view to display the
		 *            correct data, this method can create a new view.
		 * @param parent
		 *            The parent that this view will eventually be attached to
		 * @return A View corresponding to the data at the specified position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls
			// to findViewById() on each row.

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adpt_upload_document_information,null);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				mHolder = new ViewHolder();
				mHolder.name = (TextView) convertView.findViewById(R.id.tv);
				mHolder.imgView = (ImageView) convertView.findViewById(R.id.iv);

				// Bind the data efficiently with the holder.
				convertView.setTag(mHolder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				mHolder = (ViewHolder) convertView.getTag();
			}

			// Rows are recycled, so every bind sets the icon. Otherwise a reused view could keep
			// another row's selected icon.
			if (position == mCurSelectPosition) {
				upDateItemUi(mHolder.imgView, true);
			} else {
				upDateItemUi(mHolder.imgView, false);
			}

			String str = list.get(position);
			LogUtil.e("TAG", "picTypeeeee2========================" + picType);
			mHolder.name.setText(str);
			return convertView;
		}

	}

	private void upDateItemUi(ImageView imgView, boolean b) {
		if (b) {
			imgView.setImageBitmap(BitmapFactory.decodeResource(imgView.getResources(),R.drawable.selected));
		} else {

			imgView.setImageBitmap(BitmapFactory.decodeResource(imgView.getResources(),R.drawable.unselected));
		}

	}

	/**
	 * This handler is created with the activity on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					loading.setVisibility(View.GONE);
					break;
				case 1:
					loading.setVisibility(View.GONE);
					// queryResult is written by the loader thread before the message is sent. A
					// null data list leaves the previous rows on screen.
					picList = queryResult.getDataInfo();
					if (picList != null) {
						setPicList(picList);
					}
					break;
			}
		}
	};

	private void buildData() {
	}

	@Override
	public void onStatus(int statusCode, String body) {
	}
}
