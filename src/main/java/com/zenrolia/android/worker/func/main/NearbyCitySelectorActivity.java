/*
 * Lets the user pick a city and returns it to the caller as an activity result. The screen shows
 * the located city passed in the intent, the recently visited city kept by the application, and a
 * grid of every entry in InnerData.CITY_LIST. Codes for the first two are found by matching their
 * names against that list. All three choices end in intentCity, which puts cityCode and cityName
 * into the result, records the city as recently visited and finishes.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.NearbyGridViewAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

public class NearbyCitySelectorActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String		TAG				= "NearbyCitySelectorActivity";
	private TextView				dqdwcs_tv;
	private TextView				zjfwcs_tv;

	private GridView				nearbyGridView;
	private ArrayList<QueryCondition.Item>	nearbyList;

	private String					currentLocationCity;
	private String					currentLocationCityCode;
	private String					recentVisitCity;
	private String					recentVisitCityCode;

	private NearbyGridViewAdapter	mNearbyGridViewAdapter;
	private Boolean					flag			= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.selector_city);
		for (QueryCondition.Item item : InnerData.CITY_LIST) {
			LogUtil.e("onCreateView2", "==================" + item.getValue() + ":" + item.getCode());
		}
		initUI();

	}

	private void initUI() {
		// Both names must be non-null, since the loop below calls equals on them.
		currentLocationCity = getIntent().getStringExtra("currentLocationCity");
		recentVisitCity = Baomu51Application.getInstance().getRecentVisitCity();
		dqdwcs_tv = (TextView) findViewById(R.id.dqdwcs);
		zjfwcs_tv = (TextView) findViewById(R.id.zjfwcs);
		dqdwcs_tv.setOnClickListener(this);
		zjfwcs_tv.setOnClickListener(this);

		zjfwcs_tv.setText(recentVisitCity);
		dqdwcs_tv.setText(currentLocationCity);

		// Saved after the previous recent city has been read and shown, so the next visit shows
		// this location as the recent city.
		Baomu51Application.getInstance().saveRecentVisitCity(currentLocationCity);

		findViewById(R.id.city_selector_back).setOnClickListener(this);
		nearbyGridView = (GridView) findViewById(R.id.selector_city_gridview);

		mNearbyGridViewAdapter = (NearbyGridViewAdapter) nearbyGridView.getAdapter();
		nearbyList = new ArrayList<QueryCondition.Item>();
		// Matches by name. A name absent from the list leaves its code null, which intentCity
		// sends as an empty cityCode; when names repeat, the last match wins.
		for (QueryCondition.Item item : InnerData.CITY_LIST) {
			LogUtil.e("getValue123", "================" + item.getValue());
			if (currentLocationCity.equals(item.getValue())) {
				currentLocationCityCode = item.getCode();
				LogUtil.e("currentLocationCity", "=============" + currentLocationCity);
				LogUtil.e("currentLocationCityCode", "=============" + currentLocationCityCode);
			}
			if (recentVisitCity.equals(item.getValue())) {
				recentVisitCityCode = item.getCode();
				LogUtil.e("recentVisitCity", "=============" + recentVisitCity);
				LogUtil.e("recentVisitCityCode", "=============" + recentVisitCityCode);
			}
			LogUtil.e("nearbyList", "========" + item.getValue());
		}
		for (QueryCondition.Item item : InnerData.CITY_LIST) {
			LogUtil.e("QueryCondition", "==================" + item.getValue() + ":" + item.getCode());
		}
		LogUtil.e("nearbyList", "=============" + nearbyList);
		// The adapter and the click listener are installed together, and only when the layout left
		// the grid without an adapter.
		if (mNearbyGridViewAdapter == null) {
			mNearbyGridViewAdapter = new NearbyGridViewAdapter(this, (ArrayList) InnerData.CITY_LIST);
			nearbyGridView.setAdapter(mNearbyGridViewAdapter);
			nearbyGridView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_selector_back:
			MobclickAgent.onEvent(NearbyCitySelectorActivity.this, "NearbyCitySelectorActivity3");
			finish();
			break;
		case R.id.dqdwcs:
			MobclickAgent.onEvent(NearbyCitySelectorActivity.this, "NearbyCitySelectorActivity1");
			intentCity(new QueryCondition.Item(currentLocationCityCode, currentLocationCity));
			break;
		case R.id.zjfwcs:
			MobclickAgent.onEvent(NearbyCitySelectorActivity.this, "NearbyCitySelectorActivity2");
			intentCity(new QueryCondition.Item(recentVisitCityCode, recentVisitCity));
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MobclickAgent.onEvent(NearbyCitySelectorActivity.this, "NearbyCitySelectorActivity4");
		// Reads the item through the adapter at the clicked position, so grid positions follow the
		// order of InnerData.CITY_LIST.
		NearbyGridViewAdapter adapter = (NearbyGridViewAdapter) parent.getAdapter();
		QueryCondition.Item item = (QueryCondition.Item) adapter.getItem(position);
		intentCity(item);
	}

	/**
	 * A null code or name becomes an empty string. If anything in the try throws, it is logged and
	 * the activity still returns code 3000 with whatever extras were already set; a null item, for
	 * example, returns an intent with no extras. MainActivity is only set as the target class: the
	 * intent is handed back through setResult and is not started.
	 */
	public void intentCity(QueryCondition.Item item) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		try {
			LogUtil.e("cityCode", "==================" + item.getCode());
			intent.putExtra("cityCode", item.getCode() == null ? "" : item.getCode().toString());
			LogUtil.e("cityName", "===================" + item.getValue());
			intent.putExtra("cityName", item.getValue() == null ? "" : item.getValue().toString());

			Baomu51Application.getInstance().setRecentVisitCitys(item.getValue() == null ? "" : item.getValue().toString());

		} catch (Exception e) {

			LogUtil.e("zenrolia", e.getMessage(), e);
		}
		setResult(3000, intent);
		finish();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported in pairs across onResume and onPause under TAG.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

}
