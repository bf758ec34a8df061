/*
 * Shows the worker's hourly orders as a paged pull-to-refresh list and lets the worker pick one
 * order to open a photo upload screen for. safeLoading blocks overlapping requests with isLoading.
 * A worker thread then builds the request map, fetches and transforms one page, stores it in
 * result and reports to the main-thread Handler, which gets code 3 last in every case. The static
 * page counter in About_CurrentPage is reset to 0 on start, on pull-down and on resume, and it
 * moves on after each non-empty page. Selection is kept in three places: picType holds the chosen
 * order number, the adapter holds the selected position and row holder, and selectedPosition
 * restores the scroll position after rows are appended.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.pull.PullToRefreshBase;
import com.zenrolia.android.worker.pull.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 清单历史的界面
 */
public class TemporaryHourlyOrdersActivity extends Activity implements View.OnClickListener, HttpResponseListener, AdapterView.OnItemClickListener {

	/**
	 * Set to the fixed endpoint each time loadRemoteEmployers runs, then read by the worker
	 * thread.
	 */
	private String dataUrl;
	private static final String TAG = "TemporaryHourlyOrdersActivity";

	private QueryCondition queryCondition;
	/**
	 * Holds only the newest page, not the whole list. It is written by the worker thread and read
	 * by the Handler and by the pull-up check.
	 */
	private QueryResult<Map<String, Object>> result;
	private EfficientAdapter adapter;
	/**
	 * True from the start of a load until the Handler gets code 3. While it is set, safeLoading
	 * and pull-down start no new request.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mrListView;
	private View selectedView;
	/**
	 * Order numbers in the same order as the adapter rows, so onItemClick can map a row position
	 * to an order with list.get(position).
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>();
	/**
	 * Maps an order number to that order's row map. The upload button uses it to check status, and
	 * intentHU uses it to serialize the order.
	 */
	private HashMap<String, Object> picMap = new HashMap<String, Object>();
     
	private TextView customer_evaluation_jiazai;
	// 加载显示
	private ProgressBar customer_evaluation_progressBar;
	private LinearLayout salaryHistoryNo_ll; // 当没有数据时  显示
	
	private View toastView;
	private TextView done;
	private TextView upload;
	/**
	 * Order number of the selected row. It is reset to "" when a fresh list starts, so the upload
	 * button then asks for a selection again.
	 */
	private String picType;
	
	private String shangchuanriqi;

