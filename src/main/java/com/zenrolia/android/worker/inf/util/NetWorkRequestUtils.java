/*
 * Performs blocking HTTP GET requests, creating a new Apache DefaultHttpClient on each call, and
 * returns the response body as a string. httpGet2 percent-encodes a whole URL string. httpGet
 * builds a query string from a parameter map and sets ten-second timeouts. On failure httpGet2
 * returns null and httpGet returns an empty string.
 */
package com.zenrolia.android.worker.inf.util;

import android.net.Uri;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class NetWorkRequestUtils {
	
	/**
	 * 将GET方法的URL编码后发起请求
	 * @param url
	 * @return 响应内容，出错时为null
	 */
	public static String httpGet2(String url){

        HttpResponse response = null;
        //编码URL 
        url = Uri.encode(url, ":/?#[]@$&+,;=%");
        HttpGet httpGet = new HttpGet(url);
        //建立一个新的HTTP客户端
        HttpClient httpClient = new DefaultHttpClient();
        try {
			response = httpClient.execute(httpGet);
			return EntityUtils.toString(response.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
}
	
	public static String httpGet(String urlpath, Map<String,String> strparam){
        HttpResponse response = null;
        List<BasicNameValuePair> lstParam = new LinkedList<BasicNameValuePair>();
        if (strparam != null) {
	        Set<Map.Entry<String, String>> pauses = strparam.entrySet();
	        for (Map.Entry<String, String> kv : pauses) {
				lstParam.add(new BasicNameValuePair(kv.getKey(), kv.getValue()));
			}
        }
        // Pairs are joined in the map's iteration order and form-encoded as UTF-8, so {"q": "a b"}
        // becomes q=a+b.
        String param = URLEncodedUtils.format(lstParam, "UTF-8");
		HttpGet httpGet =null;
        // A null or empty map sends the path unchanged, with no trailing question mark.
        if(strparam != null && strparam.size() > 0){
        	httpGet = new HttpGet(urlpath+"?"+param);
        	LogUtil.e("URLEncodedUtils", "URLEncodedUtils"+urlpath+"?"+param);
        }else{
        	httpGet = new HttpGet(urlpath);
        }
        
        //建立一个新的HTTP客户端
        HttpClient httpClient = new DefaultHttpClient();
        
        //Set parameters
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		//Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
    	
        try {
			response = httpClient.execute(httpGet);
		} catch (Exception e) {
			e.printStackTrace();
		} 
        // If execute failed, response is still null; the call below then throws, the exception is
        // caught, and the method returns the empty string.
        String strResult = "";
        try {
			strResult = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
}
