/*
 * Bean of the common request fields. A caller fills it through the setters and then either
 * serializes it whole or flattens it with toRequestMap, which copies every field under its own
 * name as a string.
 */
package com.zenrolia.android.worker.inf.conn;

import java.util.HashMap;
import java.util.Map;

/**
 * Request envelope sent with every call: posted as JSON (the bean) or sent as form/query
 * parameters (toRequestMap). data holds the JSON of the call's parameters.
 */
public class ReqProtocol {
	private String version;
	private String sign;
	private String dataType;
	private String token;
	private String clientId;
	private String apiKey;
	private String reqId;
	/**
	 * A primitive long cannot be absent, so an unset request time is 0.
	 */
	private long reqTime;
	private String data;

	/**
	 * Builds a new HashMap on each call, so later edits to the map never reach the bean. Unset
	 * string fields go in as null values, which HashMap accepts; reqTime is always present, as "0"
	 * when never set.
	 */
	public Map<String, String> toRequestMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", version);
		map.put("sign", sign);
		map.put("dataType", dataType);
		map.put("token", token);
		map.put("clientId", clientId);
		map.put("apiKey", apiKey);
		map.put("reqId", reqId);
		map.put("reqTime", String.valueOf(reqTime));
		map.put("data", data);
		return map;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getReqId() {
		return reqId;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public long getReqTime() {
		return reqTime;
	}

	public void setReqTime(long reqTime) {
		this.reqTime = reqTime;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
