/*
 * Shows the share-reward description and starts app sharing. onCreate wires the back and share
 * buttons. When the network is up, loadMiaoshu fetches the description on a worker thread and
 * posts one message to handler, which hides the loading view and sets the text on the main thread.
 * Without a network, the loading view is hidden at once and the shared network toast is shown.
 * Tapping share stores integral type 3 in the application before MoreOpenShare opens.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.widget.MoreOpenShare;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享有礼：显示分享奖励说明（i_g_fenxiangjianglimiaoshu），分享本应用；微信分享成功后
 * WXEntryActivity 按积分类型 3 发放积分。
 */
public class ShareGiftActivity extends Activity implements View.OnClickListener, HttpResponseListener {
	private static final String TAG = "ShareGiftActivity";
	private View loading;
	private TextView miaoshu;

	/** obj: the reward text, or the server message when there is none. */
	private Handler handler = new Handler() {
		// Runs on the main thread. It always hides loading, even when the load failed and obj is
		// null; in that case the layout's own text stays.
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			if (msg.obj != null) {
				miaoshu.setText(String.valueOf(msg.obj));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_gift);
		PushAgent.getInstance(this).onAppStart();
		loading = findViewById(R.id.loading);
		miaoshu = (TextView) findViewById(R.id.share_gift_miaoshu);
		findViewById(R.id.share_gift_back).setOnClickListener(this);
		findViewById(R.id.share_gift_share).setOnClickListener(this);
		if (IsConnectNetWork.network(this)) {
			loadMiaoshu();
		} else {
			loading.setVisibility(View.GONE);
			ZhiFuActivity.toastNetwork(this);
		}
	}

	private void loadMiaoshu() {
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// Obtained before the try so a message, with obj still null, is sent even when the
				// request throws; without it the loading view would never be hidden.
				Message msg = handler.obtainMessage(1);
				try {
					dataMap.put("baomu_id", ZhiFuActivity.baomuId());
					QueryResult<Map<String, Object>> result = JsonLoader.getLoader(
							Constants.BASEURL + Constants.i_g_fenxiangjianglimiaoshu,
							ZhiFuActivity.mkQueryStringMap(ShareGiftActivity.this, dataMap), ShareGiftActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					// A null result or an empty data list falls back to the server message; when
					// there are rows, only the first row's MIAOSHU is used.
					List<Map<String, Object>> list = result == null ? null : result.getDataInfo();
					if (list != null && !list.isEmpty()) {
						msg.obj = list.get(0).get("MIAOSHU");
					} else if (result != null) {
						msg.obj = result.getMessage();
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "loading " + Constants.i_g_fenxiangjianglimiaoshu, e);
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_gift_back:
			finish();
			break;
		case R.id.share_gift_share:
			// Sharing the app, as from MoreActivity's share entry.
			Baomu51Application.getInstance().setIntegralType(3);
			startActivity(new Intent(this, MoreOpenShare.class));
			break;
		}
	}

	@Override
	public void onStatus(int statusCode, String body) {
	}

	@Override
	public void onResume() {
		super.onResume();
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
