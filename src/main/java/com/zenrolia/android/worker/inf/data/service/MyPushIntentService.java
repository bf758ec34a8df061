/*
 * Receives Umeng push messages, parses the JSON in the intent's body extra into a UMessage and
 * logs the raw text and its custom field.
 */
package com.zenrolia.android.worker.inf.data.service;

import android.content.Context;
import android.content.Intent;

import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {
    private static final String TAG = MyPushIntentService.class.getName();

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        // A missing body or invalid JSON throws inside the try; the exception's message is logged
        // and the push is otherwise dropped.
        try {
            LogUtil.e("aaaa", "aaa");
            String message = intent.getStringExtra("body");
            LogUtil.e("message", "===" + message);
            UMessage msg = new UMessage(new JSONObject(message));
            LogUtil.e("msg", "===" + msg);
            LogUtil.e(TAG, "UMessage=" + message);
            LogUtil.e(TAG, "UMcustom=" + msg.custom);

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }
}
