/*
 * Shows employers near the device's current location in a list and opens the map or an employer's
 * detail screen on request. The query condition, the shake detector and the list adapter are
 * created once and kept when the view is rebuilt. On resume, the fragment either asks MainActivity
 * for a location fix or reuses what it already has. afterLocated then stores the point and fires
 * the condition, which leads to onConditionChanged, then safeLoading, then a background request.
 * That request's result is posted back to the main thread and put into the list.
 */
package com.zenrolia.android.worker.func.main.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.EmployerDetailActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.NearbyMapActivity;
import com.zenrolia.android.worker.func.main.adapter.SearchEmployerListViewAdapter;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.QueryResultTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.loc.LocationHandler;
import com.zenrolia.android.worker.inf.loc.LocationPoint;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.ShakingSupport;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A fragment for displaying nearby employers.
 * 
 */
public class NearbyFragment extends Fragment implements View.OnClickListener,
		LocationHandler, ShakingSupport.OnShakingListener, 
		AbsListView.OnScrollListener, QueryCondition.ChangedListener, AdapterView.OnItemClickListener {
	// for debug
	private static final String TAG = "NearbyFragment";

	/**
	 * Root of the inflated layout; registerCommand and setMyLocationTip find their child views
	 * through it.
	 */
	private View view;

	private ListView   searchEmployerListView;
	
	/**
	 * Set to true by loadRemoteEmployers on the caller's thread and cleared in the worker's
	 * finally block, so safeLoading ignores calls while a request is in flight.
	 */
	private volatile boolean isLoading = false;
	
	private SearchEmployerListViewAdapter adapter;

	// the main activity
	private MainActivity mainActivity;

	private ShakingSupport shakingSupport;

	// the data ajax url
	private String dataUrl;

	/**
	 * Holds the location point and paging that mkQueryStringMap sends; this fragment is its
	 * changed listener, set up in onCreateView.
	 */
	private QueryCondition queryCondition ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_nearby, container, false);

		mainActivity = (MainActivity) getActivity();

		// register commands
		registerCommand();

		// These null checks keep the condition, shake support and adapter across view recreation,
		// so returning to the tab keeps earlier results.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
			queryCondition.setChangedListener(this);
		}

		// detection of shaking event
		if (shakingSupport == null) {
			shakingSupport = ShakingSupport.getSupport(mainActivity, this);
		}

		// the default data url
		dataUrl = getString(R.string.nearby_search_url);
		// The ListView is new on every onCreateView, so the kept adapter must be bound to it
		// again.
		searchEmployerListView = (ListView) view.findViewById(R.id.searchEmployerListView);
		if(adapter==null){
			adapter = new SearchEmployerListViewAdapter(getActivity());
		}
		searchEmployerListView.setAdapter(adapter);
		
		searchEmployerListView
		.setOnScrollListener(this);
		searchEmployerListView.setOnItemClickListener(this);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// 友盟统计
		MobclickAgent.onResume(getActivity());
		// 利用页面分析可以统计页面中的指标
		MobclickAgent.onPageStart("NearbyFragment");

		// There are three cases. With no location yet, a fix is requested. With data already
		// loaded, the list is refreshed and the tip is redrawn. With a location but an empty list,
		// a fresh load runs.
		LocationPoint locationPoint = queryCondition.getLocationPoint() ;
		if ( queryCondition.getLocationPoint() == null) {
			// first enter of user in this tab
			setMyLocationTip("正在定位...");
			// The fix arrives later through afterLocated, which triggers the first load.
			mainActivity.requestLocating(this);
		} else if (adapter.hasData()) {
			adapter.update() ;
			String address = locationPoint.getAddress();
			setMyLocationTip(address == null ? "未知位置！" : ("您在" + address + "附近!  "));
		} else {
			// listViewHasData = false
			onConditionChanged(queryCondition);
		}
		
		// Paired with stopDetect in onPause, onStop and onDetach, so detection only runs while the
		// fragment is resumed.
		shakingSupport.startDetect();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd("NearbyFragment");
		MobclickAgent.onPause(getActivity());

		mainActivity.stopLocating();
		shakingSupport.stopDetect();
	}

	@Override
	public void onStop() {
		super.onStop();
		mainActivity.stopLocating();
		shakingSupport.stopDetect();
	}

	// register commands
	private void registerCommand() {
		// user profile here
		view.findViewById(R.id.userProfile).setOnClickListener(this);
		view.findViewById(R.id.mapViewMode).setOnClickListener(this);
	}

	private void setMyLocationTip(String tip) {
		// The tip is always followed by the nearby_my_place_tip_sufix string; any failure, such as
		// a missing view, is swallowed so callbacks after detach do nothing.
		try {
			((TextView) view.findViewById(R.id.myPlaceTip))
					.setText(tip
							+ mainActivity
									.getString(R.string.nearby_my_place_tip_sufix));
		} catch (Exception e) {
			// may be we are not attached ;)
		}
	}

	// switch to map view
	private void openMapView() {
		// The map screen needs a located point, so before the first fix a toast is shown instead.
		if (this.queryCondition!=null  && this.queryCondition.getLocationPoint() != null) {
			LocationPoint locationPoint = this.queryCondition.getLocationPoint() ;
			Intent intent = new Intent(mainActivity, NearbyMapActivity.class);
			intent.putExtra("locationPoint", locationPoint);
			startActivity(intent);
		} else {
			mainActivity.showToastText("请等待定位成功!");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		shakingSupport.stopDetect();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only mapViewMode is handled; clicks from userProfile, also registered with this
		// listener, fall into the default branch.
		case R.id.mapViewMode:
			openMapView();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void afterLocated(LocationPoint locationPoint) {
		// A fix without an address still updates the tip, with the unknown-location text.
		String address = locationPoint.getAddress();
		setMyLocationTip(address == null ? "未知位置！" : ("您在" + address + "附近!  "));
		// Locating stops after the first fix; the point is stored before fireChanged so the query
		// that follows carries the new coordinates.
		mainActivity.stopLocating();
		this.queryCondition.setLocationPoint(locationPoint);
		this.queryCondition.fireChanged(); //会自动加载数据
	}

	@Override
	public void locatingError() {
	}

	// shaking detected
	@Override
	public void onShaking() {
		// Shaking asks for a new fix; afterLocated then replaces the point and reloads the list
		// for it.
		mainActivity.requestLocating(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onConditionChanged(QueryCondition condition) {
		// These two strings are passed as the loading dialog's title and message.
		safeLoading("\u627e\u5ba2\u6237", "\u6b63\u5728\u52aa\u529b\u4e3a\u60a8\u67e5\u627e\u4e2d...");
	}
	
	// load remote employers unless a load is already running
	private synchronized void safeLoading(String tiltle, String tip) {
		// Synchronized together with the flag: a call made while loading shows no dialog and
		// starts no second request.
		if (!isLoading) {
			mainActivity.requestLoadingDialog(tiltle, tip);
			loadRemoteEmployers();
		}
	}
	
	// load remote employers
	private synchronized void loadRemoteEmployers() {
		// The flag is raised before the thread starts, so a safeLoading call right after already
		// sees it.
		isLoading = true;
		// use another thread
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread; mkQueryStringMap reads queryCondition and device
					// data here, and the transformer turns the response into a page of row maps.
					final QueryResult<Map<String, Object>> result = JsonLoader
							.getLoader(dataUrl, mkQueryStringMap(), (MainActivity)getActivity())
							.transform(QueryResultTransformer.getInstance());
					if (mainActivity != null) {
						// List updates must happen on the main thread, so the result is handed
						// back through MainActivity.
						mainActivity.runInMainThread(new Runnable() {
							@Override
							public void run() {
								updateListView(result);
							}
						});
					}
				} catch (IOException e) {
					// LOG this error
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					mainActivity.showNetworkErrorToast();
				} finally {
					if (mainActivity != null) {
						mainActivity.dismissLoading();
					}
					isLoading = false;
				}
			}
		});
		thread.start();
	}

	// make querying parameters
	private Map<String, String> mkQueryStringMap() {
		// Fixed envelope fields, plus the device id as client id, a random UUID per request and
		// the current time in milliseconds.
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());
		
		PageInfo pageInfo = this.queryCondition.getPageInfo() ;
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("currentPage", pageInfo.getPageIndex());
		dataMap.put("pageSize", pageInfo.getPageSize());
		
		LocationPoint locationPoint = this.queryCondition.getLocationPoint() ;
		// Coordinates are sent only once located; before that the request carries only paging.
		if(locationPoint != null){
			dataMap.put("jingdu", locationPoint.getLongitude());
			dataMap.put("weidu", locationPoint.getLatitude());
		}
		
		// If JSON encoding fails, the error is logged and data stays null in the request.
		String data = null;
		try {
			data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
		} catch (IOException e) {
			LogUtil.e("zenrolia", "query string data encode error", e);
		}
		reqProtocol.setData(data);
		
		return reqProtocol.toRequestMap() ;
	}

	// update the list view
	private void updateListView(QueryResult<Map<String, Object>> result) {
		// The adapter is read back from the list view and recreated if none is bound.
		SearchEmployerListViewAdapter adapter = (SearchEmployerListViewAdapter) searchEmployerListView
				.getAdapter();
		if (adapter == null) {
			adapter = new SearchEmployerListViewAdapter(getActivity());
			searchEmployerListView.setAdapter(adapter);
		}
		// The server's paging replaces the condition's, so the next request uses the returned page
		// info.
		this.queryCondition.setPageInfo(result.getPageInfo());
		adapter.update(result.getList());
		// reset the selection
		searchEmployerListView.setSelection(0);
	}

	// in the list
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SearchEmployerListViewAdapter adapter = (SearchEmployerListViewAdapter) parent
				.getAdapter();
		@SuppressWarnings("unchecked")
		Map<String, Object> item = (Map<String, Object>) adapter
				.getItem(position);
		Intent intent = new Intent(mainActivity, EmployerDetailActivity.class);
		// add the employer info
		try {
			// The clicked row is passed to the detail screen as a JSON string; if encoding fails,
			// the screen still opens without it.
			intent.putExtra("employer",
					SingletonHolder.OBJECT_MAPPER.writeValueAsString(item));
		} catch (IOException e) {
			LogUtil.e("zenrolia", e.getMessage(), e);
		}
		startActivity(intent);
	}
}