	/**
	 * Last clicked row, kept so updateListView can scroll back to it after a page is appended. It
	 * is -1 before any click.
	 */
	private int selectedPosition=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tho_list);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}
    /**
     * Binds the header buttons and the loading views and inflates the custom toast layout, then
     * starts the first load. The page counter is zeroed first so the first request asks for page
     * 0.
     */
    private void inintView() {
    	
    	About_CurrentPage.notification_list_currentPage=0;
    	upload=(TextView) findViewById(R.id.upload);
    	upload.setOnClickListener(this);
    	done=(TextView) findViewById(R.id.done);
    	done.setAlpha(90);
    	done.setOnClickListener(this);
    	findViewById(R.id.account_balance_details_back).setOnClickListener(this);
    	customer_evaluation_progressBar = (ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
    	customer_evaluation_jiazai = (TextView) findViewById(R.id.customer_evaluation_jiazai);
    	salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
    	// Inflated once and reused by the offline toast in initConditions.
    	toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
    	
    	initConditions();
		
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload:
			Intent mIntent = new Intent(TemporaryHourlyOrdersActivity.this,
					UploadedActivity.class);
			startActivity(mIntent);
			break;
		// Three checks run in order: an order must be selected, its DINGDANZHUANGTAI must be 已完成,
		// and its DINGDANTUPIAN_ZHUANGTAI must be neither 未审批 nor 已审批. Only then does intentHU
		// open the upload screen.
		case R.id.done:
			MobclickAgent.onEvent(this, "TemporaryHourlyOrdersActivity2");
			LogUtil.i("TAG","done=======picType============"+picType);
			 // map is read only after the selection check has passed, so the null lookup for an
			 // empty picType is never dereferenced.
			 Map<String, Object> map=(Map<String, Object>) picMap.get(picType);
			if (picType==null||picType.length()==0) {
				Toast.makeText(this, "请先选择订单", Toast.LENGTH_SHORT)
				.show();
				return;
			}else if (!"已完成".equals(map
					.get("DINGDANZHUANGTAI"))) {
				Toast.makeText(this, "已完成订单才可以上传图片", Toast.LENGTH_SHORT)
						.show();
				return;
			} else if ("未审批".equals(map
					.get("DINGDANTUPIAN_ZHUANGTAI"))
					|| "已审批".equals(map
							.get("DINGDANTUPIAN_ZHUANGTAI"))) {
				Toast.makeText(this, "您已上传过照片", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
			intentHU();
			}
			break;
		case R.id.account_balance_details_back:
			MobclickAgent.onEvent(this, "TemporaryHourlyOrdersActivity1");
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Registers this screen with the application's activity list, then passes the selected order
	 * to the upload screen as a JSON string under the hourlyUpload extra. If serialization fails,
	 * the error is logged and no screen opens.
	 */
	private void intentHU() {
		Baomu51Application.getInstance().addActivity(this);
		Intent intent = new Intent(TemporaryHourlyOrdersActivity.this,
				HourlyUploadActivity.class);
		item = (Map<String, Object>) picMap
				.get(picType);
		try {
			intent.putExtra("hourlyUpload",
					SingletonHolder.OBJECT_MAPPER.writeValueAsString(item));
			startActivity(intent);
		} catch (IOException e) {
			LogUtil.e("workerapp", e.getMessage(), e);
		}
	}
	/**
	 * Indexes a page of orders by DINGDANHAO. It runs before updateListView creates the adapter,
	 * so a null adapter marks a fresh list and the old keys and selection are cleared first;
	 * otherwise keys are appended. A repeated order number overwrites its map entry but adds a
	 * second list item, and a missing number becomes the key "null".
	 */
	private void setPicList(List<Map<String, Object>> picList) {
		if (adapter == null) {
			picMap.clear();
			list.clear();
			picType = "";
		}
		for (int i = 0; i < picList.size(); i++) {
			picMap.put(picList.get(i).get("DINGDANHAO") + "", picList.get(i));
			list.add("" + picList.get(i).get("DINGDANHAO"));
		}
			LogUtil.i("TAG","picMap==============="+picMap.size());
		LogUtil.i("TAG","list==============="+list.size());
	}
	/**
	 * 更新listView
	 * 
	 * @param result
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		// Must run before the adapter null check below, because setPicList uses the same null
		// adapter to decide whether to clear.
		setPicList(result.getDataInfo());
		LogUtil.i("TAG","picList================"+picList.size());
		LogUtil.i("TAG","adapter================"+adapter);
		// On the first page the adapter adopts this page's list as its data. On later pages rows
		// are appended into that list, the adapter is set again so the list view rebuilds its
		// rows, and the view scrolls back to the last clicked row.
		if (adapter == null) {
			picList=result.getDataInfo();
			adapter = new EfficientAdapter(this);
			adapter.add(result.getDataInfo());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getDataInfo());
			mrListView.setAdapter(adapter);
			
			mrListView.setSelection(selectedPosition);
		}
		// Storing the server's paging info lets the next request reuse its page size.
		queryCondition.setPageInfo(result.getPageInfo());
	}

	/**
	 * JSON-encodes the worker id, the page counter and the page size into the data field of a
	 * ReqProtocol. The ReqProtocol also carries fixed protocol fields, the device id, a random
	 * request id and the current time in milliseconds. It runs on the worker thread inside
	 * loadRemoteEmployers.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null) { // 第一次使用初始化一个空查询
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// Restores the session when the application holds none, so the profile below can be read.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		// The id comes from the profile's Bh value, converted with Integer.valueOf.
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		// The page sent is the static counter, not pageInfo, so the first request after any reset
		// asks for page 0.
		dataMap.put("currentPage", About_CurrentPage.notification_list_currentPage);
		LogUtil.i("TAG","notification_list_currentPage================="+About_CurrentPage.notification_list_currentPage);
		dataMap.put("pageSize", pageInfo.getPageSize());

		ReqProtocol reqProtocol = new ReqProtocol();

		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = ((TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE));
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new java.util.Date().getTime());

		if (dataMap != null) {
			String data = null;
			// If encoding fails, the error is logged and the request goes out with null data.
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("workerapp", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}
	/**
	 * 初始化控件事件
	 */
	private void initConditions() {

		// Starts a load only when online. Offline, it hides the spinner and shows the custom toast
		// instead, but the list and its pull handlers are still set up below so a later pull can
		// retry. onResume calls this again, which turns both pull directions back on after an
		// empty page turned them off.
		if (IsConnectNetWork.network(this)) {
			safeLoading("", "");
		} else {
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			((TextView) toastView.findViewById(R.id.TextViewInfo))
					.setText("网络异常！请检查网络设置");
			toast.show();
		}

		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.salaryHistoryListView);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		// More rows load only on an explicit pull-up, not on scrolling to the bottom.
		mPullToRefreshListView.setScrollLoadEnabled(false);
		// 列表事件处理
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setOnItemClickListener(this);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing adapter makes the next updateListView start a fresh list and
						// clear the order keys. A pull made while a request is in flight is ignored.
						if (isLoading) {
							mPullToRefreshListView.onPullDownRefreshComplete();
							return;
						}
						adapter = null;
						About_CurrentPage.notification_list_currentPage=0;
						safeLoading("", "正在加载数据...");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With pageCount 3, pageIndex 2 is the last page and shows the no-more
						// toast, while pageIndex 1 loads the next page. With no result yet, it
						// always loads.
						if (result == null || !(result.getPageInfo().getPageIndex() == (result
								.getPageInfo().getPageCount() - 1))) { // 当前页不等于最大页码值
							safeLoading("", "");
						} else {
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(TemporaryHourlyOrdersActivity.this, "没有更多数据了",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	/**
	 * 设置listView显示更新时间
	 */
	private void setListUpdate() {
		// Closes both indicators whichever pull started the load. hasMoreData then follows whether
		// the page just loaded had rows, and the label shows the current month-day hour:minute.
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();

		if (result.getDataInfo().size() != 0
				&& !result.getDataInfo().isEmpty()) {
			mPullToRefreshListView.setHasMoreData(true);
		} else {
			mPullToRefreshListView.setHasMoreData(false);
		}
		// 更新最后刷新时间
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}
	/**
	 * 安全加载数据
	 * 
	 * @param title
	 * @param tip
	 */
	private void safeLoading(final String title, final String tip) {
		// When a load is already running the call is dropped, so the spinner and request are
		// started at most once at a time.
		if (!isLoading) {// 判断数据源是否正在加载
			customer_evaluation_progressBar.setVisibility(View.VISIBLE);
			customer_evaluation_jiazai.setVisibility(View.VISIBLE);

			loadRemoteEmployers();
		}
	}

	/**
	 * 异步加载
	 */
	private void loadRemoteEmployers() {
		// 异步线程加载
		dataUrl ="https://service.example/wcfayi/appdata.svc/i_g_ayixiaoshigongdingdanjilu";
		// Set before the thread starts, so a second safeLoading on the main thread sees it at
		// once. Only Handler code 3 clears it.
		isLoading = true;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking network call on this thread. The transformer turns the response
					// body into a paged result.
					result = JsonLoader.getLoader(dataUrl,
							mkQueryStringMap(),
							TemporaryHourlyOrdersActivity.this).transform(
							OrdersQueryResultTransformer.getInstance());

					if (result.getDataInfo() != null
							&& !result.getDataInfo().isEmpty()) {
						// The counter moves on only when rows arrive, so after an empty page the
						// same page number would be requested again.
						About_CurrentPage.notification_list_currentPage++;
						hasMore = true;
						
						hand.sendEmptyMessage(1);
					} else {
						hasMore = false;
						hand.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading "
							+ dataUrl, e);
					hand.sendEmptyMessage(4);
				} finally {
					// Sent after the outcome message, so the Handler handles 1, 2 or 4 first, and
					// then 3 clears isLoading and hides the spinner.
					hand.sendEmptyMessage(3);
				}
			}
			
		});
		thread.start();
	}
	/**
	 * Created with the activity on the main thread, so updates sent from the worker thread run
	 * here. Codes: 1 new rows, 2 empty page, 3 load finished, 4 network error.
	 */
	Handler hand = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				done.setVisibility(View.VISIBLE);
				salaryHistoryNo_ll.setVisibility(View.GONE);
				if (result != null) {
					LogUtil.i("TAG", "========result=========");
					updateListView(result);
					setListUpdate();
				}
				break;
			case 2:
				// An empty page, whether first or later, shows the no-data view, hides the upload
				// button and turns off both pulls. Only a later initConditions turns them back on.
				salaryHistoryNo_ll.setVisibility(View.VISIBLE);
				done.setVisibility(View.GONE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullLoadEnabled(false);
				mPullToRefreshListView.setPullRefreshEnabled(false);
				break;
			case 3:
				isLoading = false;
				customer_evaluation_progressBar.setVisibility(View.GONE);
				customer_evaluation_jiazai.setVisibility(View.GONE);
				break;
			case 4:
				// Closes both indicators so the pull UI does not stay open. The code 3 that
				// follows clears isLoading.
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				Toast.makeText(TemporaryHourlyOrdersActivity.this, "网络异常！请检查网络设置",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.i("TAG","selectedPosition==========="+selectedPosition);
		// Maps the row to its order number through list and marks the position in the adapter. It
		// then posts the image swap, which runs after this click handling returns.
		picType = list.get(position);
		LogUtil.i("TAG","picType========================" + picType);
		LogUtil.i("TAG","position========================" + position);
		EfficientAdapter adapt = (EfficientAdapter) parent.getAdapter();
		adapt.setCurSelectPosition(position);
		Handler handler = new Handler();
		handler.post(new UpDateListStaus(view, adapt));
		selectedPosition=position;
	}

	protected void showUiForNoData() {
		if (list.size() != 0) {
			TextView txemp = (TextView) findViewById(android.R.id.empty);
			txemp.setText("");
		}
	}

	/**
	 * Last order passed to the upload screen, set by intentHU.
	 */
	private Map<String, Object> item;

	/**
	 * 更新列表选中状态
	 * 
	 */
	class UpDateListStaus implements Runnable {
		private View mView;
		private EfficientAdapter mAdapt;

		public UpDateListStaus(View view, EfficientAdapter adapt) {
			mAdapt = adapt;
			mView = view;
		}

		@Override
		public void run() {
			// Turns the previously selected row's image back to unselected, then marks the clicked
			// row and stores a fresh holder for it, so one row at a time shows the selected image.
			if (mAdapt.getSelectHolder() != null) {
				ViewHolder selectHolder = null;
				selectHolder = mAdapt.getSelectHolder();
				selectHolder.imgView.setImageBitmap(BitmapFactory
						.decodeResource(mView.getResources(),
								R.drawable.txxz2));
			}

			ViewHolder tmp = new ViewHolder();
			tmp.imgView = (ImageView) mView.findViewById(R.id.single);
			upDateItemUi(tmp.imgView, true);
			mAdapt.setSelectHolder(tmp);

		}
	}

	/**
	 * Caches a row's views so getView skips findViewById on reused rows.
	 */
	private class ViewHolder {
		TextView id;
		TextView name;
		ImageView icon;
		ImageView imgView;
		TextView t1;
		TextView t2;
		TextView t3;
		TextView t4;
		TextView t5;
		TextView t6;
		TextView t7;
		TextView t8;
	}

	/**
	 * Backs the list with row maps appended page by page. It also remembers the selected position
	 * and the selected row's holder so UpDateListStaus can unmark that row later.
	 */
	private class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Map<String, Object>> data;
		/**
		 * -1 means no row is selected.
		 */
		private int mCurSelectPosition = -1;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public EfficientAdapter(Context context, List<Map<String, Object>> data) {
			mInflater = LayoutInflater.from(context);
			this.data = data;
		}

		public void setCurSelectPosition(int position) {
			mCurSelectPosition = position;
		}

		public ViewHolder getSelectHolder() {
			return mSelectHolder;
		}

		public void setSelectHolder(ViewHolder selectHolder) {
			mSelectHolder = selectHolder;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
		}

		private ViewHolder mHolder;
		private ViewHolder mSelectHolder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its views cached in the tag; a reused row takes its holder
			// back from the tag. mHolder is a field, valid only for the row being built.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adpt_tho_list, null);

				mHolder = new ViewHolder();

				mHolder.imgView = (ImageView) convertView
						.findViewById(R.id.single);
				mHolder.t1 = (TextView) convertView
						.findViewById(R.id.tho_orderId);

				mHolder.t2 = (TextView) convertView
						.findViewById(R.id.tho_orderMoney);
				mHolder.t3 = (TextView) convertView
						.findViewById(R.id.tho_service_time);
				 mHolder.t4 = (TextView) convertView
						.findViewById(R.id.tho_service_date);
				mHolder.t5 = (TextView) convertView
						.findViewById(R.id.tho_service_address);
				mHolder.t6 = (TextView) convertView
						.findViewById(R.id.tho_state);
				mHolder.t7 = (TextView) convertView
						.findViewById(R.id.tho_single_time);
				mHolder.t8 = (TextView) convertView
						.findViewById(R.id.tho_phone);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// The selected row is redrawn with the selected image and its holder recorded, so a
			// later click resets the row now on screen.
			if (position == mCurSelectPosition) {
				upDateItemUi(mHolder.imgView, true);
				setSelectHolder(mHolder);
			} else {
				upDateItemUi(mHolder.imgView, false);
			}
			LogUtil.i("TAG", "position=================" + position);
			String t1 = (String) (data.get(position).get("DINGDANHAO") == null ? ""
					: data.get(position).get("DINGDANHAO"));
			// DecimalFormat("0") prints whole numbers, so a ZONGJIA of 120.4 shows as 120元. Both
			// values must be Numbers, and a missing one prints 0.
			DecimalFormat format = new DecimalFormat("0");
			String t2 = format.format(data.get(position).get("ZONGJIA") == null ? 0
					: data.get(position).get("ZONGJIA"));
			String t3 = format.format(data.get(position).get("FUWUSHICHANG") == null ? 0
					: data.get(position).get("FUWUSHICHANG"));
			String t4 = (String) (data.get(position).get("FUWUSHIJIAN") == null ? ""
					: data.get(position).get("FUWUSHIJIAN"));
			// Keeps the first two colon-separated parts of FUWUSHIJIAN: 09:30:00 becomes 09:30, a
			// value with no colon stays as is, and an empty value stays empty.
			String[] t44 = t4.split("\\:");
			if (!"".equals(t4)) {
				if (t44.length > 1) {
					t4 = t44[0] + ":" + t44[1];
				} else {
					t4 = t44[0];
				}

			}

			String t5 = (String) (data.get(position).get("FUWUJUTIDIZHI") == null ? ""
					: data.get(position).get("FUWUJUTIDIZHI"));
			String t6 = (String) (data.get(position).get("DINGDANZHUANGTAI") == null ? ""
					: data.get(position).get("DINGDANZHUANGTAI"));
			String t7 = (String) (data.get(position).get("XIADANSHIJIAN") == null ? ""
					: data.get(position).get("XIADANSHIJIAN"));
			String t8 = (String) (data.get(position).get("XIADANSHOUJI") == null ? ""
					: data.get(position).get("XIADANSHOUJI"));

			mHolder.t1.setText(t1);
			mHolder.t2.setText(t2 + "元");

			mHolder.t3.setText(t3 + "小时");
			mHolder.t4.setText(t4);
			mHolder.t5.setText(t5);
			mHolder.t6.setText(t6);
			mHolder.t7.setText(t7);
			mHolder.t8.setText(t8);
			return convertView;
		}

		public void update(List<Map<String, Object>> data) {
			this.data = data;
			update();
		}

		public void clear(List<Map<String, Object>> data) {
			this.data = data;
			data.clear();
			update();
		}

		/**
		 * The first call keeps the passed list itself as the backing data, and later calls append
		 * into it. Rows therefore grow across pages until the adapter is replaced.
		 */
		public void add(List<Map<String, Object>> data) {
			LogUtil.i("TAG", "data====================1" + data);

			if (this.data == null) {
				this.data = data;
			} else {
				this.data.addAll(data);
			}
			LogUtil.i("TAG", "data====================2" + data.size());

		}

		public void update() {
			notifyDataSetChanged();
		}
	}

	/**
	 * 设置选中和非选中的图片
	 * 
	 * @param imgView
	 * @param b
	 */
	private void upDateItemUi(ImageView imgView, boolean b) {
		// txxz1 marks the selected row and txxz2 an unselected one. Each call decodes the bitmap
		// again.
		if (b) {
			imgView.setImageBitmap(BitmapFactory.decodeResource(
					imgView.getResources(), R.drawable.txxz1));
			LogUtil.i("TAG", "======b=====1====" + b);
		} else {
			imgView.setImageBitmap(BitmapFactory.decodeResource(
					imgView.getResources(), R.drawable.txxz2));
			LogUtil.i("TAG", "======b=====2====" + b);
		}
	}
	@Override
	public void onStatus(int statusCode, String body) {
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Zeroes the page counter each time the screen becomes visible, so a reload from onResume
		// starts at page 0.
		About_CurrentPage.notification_list_currentPage=0;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TemporaryHourlyOrdersActivity"); // 统计页面	
		MobclickAgent.onResume(this);  

		// A non-null adapter means rows were loaded earlier. The list is detached, the adapter
		// dropped and the data reloaded from page 0, so the rows are rebuilt from the server's
		// current data.
		if (adapter!=null) {
			mrListView.setAdapter(null);
			adapter.notifyDataSetChanged();
			adapter = null;
			About_CurrentPage.notification_list_currentPage=0;
			initConditions();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TemporaryHourlyOrdersActivity");
		MobclickAgent.onPause(this);
	}

}
