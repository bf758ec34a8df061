/*
 * Performs blocking HTTP GET, form POST and JSON POST requests, and keeps the response body text
 * for later conversion. Each static factory creates an instance and runs one request on it. The
 * constructor builds a new client and stores it in a static field, and every request reads that
 * field. handleRequest executes the request, decodes the body, reports the status and body to an
 * optional listener, and returns the body. The caller then passes a BodyStringTransformer to
 * transform, which turns the stored text into a typed value.
 */
package com.zenrolia.android.worker.inf.conn;

import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.util.Assert;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class JsonLoader
{
	public static final String DEFAULT_ENCODING = "UTF-8";
	public static final String QUESTION_MARK = "?";
	public static final String AND_MARK = "&";

	/**
	 * Shared by all instances and replaced each time an instance is constructed, so requests run
	 * on whichever client was assigned last.
	 */
	private static HttpClient httpClient = null;

	/**
	 * Body text of the one request made by the factory that created this instance; null when the
	 * response had no entity.
	 */
	private String bodyString;

	private JsonLoader()
	{
		init();
	}

	private void init()
	{
		// Passes the application context so the HTTPS socket factory can use an SSL session cache.
		httpClient = OptimizedHttpClientBuilder.newInstance(Baomu51Application.getInstance().getApplicationContext()).buildHttpClient();
	}

	public static JsonLoader getLoader(String urlString, Map<String, String> paramMap, String requestEncoding, String responseEncoding, HttpResponseListener httpResponseListener) throws IOException
	{
		JsonLoader jsonLoader = new JsonLoader();
		jsonLoader.bodyString = jsonLoader.get(urlString, paramMap, requestEncoding, responseEncoding, httpResponseListener);
		return jsonLoader;
	}

	/**
	 * Plain GET with no parameters, using UTF-8 for both the request and the response.
	 */
	public static JsonLoader getLoader(String urlString, HttpResponseListener httpResponseListener) throws IOException
	{
		JsonLoader jsonLoader = new JsonLoader();
		jsonLoader.bodyString = jsonLoader.get(urlString, null, DEFAULT_ENCODING, DEFAULT_ENCODING, httpResponseListener);
		return jsonLoader;
	}

	public static JsonLoader getLoader(String urlString, Map<String, String> paramMap, HttpResponseListener httpResponseListener) throws IOException
	{
		JsonLoader jsonLoader = new JsonLoader();
		jsonLoader.bodyString = jsonLoader.get(urlString, paramMap, DEFAULT_ENCODING, DEFAULT_ENCODING, httpResponseListener);
		return jsonLoader;
	}

	public static JsonLoader postLoader(String urlString, Map<String, String> paramMap, String requestEncoding, String responseEncoding, HttpResponseListener httpResponseListener) throws IOException
	{
		JsonLoader jsonLoader = new JsonLoader();
		jsonLoader.bodyString = jsonLoader.post(urlString, paramMap, requestEncoding, responseEncoding, httpResponseListener);
		return jsonLoader;
	}

	public static JsonLoader postLoader(String urlString, Map<String, String> paramMap, HttpResponseListener httpResponseListener) throws IOException
	{
		return postLoader(urlString, paramMap, DEFAULT_ENCODING, DEFAULT_ENCODING, httpResponseListener);
	}

	public static JsonLoader postJsonLoader(String urlString, Object jsonObj, HttpResponseListener httpResponseListener) throws IOException
	{
		JsonLoader jsonLoader = new JsonLoader();
		jsonLoader.bodyString = jsonLoader.postJson(urlString, jsonObj, DEFAULT_ENCODING, DEFAULT_ENCODING, httpResponseListener);
		return jsonLoader;
	}

	private String get(String urlString, Map<String, String> paramMap, String requestEncoding, String responseEncoding, HttpResponseListener httpResponseListener) throws IOException
	{
		Assert.assertNotNull(urlString, "URL Must Not Be Null");
		Assert.assertNotNull(httpClient, "HttpClient not initialized!");

		// Stays null when no map is given, so the URL is requested exactly as passed.
		String queryString = null;
		if (paramMap != null)
		{
			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			Set<Entry<String, String>> entrySet = paramMap.entrySet();
			for (Entry<String, String> entry : entrySet)
			{
				String name = entry.getKey();
				String value = entry.getValue();
				nvps.add(new BasicNameValuePair(name, value));
			}
			// Pairs are URL-encoded in the map's iteration order. A null requestEncoding falls
			// back to UTF-8. A non-null but empty map still yields a non-null query string, so a
			// separator is appended below.
			queryString = URLEncodedUtils.format(nvps, requestEncoding == null ? DEFAULT_ENCODING : requestEncoding);
			LogUtil.e("queryString", queryString + "");
		}

		StringBuffer bufUrl = new StringBuffer();
		bufUrl.append(urlString);
		if (queryString != null)
		{
			// Uses & if the URL already contains a query and ? otherwise; for example, /p?a=1 with
			// {b=2} becomes /p?a=1&b=2, and /p with {b=2} becomes /p?b=2.
			bufUrl.append(urlString.indexOf(QUESTION_MARK) >= 0 ? AND_MARK : QUESTION_MARK);
			bufUrl.append(queryString);
		}

		String realUrl = bufUrl.toString();
		if (LogUtil.isDebug)
		{
			LogUtil.e("zenrolia", "get url : " + realUrl);
		}

		HttpGet getMethod = new HttpGet(realUrl);
		return handleRequest(getMethod, responseEncoding, httpResponseListener);
	}

	private String post(String urlString, Map<String, String> paramMap, String requestEncoding, String responseEncoding, HttpResponseListener httpResponseListener) throws IOException
	{
		Assert.assertNotNull(urlString, "URL Must Not Be Null");
		Assert.assertNotNull(httpClient, "HttpClient not initialized!");

		List<BasicNameValuePair> nvps = null;
		if (paramMap != null)
		{
			nvps = new ArrayList<BasicNameValuePair>();
			Set<Entry<String, String>> entrySet = paramMap.entrySet();
			for (Entry<String, String> entry : entrySet)
			{
				String name = entry.getKey();
				String value = entry.getValue();
				nvps.add(new BasicNameValuePair(name, value));
			}
		}
		HttpPost postMethod = new HttpPost(urlString);
		if (nvps != null)
		{
			// Sends the pairs as a form-urlencoded body; with a null map the POST goes out with no
			// entity.
			postMethod.setEntity(new UrlEncodedFormEntity(nvps, requestEncoding));
		}
		return handleRequest(postMethod, responseEncoding, httpResponseListener);
	}

	private String postJson(String urlString, Object jsonObj, String requestEncoding, String responseEncoding, HttpResponseListener httpResponseListener) throws IOException
	{
		Assert.assertNotNull(urlString, "URL Must Not Be Null");
		Assert.assertNotNull(httpClient, "HttpClient not initialized!");

		HttpPost postMethod = new HttpPost(urlString);
		if (jsonObj != null)
		{
			// Serializes the object with the shared mapper; a null object leaves the POST without
			// a body.
			String json = SingletonHolder.OBJECT_MAPPER.writeValueAsString(jsonObj);
			postMethod.setEntity(new StringEntity(json, requestEncoding));
		}
		return handleRequest(postMethod, responseEncoding, httpResponseListener);
	}

	private static String handleRequest(HttpUriRequest request, String responseEncoding, HttpResponseListener httpResponseListener) throws IOException
	{
		// Network failures throw IOException here, so the listener is not called and no body is
		// stored.
		HttpResponse response = httpClient.execute(request);
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();

		// The charset is only used when the response does not declare one; a response with no
		// entity gives null.
		String resultString = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), responseEncoding);
		// Called for every status code, including error codes, because no status is treated as a
		// failure here.
		if (httpResponseListener != null)
		{
			httpResponseListener.onStatus(statusCode, resultString);
		}

		return resultString;
	}

	public <T> T transform(BodyStringTransformer<T> bodyStringTransformer)
	{
		// Hands the stored body, which may be null, to the transformer and returns whatever it
		// produces.
		return bodyStringTransformer.transform(bodyString);
	}
}
