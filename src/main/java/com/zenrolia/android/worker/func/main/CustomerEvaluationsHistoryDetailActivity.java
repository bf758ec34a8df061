/*
 * Shows one evaluation record that arrives as a JSON string in the "cesHistoryDetail" extra.
 * inintView reads the extra, treating a missing one as an empty string, binds the views, and makes
 * the three radio buttons display-only. initData then parses the JSON into a map and fills the
 * avatar, text fields, rating button and labels. Any exception during parsing or filling is
 * printed, and the views after the failing step keep their layout defaults.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 客户评价历史详情
 * 
 * */
public class CustomerEvaluationsHistoryDetailActivity extends Activity
		implements OnClickListener {
	private static final String TAG = "CustomerEvaluationsHistoryDetailActivity";

	private ImageView ces_history_iv;
	private TextView ces_history_name;
	private TextView ces_history_store;
	private TextView ces_history_tel;

	private RadioButton ces_history_praise;
	private RadioButton ces_history_comment;
	private RadioButton ces_history_bad;

	private TextView ces_history_attitude;
	private TextView ces_history_ability;

	private TextView ces_history_content;

	/**
	 * The JSON for a single row; never null after inintView.
	 */
	private String cesHistoryDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ces_history_detail);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		inintView();
	}

	private void inintView() {
		// A missing extra becomes "", which makes initData skip all parsing.
		cesHistoryDetail = getIntent().getStringExtra("cesHistoryDetail") == null ? ""
				: getIntent().getStringExtra("cesHistoryDetail");

		LogUtil.e("CustomerEvaluationsHistoryDetailActivity", "==============="
				+ cesHistoryDetail);

		findViewById(R.id.ces_history_back).setOnClickListener(this);

		ces_history_iv = (ImageView) findViewById(R.id.ces_history_iv);

		ces_history_name = (TextView) findViewById(R.id.ces_history_name);
		ces_history_store = (TextView) findViewById(R.id.ces_history_store);
		ces_history_tel = (TextView) findViewById(R.id.ces_history_tel);

		ces_history_praise = (RadioButton) findViewById(R.id.ces_history_praise);
		ces_history_comment = (RadioButton) findViewById(R.id.ces_history_comment);
		ces_history_bad = (RadioButton) findViewById(R.id.ces_history_bad);

		ces_history_attitude = (TextView) findViewById(R.id.ces_history_attitude);
		ces_history_ability = (TextView) findViewById(R.id.ces_history_ability);

		ces_history_content = (TextView) findViewById(R.id.ces_history_content);

		// The radio buttons only show the stored rating, so the user cannot change them.
		ces_history_praise.setClickable(false);
		ces_history_comment.setClickable(false);
		ces_history_bad.setClickable(false);

		initData(cesHistoryDetail);

	}

	/**
	 * Values are matched by their string form. A JSON number 1.0 read as a Double gives "1.0" and
	 * matches, while an Integer 1 gives "1" and matches no branch.
	 */
	@SuppressWarnings("unchecked")
	private void initData(String detail) {
		try {
			if (!"".equals(detail)) {
				Map<String, Object> cesData = SingletonHolder.OBJECT_MAPPER
						.readValue(detail, Map.class);
				// A null or missing TOUXIANG_URL becomes "", so the hand drawable is shown instead
				// of a loaded image.
				String img_url = cesData.get("TOUXIANG_URL") == null ? ""
						: cesData.get("TOUXIANG_URL") + "";
				LogUtil.e("CustomerEvaluationsHistoryDetailActivity",
						"=========" + img_url);
				if (!"".equals(img_url)) {
					ImageLoader.getInstance().displayImage(img_url,
							ces_history_iv);
				} else {
					ces_history_iv.setImageResource(R.drawable.hand);
				}
				// Concatenating with "" turns a missing key into the text "null", which is then
				// shown as is.
				String name = cesData.get("XINGMING") + "";
				LogUtil.e("CustomerEvaluationsHistoryDetailActivity",
						"=========" + name);
				ces_history_name.setText(name);

				String store = cesData.get("MENDIANMINGCHENG") + "";
				LogUtil.e("CustomerEvaluationsHistoryDetailActivity",
						"=========" + store);
				ces_history_store.setText(store);

				// DecimalFormat("0") prints a number with no fraction or grouping, so 12345.0
				// becomes "12345". A value that is not a Number throws IllegalArgumentException,
				// which the catch below handles, leaving the later views unset.
				String tel = new DecimalFormat("0")
						.format(cesData.get("KHDBSHOUJIHAO")) + "";
				LogUtil.e("CustomerEvaluationsHistoryDetailActivity",
						"=========" + tel);
				ces_history_tel.setText(tel);

				// Values 1.0, 2.0 and 3.0 each check one of the three buttons; any other value
				// leaves all three unchecked.
				String pj = cesData.get("PINGJIA") + "";
				if ("1.0".equals(pj)) {
					ces_history_praise.setChecked(true);
				} else if ("2.0".equals(pj)) {
					ces_history_comment.setChecked(true);
				} else if ("3.0".equals(pj)) {
					ces_history_bad.setChecked(true);
				}

				// Values 2.0 to 5.0 map to four fixed labels; any other value keeps the layout's
				// text.
				String td = cesData.get("GONGZUOTAIDU") + "";
				if ("2.0".equals(td)) {
					ces_history_attitude.setText("不满意");
				} else if ("3.0".equals(td)) {
					ces_history_attitude.setText("一般");
				} else if ("4.0".equals(td)) {
					ces_history_attitude.setText("满意");
				} else if ("5.0".equals(td)) {
					ces_history_attitude.setText("很满意");
				}

				// Uses the same 2.0–5.0 scale and labels as GONGZUOTAIDU.
				String nl = cesData.get("GONGZUONENGLI") + "";
				if ("2.0".equals(nl)) {
					ces_history_ability.setText("不满意");
				} else if ("3.0".equals(nl)) {
					ces_history_ability.setText("一般");
				} else if ("4.0".equals(nl)) {
					ces_history_ability.setText("满意");
				} else if ("5.0".equals(nl)) {
					ces_history_ability.setText("很满意");
				}

				String content = cesData.get("WENZI_PINGJIA") + "";
				ces_history_content.setText(content);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CustomerEvaluationsHistoryDetailActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CustomerEvaluationsHistoryDetailActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Only the back button is handled; it closes this screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ces_history_back:
			finish();
			break;

		default:
			break;
		}
	}
}
