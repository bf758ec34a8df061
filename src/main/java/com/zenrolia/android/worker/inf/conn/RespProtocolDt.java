/*
 * Carries the same response envelope as RespProtocol: protocol metadata, a status with a message,
 * the raw JSON data text, a data type, a signature, and a typed QueryResult, all set through
 * setters. It defines no success constant, only the Integer.MIN_VALUE marker. makeError writes
 * that marker into the status, and isErrorClientMaked checks for it.
 */
package com.zenrolia.android.worker.inf.conn;

import java.util.Map;

public class RespProtocolDt<T> implements Cloneable {
	/**
	 * 接口调用失败， 客户端主动返回的错误
	 */
	public static final int ERROR_CLIENT_SET = Integer.MIN_VALUE;
	/**
	 * 协议版本
	 */
	private String version;
	/**
	 * 客户端标志
	 */
	private String clientId;
	/**
	 * 请求ID
	 */
	private String reqId;
	/**
	 * 请求时间
	 */
	private long reqTime;
	/**
	 * 响应时间
	 */
	private long respTime;
	/**
	 * 应答状态
	 */
	private int status;
	/**
	 * 应答信息
	 */
	private String message;
	/**
	 * 响应数据 json string
	 */
	private String data;

	Map<String, Object> dataMap;

	/**
	 * 返回数据类型
	 */
	private String dataType;

	/**
	 * 转化过后、具体的对象 
	 */
	private QueryResult<T> dataResult;
	/**
	 * 签名
	 */
	private String sign;

	/**
	 * 创建错误的时候，使用
	 */
	public static RespProtocolDt makeError(String errorMsg){
		// Uses the raw type. Apart from the status and message, every field keeps its default
		// value: null for references and 0 for the times.
		RespProtocolDt rp = new RespProtocolDt();
		rp.setStatus(ERROR_CLIENT_SET);
		rp.setMessage(errorMsg);
		return rp;
	}

	public boolean isErrorClientMaked(){
		// Only an exact Integer.MIN_VALUE status counts; a default-constructed instance holds 0
		// and returns false.
		return (ERROR_CLIENT_SET == this.status);
	}

	public String getVersion() {
		return version;
	}

	public String getClientId() {
		return clientId;
	}

	public String getReqId() {
		return reqId;
	}

	public long getReqTime() {
		return reqTime;
	}

	public long getRespTime() {
		return respTime;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}

	public String getDataType() {
		return dataType;
	}

	public String getSign() {
		return sign;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public void setReqTime(long reqTime) {
		this.reqTime = reqTime;
	}

	public void setRespTime(long respTime) {
		this.respTime = respTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Returns only what setDataResult stored; nothing here converts data into this value.
	 */
	public QueryResult<T> getDataResult() {
		return dataResult;
	}

	public void setDataResult(QueryResult<T> dataResult) {
		this.dataResult = dataResult;
	}



	@Override
	public String toString() {
		// Writes every field except dataMap as comma-separated name=value pairs, printing null for
		// unset references.
		StringBuffer buf = new StringBuffer();
		buf.append("version=").append(version);
		buf.append(",clientId=").append(clientId);
		buf.append(",reqId=").append(reqId);
		buf.append(",reqTime=").append(reqTime);
		buf.append(",respTime=").append(respTime);
		buf.append(",status=").append(status);
		buf.append(",message=").append(message);
		buf.append(",data=").append(data);
		buf.append(",dataType=").append(dataType);
		buf.append(",dataResult=").append(dataResult);
		buf.append(",sign=").append(sign);
		return buf.toString();
	}

}
