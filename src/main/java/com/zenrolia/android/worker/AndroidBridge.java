/*
 * Answers a uni-app JavaScript call with a fixed string, sent back through the callback id that
 * the caller passes as the first array element.
 */
package com.zenrolia.android.worker;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class AndroidBridge extends  StandardFeature {

  /**
   * The callback id must be at index 0 of the argument array.
   */
  public void calcMyNameAddNum(IWebview pWebview, JSONArray array) {
    //uni-app 端获取您传入的 id 值
    String UTS_Callback_ID = array.optString(0);
    JSONArray args = new JSONArray();
    args.put("vivo");
    //调用JS 的callback
    JSUtil.execCallback(pWebview, UTS_Callback_ID,"vivo" , JSUtil.OK, false);
  }
}
