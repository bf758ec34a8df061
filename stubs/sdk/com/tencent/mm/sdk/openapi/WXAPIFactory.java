// Stand-in for the WeChat SDK: billing and sharing with no WeChat app. sendReq keeps each request in
// SENT_REQUESTS (nothing is paid or shared); handleIntent answers, on the main looper, the errCode in the intent's
// EXTRA_ERR_CODE extra, else the one a test set with setNextErrCodeForTest, else ERR_USER_CANCEL (unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {

	public static final String EXTRA_ERR_CODE = "wx_err_code";
	public static final List<BaseReq> SENT_REQUESTS = new CopyOnWriteArrayList<BaseReq>();

	private static Integer nextErrCode;

	/** Test hook only: the errCode the next handleIntent answers when its intent carries none. */
	public static synchronized void setNextErrCodeForTest(int errCode) {
		nextErrCode = errCode;
	}

	private static synchronized int takeErrCode(Intent intent) {
		if (intent != null && intent.hasExtra(EXTRA_ERR_CODE)) {
			return intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
		}
		Integer code = nextErrCode;
		nextErrCode = null;
		return code != null ? code : BaseResp.ErrCode.ERR_USER_CANCEL;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				SENT_REQUESTS.add(req);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, final IWXAPIEventHandler handler) {
				final BaseResp resp = new BaseResp() {
				};
				resp.errCode = takeErrCode(intent);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.onResp(resp);
					}
				});
				return true;
			}
		};
	}
}
