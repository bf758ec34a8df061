/*
 * Shows a vertically flipping home-page notice board. Construction inflates a ViewFlipper layout,
 * starts it flipping, then fetches notices on a background thread. That worker thread builds a
 * request map, issues an HTTP GET and parses the reply into carouselResult. When the status is 0
 * it sends message 1 to handler, which rebuilds the flipper pages on the thread that created the
 * view. The message is the handoff: carouselResult is written by the worker and read by
 * bindNotices only after it arrives. Each flipper page holds two notices stacked vertically.
 */
package com.zenrolia.android.worker.inf.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * 首页公示信息或轮播信息(ViewFlipper)
 * 
 */
@SuppressLint("HandlerLeak")
public class PublicNoticeView extends LinearLayout {
	private  static final String TAG = "PublicNoticeView";
	private View scrollTitleView;  //上下滚动标题
	private String dataUrl;
	private RespProtocol respProtocol;
	/**
	 * Written by the request thread; bindNotices reads its rows as maps keyed BIAOTI1, NEIRONG1
	 * and BUCHONG1.
	 */
	private QueryResult<Map<String, Object>> carouselResult; //信息
	/**
	 * Only status 0 leads to message 1 and a redraw; any other value leaves the current pages in
	 * place.
	 */
	private int status;  //返回结果状态
	private Intent intent;
	private RelativeLayout pnv_rl;
	private Context mcontext;
	private ViewFlipper viewFlipper;
	
	public PublicNoticeView(Context context) {
		super(context);
		mcontext = context;
		// The layout is bound before the fetch starts, so viewFlipper exists by the time
		// bindNotices runs.
		test();
	}

