/*
 * Shows the withdrawal-method screen and fills it with the user's default bank card. Creating the
 * screen binds the views, disables the four clickable rows and starts a background request for the
 * card list. The worker posts numbered messages to mHandler, which runs on the main thread, draws
 * either the default card or an "add card" placeholder, and re-enables the rows. Each resume shows
 * the loading view and reloads, so a first launch sends two requests. The visibility of tv4
 * records whether a default card was found, and onClick reads it to choose between the withdraw
 * screen and card selection.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 提现方式选择
 */
public class PresentationModeAcitivity extends Activity implements View.OnClickListener, HttpResponseListener {
    private static final String TAG = PresentationModeAcitivity.class.getSimpleName();
    /**
     * Static handle on the live instance, set in onCreate and used by intentWC as the Intent
     * context; onDestroy clears it only while it still points to the instance being destroyed.
     */
    public static PresentationModeAcitivity presentationModeAcitivity;
    private LinearLayout loading;
    private View toast_error;
    /**
     * error_tv is the same view object as toast_error, cast to TextView in initView.
     */
    private TextView tv2, tv3, tv4, tv22, cash_history, error_tv;
    private RelativeLayout rl, rls, rl11;
    private ImageView store1;
    private QueryCondition queryCondition;
    private QueryResult<Map<String, Object>> result;
    /**
     * Set only inside handler case 2, where it records whether the loop found a default card.
     */
    private boolean flag;
    private String dataUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_presentation_mode);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        // Publishes this instance before initView, so intentWC has a non-null context once clicks
        // are enabled.
        presentationModeAcitivity = this;
        initView();
    }

    /**
     * Reached through handler message 1; it finishes this screen after starting the completed
     * screen, so back navigation skips it.
     */
    protected void intentWithdrawCashCompleted() {
        // 跳转到提现完成页面
        Intent intentWC = new Intent(this, WithdrawCashCompletedAcitivity.class);
        startActivity(intentWC);
        finish();
    }


    private void initView() {
        toast_error = findViewById(R.id.toast_error);
        error_tv = (TextView) toast_error;
        rl = (RelativeLayout) findViewById(R.id.rl);
        rls = (RelativeLayout) findViewById(R.id.rls);
        rl11 = (RelativeLayout) findViewById(R.id.rl11);
        cash_history = (TextView) findViewById(R.id.cash_history);
        rl.setOnClickListener(this);
        rls.setOnClickListener(this);
        rl11.setOnClickListener(this);
        cash_history.setOnClickListener(this);
        // 数据加载完成前禁止点击
        rl.setEnabled(false);
        rls.setEnabled(false);
        rl11.setEnabled(false);
        cash_history.setEnabled(false);

        store1 = (ImageView) findViewById(R.id.store1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv22 = (TextView) findViewById(R.id.tv22);
        // Shop name comes from the application object, not from the loaded card list.
        tv22.setText(Baomu51Application.getInstance().getUserShop());

        loading = (LinearLayout) findViewById(R.id.loading);

        findViewById(R.id.integral_rule_back).setOnClickListener(this);

        // Starts the first load; onResume calls initConditions again, and each call starts its own
        // worker thread.
        initConditions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.integral_rule_back://返回
                MobclickAgent.onEvent(this, "PresentationModeAcitivity1");
                this.finish();
                break;
            case R.id.cash_history://提现历史记录
                if (IsConnectNetWork.network(this)) startActivity(new Intent(this, WithdrawHistoryAcitivity.class));
                else Toast.makeText(this, "网络异常！请检查网络...", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rls://选择银行卡
                MobclickAgent.onEvent(this, "PresentationModeAcitivity3");
                startActivity(new Intent(this, SelectedBankCardActivity.class));
                break;
            case R.id.rl://银行卡提现
                Baomu51Application.getInstance().addActivity(this);
                // tv4 becomes VISIBLE only in case 2 when a default card is found, and GONE for
                // the placeholder, so the bank row leads to the withdraw screen only when a card
                // is on display.
                if (tv4.getVisibility() == View.VISIBLE) {
                    Baomu51Application.getInstance().setWithdrawalType("银行卡提现");
                    intentWC();
                } else if (tv4.getVisibility() == View.GONE) startActivity(new Intent(this, SelectedBankCardActivity.class));

                break;
            case R.id.rl11://门店提现
                Baomu51Application.getInstance().addActivity(this);
                // The withdrawal type is stored on the application object before the withdraw
                // screen starts.
                Baomu51Application.getInstance().setWithdrawalType("门店提现");
                intentWC();
                break;
        }
    }

    private void intentWC() {
        Intent intentWC = new Intent(presentationModeAcitivity, WithdrawCashAcitivity.class);
        startActivity(intentWC);
    }

    /**
     * Shared by every toastError call, so a pending hide can be found and cancelled.
     */
    private final Runnable hideError = new Runnable() {
        @Override
        public void run() {
            error_tv.setVisibility(View.GONE);
        }
    };

    /**
     * 显示错误提示，2秒后隐藏
     */
    public void toastError(String str) {
        error_tv.setText(str);
        error_tv.setVisibility(View.VISIBLE);
        // Cancelling the pending hide restarts the 2-second timer on each call: a second error 1.5
        // s after the first stays up until 2 s after the second, not 0.5 s.
        error_tv.removeCallbacks(hideError);
        error_tv.postDelayed(hideError, 2000);
    }

    private void initConditions() {
        if (IsConnectNetWork.network(this)) {
            // Both arguments are ignored by safeLoading.
            this.safeLoading("", "");
        } else {
            loading.setVisibility(View.GONE);
            Toast.makeText(this, "网络异常！请检查网络...", Toast.LENGTH_SHORT).show();
        }

        // The default condition is built once and kept across later resumes.
        if (queryCondition == null) {
            queryCondition = QueryCondition.makeDefaultQueryCondition();
        }

    }

    @SuppressWarnings("UnusedParameters")
    private void safeLoading(String title, String msg) {
        loadRemoteEmployers();
    }

    private void loadRemoteEmployers() {
        // The URL is written to a field so the worker's error log can report it.
        dataUrl = "https://api.example/wcfayi/appdata.svc/i_g_gongzikaliebiao";
        // The request runs off the main thread, because Android forbids network I/O there. The
        // loaded result is handed to mHandler on the main thread with message 2.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This activity is passed to the loader as its HttpResponseListener; the
                    // parsed QueryResult is taken from the transform call's return value.
                    final QueryResult<Map<String, Object>> loaded = JsonLoader.getLoader(dataUrl, mkQueryStringMap(), PresentationModeAcitivity.this)
                            .transform(OrdersQueryResultTransformer.getInstance());

                    // Status 1 with rows shows the default card (2). Status 1 with a null or empty
                    // list shows no card and re-enables the rows (3). Any other status shows a
                    // toast (0), and the rows stay disabled.
                    if (loaded.getStatus() == 1) {
                        if (loaded.getDataInfo() != null && !loaded.getDataInfo().isEmpty()) {
                            mHandler.obtainMessage(2, loaded).sendToTarget();
                        } else mHandler.sendEmptyMessage(3);
                    } else mHandler.sendEmptyMessage(0);

                } catch (IOException e) {
                    // On an IOException no card message is sent, so the rows stay disabled; only
                    // the finally block still runs.
                    LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PresentationModeAcitivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Message 4 is sent on every path, including the IOException path, and is what
                    // hides the loading view after cases 0 and 3 or a failed request.
                    mHandler.sendEmptyMessage(4);
                }

            }
        });
        th.start();
    }

    /**
     * Builds the request parameters on the worker thread: fixed protocol fields, the device ID as
     * client ID, and a JSON body holding the current user's id under "baomu_id".
     */
    private Map<String, String> mkQueryStringMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("baomu_id", Baomu51Application.getInstance().getSession().getUser().getId());
        ReqProtocol reqProtocol = new ReqProtocol();
        reqProtocol.setVersion("0.1");
        reqProtocol.setSign("sign");
        reqProtocol.setDataType("json");
        reqProtocol.setToken("login_token");
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // On Android, getDeviceId requires the READ_PHONE_STATE permission.
        String imei = telephonyManager.getDeviceId();

        reqProtocol.setClientId(imei);
        reqProtocol.setApiKey("apiKey");
        // Each call gets a fresh random request ID and the current time in milliseconds since the
        // epoch.
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime(new Date().getTime());
        if (dataMap != null) {
            String data = null;
            try {
                // If serialization throws, data stays null and the request is sent with a null
                // data field.
                data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
            } catch (IOException e) {
                LogUtil.e("zenrolia", "query string data encode error", e);
            }
            reqProtocol.setData(data);

        }
        return reqProtocol.toRequestMap();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it; this field is
     * initialised while the activity is constructed on the main thread, so handleMessage may touch
     * views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://错误提示
                    Toast.makeText(PresentationModeAcitivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case 1://提现完成
                    intentWithdrawCashCompleted();
                    finish();
                    break;
                case 2://展示默认银行卡信息
                    flag = false;
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> list = ((QueryResult<Map<String, Object>>) msg.obj).getDataInfo();
                    for (int i = 0; i < list.size(); i++) {
                        // The first entry whose SHIFOUMOREN equals this literal is taken as the
                        // default card, and the loop breaks there.
                        if ("是".equals(list.get(i).get("SHIFOUMOREN"))) {
                            // The logo is picked by KAIHUHANG for five bank names; any other name
                            // leaves store1 with the image it already had.
                            if ("招商银行".equals(list.get(i).get("KAIHUHANG"))) {
                                store1.setImageResource(R.drawable.cmb);
                            } else if ("交通银行".equals(list.get(i).get("KAIHUHANG"))) {
                                store1.setImageResource(R.drawable.bocom);
                            } else if ("民生银行".equals(list.get(i).get("KAIHUHANG"))) {
                                store1.setImageResource(R.drawable.cmbc);
                            } else if ("中国农业银行".equals(list.get(i).get("KAIHUHANG"))) {
                                store1.setImageResource(R.drawable.abc);
                            } else if ("邮政储蓄银行".equals(list.get(i).get("KAIHUHANG"))) {
                                store1.setImageResource(R.drawable.psbc);
                            }
                            tv2.setText(list.get(i).get("YINHANGKA").toString());
                            tv3.setText(list.get(i).get("TIXIANSHUOMING").toString());
                            // This visibility is the state onClick reads for the bank row.
                            tv4.setVisibility(View.VISIBLE);
                            flag = true;
                            break;
                        }
                    }
                    // With no default entry in a non-empty list, the screen shows the same
                    // placeholder as case 3.
                    if (!flag) {
                        store1.setImageResource(R.drawable.cardmr);
                        tv2.setText("添加银行卡");
                        tv3.setText("请添加您的银行卡信息");
                        tv4.setVisibility(View.GONE);
                    }
                    loading.setVisibility(View.GONE);
                    rl.setEnabled(true);
                    rls.setEnabled(true);
                    rl11.setEnabled(true);
                    cash_history.setEnabled(true);
                    break;
                // Case 3 leaves the loading view alone, because message 4 from the worker's
                // finally block hides it.
                case 3:
                    store1.setImageResource(R.drawable.cardmr);
                    tv2.setText("添加银行卡");
                    tv3.setText("请添加您的银行卡信息");
                    tv4.setVisibility(View.GONE);
                    rl.setEnabled(true);
                    rls.setEnabled(true);
                    rl11.setEnabled(true);
                    cash_history.setEnabled(true);
                    break;
                case 4:
                    loading.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // The loading view is shown again before the reload, and message 4 or the offline branch
        // of initConditions hides it.
        if (loading.getVisibility() == View.GONE) loading.setVisibility(View.VISIBLE);
        // Reloading on every resume redraws the card from data fetched at that resume.
        this.initConditions();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance's reference if it was already stored before
        // this one is destroyed.
        if (presentationModeAcitivity == this) presentationModeAcitivity = null;
        super.onDestroy();
    }

    @Override
    public void onStatus(int statusCode, String body) {

    }
}
