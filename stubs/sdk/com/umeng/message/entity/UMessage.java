// Stand-in for the Umeng push SDK: a push message, read from JSON
// {"title":…,"text":…,"custom":…,"builder_id":n,"extra":{"key":"value",…}} (absent strings are "").
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

	public String title;
	public String text;
	public String custom;
	public int builder_id;
	public Map<String, String> extra = new HashMap<String, String>();

	public UMessage(JSONObject json) {
		title = json.optString("title");
		text = json.optString("text");
		custom = json.optString("custom");
		builder_id = json.optInt("builder_id");
		JSONObject ex = json.optJSONObject("extra");
		if (ex != null) {
			for (Iterator<String> keys = ex.keys(); keys.hasNext();) {
				String key = keys.next();
				extra.put(key, ex.optString(key));
			}
		}
	}
}
