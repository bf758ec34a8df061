/*
 * Decodes the JSON row passed as "luggage" into a map. It fills the name, ID and stored-days
 * fields from the NAME, ID and YICUNFANGTIANSHU entries. Numbers go through number(), so whole
 * values show without decimals.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * 行李详情：显示 "luggage"（行李列表一行的 JSON）中的物品名称、编号和已存放天数。
 */
public class LuggageDetailsActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "LuggageDetailsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luggage_details);
		PushAgent.getInstance(this).onAppStart();
		findViewById(R.id.back).setOnClickListener(this);
		String json = getIntent().getStringExtra("luggage");
		// Without the extra, the fields keep the layout's own text; back still works because its
		// listener is already set.
		if (json == null) {
			return;
		}
		try {
			Map<String, Object> luggage = SingletonHolder.OBJECT_MAPPER.readValue(json, Map.class);
			((TextView) findViewById(R.id.luggage_name)).setText(luggage.get("NAME") == null ? "" : luggage.get("NAME").toString());
			((TextView) findViewById(R.id.luggage_id)).setText(number(luggage.get("ID")));
			((TextView) findViewById(R.id.luggage_days)).setText(number(luggage.get("YICUNFANGTIANSHU")) + "天");
		} catch (IOException e) {
			// On a decode error, the fields keep the layout's text and only a log entry is
			// written.
			LogUtil.e(TAG, "luggage decode error", e);
		}
	}

	/** 数字去掉小数，例如 3.0 显示为 "3"；没有值时为空 */
	private String number(Object value) {
		// A non-numeric value, such as a quoted "3", also gives "". DecimalFormat rounds
		// half-even, so 2.5 shows "2" and 3.5 shows "4".
		return value instanceof Number ? new DecimalFormat("0").format(value) : "";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