	// 为了让该自定义组件能在 Layout XML声明，就必须要构建带有Context与AttributeSet两个参数的构造方法
	public PublicNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		test();
	}
	
	
	
	
	
	/**
	 * 绑定布局
	 */
	public void bindLinearLayout() {
		// 为这个水平的LinearLayout动态地添加滚动标题布局
		scrollTitleView = LayoutInflater.from(mcontext).inflate(R.layout.public_notice_view, null);
		// 指定scrollTitleView 布局的大小
		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		this.addView(scrollTitleView, params);
		viewFlipper = (ViewFlipper) scrollTitleView.findViewById(R.id.flipper_scrollTitle);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mcontext,R.anim.push_up_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mcontext,R.anim.push_up_out));
		viewFlipper.startFlipping(); // 开始自动滚动
	}

	
	/**
	 * Called from both constructors: binds the layout first, then starts the asynchronous fetch.
	 */
	private void test(){
		bindLinearLayout();
		getPublicNotices();
	}
	
	
	@SuppressWarnings("static-access")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				bindNotices();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 首页轮播标题
	 */
	private void bindNotices() {
		// Clearing first makes a repeated fetch replace the pages rather than append to them.
		viewFlipper.removeAllViews();
			// The loop steps two rows per page: the body advances i once at the pairing step, and
			// the loop header adds one more. With 5 rows, the pages get rows 0 and 1, then 2 and
			// 3, then 4 with an empty second line.
			for (int i = 0; i <carouselResult.getDataInfo().size(); i++) {
				// String concatenation turns each value into text, so a missing key shows as the
				// word null.
				final String t1 = carouselResult.getDataInfo().get(i).get("BIAOTI1") + "";
				final String t2 = carouselResult.getDataInfo().get(i).get("NEIRONG1") + "";
				final String t3 = carouselResult.getDataInfo().get(i).get("BUCHONG1") + "";
				LinearLayout.LayoutParams layoutParamsTextView1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParamsTextView1.gravity = Gravity.CENTER_VERTICAL;
				TextView tv1 = new TextView(mcontext);
				tv1.setLayoutParams(layoutParamsTextView1);
				tv1.setText(t1);
				tv1.setBackgroundResource(R.drawable.shape_fillet_2);
				tv1.setTextColor(getResources().getColor(R.color.app_background));
				tv1.setTextSize(12);
				TextView tv2 = new TextView(mcontext);
				tv2.setPadding(5, 0, 0, 0);
				tv2.setText(t2);
				tv2.setTextColor(getResources().getColor(R.color.color_gray_333333));
				TextView tv3 = new TextView(mcontext);
				tv3.setText(t3);
				tv3.setTextColor(getResources().getColor(R.color.color_orange_ff0507));

				LinearLayout ll1 = new LinearLayout(mcontext);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ll1.addView(tv1, 0, lp1);
				ll1.addView(tv2, 1, lp1);
				ll1.addView(tv3, 2, lp1);

				LinearLayout ll2 = new LinearLayout(mcontext);
				// The 20-pixel top padding separates the second notice from the first; these
				// padding values are pixels, not dp.
				ll2.setPadding(0, 20, 0, 0);
				i++;
				// When the row count is odd, the last page's second line stays an empty layout.
				if(i<carouselResult.getDataInfo().size()){
					final String t11 = carouselResult.getDataInfo().get(i).get("BIAOTI1") + "";
					final String t22 = carouselResult.getDataInfo().get(i).get("NEIRONG1") + "";
					final String t33 = carouselResult.getDataInfo().get(i).get("BUCHONG1") + "";
					TextView tv11 = new TextView(mcontext);
					tv11.setText(t11);
					tv11.setBackgroundResource(R.drawable.shape_fillet_2);
					tv11.setTextSize(12);
					tv11.setTextColor(getResources().getColor(R.color.app_background));
					TextView tv22 = new TextView(mcontext);
					tv22.setPadding(5, 0, 0, 0);
					tv22.setText(t22);
					tv22.setTextColor(getResources().getColor(R.color.color_gray_333333));
					TextView tv33 = new TextView(mcontext);
					tv33.setText(t33);
					tv33.setTextColor(getResources().getColor(R.color.color_orange_ff0507));
			
					
					ll2.addView(tv11, 0, lp1);
					ll2.addView(tv22, 1, lp1);
					ll2.addView(tv33, 2, lp1);
				
				}

				// lp makes the page fill the flipper; lp1 wraps content and is shared by the lines
				// and their text views.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				LinearLayout pnv_ll1 = new LinearLayout(mcontext);
				pnv_ll1.setOrientation(LinearLayout.VERTICAL);
				pnv_ll1.setGravity(Gravity.CENTER_VERTICAL);
				pnv_ll1.addView(ll1, 0, lp1);
				pnv_ll1.addView(ll2, 1, lp1);
				 
				viewFlipper.addView(pnv_ll1, lp);

				 
			  }
		}

	/**
	 * 获取公示信息
	 */
	public void getPublicNotices() {
		carouselRemoteEmployers();
	}

	/**
	 *  首页轮播公示信息
	 */
	private void carouselRemoteEmployers() {
		// The endpoint is fixed, and dataUrl is set here before the thread reads it.
		dataUrl = "https://api.service-host.example/wcfayi/appdata.svc/i_g_ayikuaibao";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; an empty string result is treated as a failed request.
				String resultParam = NetWorkRequestUtils.httpGet(dataUrl, mkQueryStringMap());
				LogUtil.e("---resultParam============>", resultParam.toString());
				if (!resultParam.equals("")) {
					try {
						// Parse errors are caught below and only logged, which leaves the current
						// pages unchanged.
						respProtocol = RespTransformer.getInstance().transform(resultParam);
						status = respProtocol.getStatus();
						carouselResult = respProtocol.getDataResult();
						if (status == 0) {
							handler.sendEmptyMessage(1);
						} 
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("signInLoadRemoteEmployers", "=======失败===============");
					}
				} else {
					LogUtil.e("signInLoadRemoteEmployers", "========请求失败==============");
				}
			}
		}).start();
	}

	/*
	 * 组装Map对象
	 */
	private Map<String, String> mkQueryStringMap() {
		// The data payload is an empty map, so it serializes to an empty JSON object.
		Map<String, Object> dataMap = new HashMap<String, Object>();

		Session session = Baomu51Application.getInstance().getSession();
		// If the application holds no session, it tries to restore one and then reads it again.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}

		// The envelope fields are fixed strings; only the client id, request id and time change
		// per call.
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");

		TelephonyManager telephonyManager = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
		LogUtil.e("telephonyManager", telephonyManager + "1111111");
		// 返回唯一的用户ID;就是这部手机的IMEI号(具体需要权限：READ_PHONE_STATE)
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");

		// A random UUID and the current epoch milliseconds make each request distinct.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				// If serialization throws, data stays null and is still set on the request.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		// Flattens the protocol into the string map that httpGet takes as query parameters.
		return reqProtocol.toRequestMap();
	}
	
	/**
	 *  设置标题点击监听器
	 */
	class NoticeTitleOnClickListener implements OnClickListener {
		private Context context;
		private String titleid;

		public NoticeTitleOnClickListener(Context context, String whichText) {
			this.context = context;
			this.titleid = whichText;
		}

		@Override
		public void onClick(View v) {
			disPlayNoticeContent(context, titleid);
		}
	}

	/**
	 * 显示选中的公示信息内容
	 * 
	 * @param titleid
	 */
	public void disPlayNoticeContent(Context context, String titleid) {

	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel. For example, 10 dp at density 2.0 gives 20.0 + 0.5,
		// truncated to 20; 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		// Uses the same rounding in the other direction: 25 px at density 1.5 gives 16.67 + 0.5,
		// truncated to 17.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
