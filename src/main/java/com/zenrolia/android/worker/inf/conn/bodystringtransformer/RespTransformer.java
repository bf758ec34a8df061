/*
 * Parses a raw response body into a RespProtocol envelope with the shared object mapper; the other
 * transformers in this package call it first and then work from the envelope.
 */
package com.zenrolia.android.worker.inf.conn.bodystringtransformer;

import com.zenrolia.android.worker.inf.conn.BodyStringTransformer;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;

public class RespTransformer implements BodyStringTransformer<RespProtocol> {
	private final static String DEBUG_TAG = "TRANSFORMER";
	private static RespTransformer instance;
	private RespTransformer() {
	}
	
	public static RespTransformer getInstance() {
		instance = new RespTransformer();
		return instance;
	}
	@Override
	public RespProtocol transform(String bodyString) {
		try {
			// A null body gives null without calling the mapper.
			RespProtocol respProtocol = bodyString==null?null:SingletonHolder.OBJECT_MAPPER.readValue(bodyString,RespProtocol.class);
			return respProtocol;
		} catch (IOException e) {
			LogUtil.e(DEBUG_TAG, "json parse error!", e);
		}

		return null;
	}

}
