/*
 * Parses a JSON body into a Map with the shared SingletonHolder.OBJECT_MAPPER. A null body gives
 * null, and a parse IOException is rethrown wrapped in an unchecked RuntimeException.
 */
package com.zenrolia.android.worker.inf.conn.bodystringtransformer;

import com.zenrolia.android.worker.inf.conn.BodyStringTransformer;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;
import java.util.Map;

public class MapTransformer implements BodyStringTransformer<Map<String, Object>> {

    @Override
    public Map<String, Object> transform(String bodyString) {
        try {
            return bodyString == null ? null :
                    SingletonHolder.OBJECT_MAPPER.readValue(bodyString, Map.class);
        } catch (IOException e) {
            throw new RuntimeException("json transformer error", e);
        }
    }

}
