/*
 * Shows the result screen after a round of answering questions. onCreate binds the views and
 * button listeners, then starts a background thread that sends a GET request whose parameters come
 * from mkQueryStringMap. The reply is transformed into rows, and the first row is posted as a
 * message to the handler, which runs on the main thread and fills in the answered, correct and
 * points counts. The buttons open the points record, the main screen or the share screen, and taps
 * and page visits are reported to the analytics agent.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformerDt;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 答题完成界面
 *
 */
public class AnswerFinishActivity extends Activity implements View.OnClickListener {
    private static final String TAG = AnswerFinishActivity.class.getSimpleName();
    private Button dtwc_back;
    private TextView gongdashu;
    private TextView daduishu;
    private TextView jfshju;
    private Button btn_jf;
    /**
     * Total number of answered questions, computed in the handler as wrong answers plus right
     * answers.
     */
    private int gdts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_answerfinish);
        PushAgent.getInstance(this).onAppStart();
        inintView();
        // Runs after inintView so the TextViews the handler writes to are already bound when the
        // reply arrives.
        RequestMethod();
    }

    private void inintView() {
        findViewById(R.id.share_gift).setOnClickListener(this);
        dtwc_back = (Button) findViewById(R.id.dtwc_back);
        gongdashu = (TextView) findViewById(R.id.gongda_number);
        daduishu = (TextView) findViewById(R.id.dadui_number);
        jfshju = (TextView) findViewById(R.id.jf_number);
        btn_jf = (Button) findViewById(R.id.btn_ckjf);
        btn_jf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(AnswerFinishActivity.this, "AnswerFinishActivity1");
                Intent intent = new Intent(AnswerFinishActivity.this, IntegralRecordActivity.class);
                startActivity(intent);
            }
        });
        dtwc_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(AnswerFinishActivity.this, "AnswerFinishActivity2");
                Intent intent = new Intent(AnswerFinishActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the result screen from the back stack, so Back from the main
                // screen does not return here.
                finish();
            }
        });
    }

    private void RequestMethod() {
        LogUtil.e("RequestMethod", "RequestMethod---------");
        // The network call runs off the main thread; its result reaches the views only through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultParam = NetWorkRequestUtils.httpGet("https://www.worker-app.example/wcfayi/appdata.svc/i_g_ayidati", mkQueryStringMap());
                LogUtil.e("resultParam============>", resultParam.toString());
                // An empty reply is treated as a failed request and nothing is posted, so the
                // counts stay blank.
                if (!resultParam.equals("")) {
                    LogUtil.e("!resultParam.equals)======", "!resultParam.equals");
                    try {
                        LogUtil.e("try)======", "try");
                        // A parse error or an empty data list, which makes get(0) throw, ends in
                        // the catch below, and no message is sent.
                        result = OrdersQueryResultTransformerDt.getInstance()
                                .transform(resultParam);
                        tbmap = result.getDataInfo().get(0);
                        LogUtil.e("tbmap==================", tbmap.toString());
                        // Message.obtain takes a message from the shared pool; what = 1 is the
                        // only case the handler acts on.
                        Message mess = Message.obtain();
                        mess.what = 1;
                        mess.obj = tbmap;
                        handler.sendMessage(mess);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e("RequestMethod", "======================");
                    }
                } else {
                    LogUtil.e("RequestMethod", "========RequestMethod请求失败==============");
                }
            }
        }).start();
    }

    /**
     * Written by the request thread and assigned again in the handler from the message object.
     */
    private QueryResult<Map<String, Object>> result;
    private Map<String, Object> tbmap;

    // 回调返回问卷数据
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    tbmap = (Map<String, Object>) msg.obj;
                    if (tbmap != null) {
                        String dcs = "";
                        if ((tbmap != null) && (tbmap.get("DACUOSHU") != null)) {
                            dcs = tbmap.get("DACUOSHU").toString();
                        }
                        if (dcs != null) {
                            // Server numbers may carry a fractional part; splitting on a literal
                            // dot keeps the integer part, so "3.0" becomes "3". The wrong count is
                            // never shown on its own, only used in the total below.
                            dcs = dcs.split("[.]")[0];
                        } else {
                            dcs = "";
                        }
                        String dds = "";
                        if ((tbmap != null) && (tbmap.get("DADUISHU") != null)) {
                            dds = tbmap.get("DADUISHU").toString();
                        }
                        if (dds != null) {
                            dds = dds.split("[.]")[0];
                        } else {
                            dds = "";
                        }
                        daduishu.setText(dds);
                        String jfs = "";
                        if ((tbmap != null) && (tbmap.get("JIFENSHU") != null)) {
                            jfs = tbmap.get("JIFENSHU").toString();
                        }
                        if (jfs != null) {
                            jfs = jfs.split("[.]")[0];
                        } else {
                            jfs = "";
                        }
                        jfshju.setText(jfs);
                        // A missing field counts as zero. Example: DACUOSHU "3.0" and DADUISHU
                        // "7.0" give 3 + 7, so gongdashu shows 10. Each kept integer part must
                        // parse as a number.
                        int dcss = dcs.isEmpty() ? 0 : Integer.valueOf(dcs);
                        int ddss = dds.isEmpty() ? 0 : Integer.valueOf(dds);
                        gdts = dcss + ddss;
                        String gdtss = String.valueOf(gdts);
                        gongdashu.setText(gdtss);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Map<String, String> mkQueryStringMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        Session session = Baomu51Application.getInstance().getSession();
        // A null session is reloaded through the application before the user profile is read.
        if (session == null) {
            // If the session is cleared, restore it.
            Baomu51Application.getInstance().restoreSession();
            session = Baomu51Application.getInstance().getSession();
        }
        // The profile's Bh value is sent as an integer under baomu_id, so it has to parse as a
        // number.
        dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
        ReqProtocol reqProtocol = new ReqProtocol();
        reqProtocol.setVersion("0.1");
        reqProtocol.setSign("sign");
        reqProtocol.setDataType("json");
        reqProtocol.setToken("login_token");
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device id from the telephony service is sent as the client id.
        String clientId = telephonyManager.getDeviceId();
        reqProtocol.setClientId(clientId);
        reqProtocol.setApiKey("apiKey");
        // A fresh UUID and the current time in milliseconds are set on every call, so each request
        // carries its own id and timestamp.
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime(new Date().getTime());

        if (dataMap != null) {
            String data = null;
            try {
                // The parameters are serialized to JSON; if this fails, data stays null and is
                // still set on the protocol.
                data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
            } catch (IOException e) {
                LogUtil.e("zenrolia", "query string data encode error", e);
            }

            reqProtocol.setData(data);
        }
        // The protocol fields are turned into the parameter map that httpGet sends.
        return reqProtocol.toRequestMap();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause form a pair, letting analytics measure time
        // spent on this screen.
        MobclickAgent.onPageStart("AnswerFinishActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AnswerFinishActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the share view is routed through this listener; the other two buttons have
            // their own.
            case R.id.share_gift:
                MobclickAgent.onEvent(this, "AnswerFinishActivity1");
                intentSG();
                break;
        }
    }

    private void intentSG() {
        Intent intent = new Intent(this, ShareGiftActivity.class);
        startActivity(intent);
    }
}
