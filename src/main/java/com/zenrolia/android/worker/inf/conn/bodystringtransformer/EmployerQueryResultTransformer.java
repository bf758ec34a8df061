/*
 * Parses a response body with the shared query-result transformer and reads its list when a result
 * comes back, but transform returns null for every input, so callers get no Employer result.
 */
package com.zenrolia.android.worker.inf.conn.bodystringtransformer;

import com.zenrolia.android.worker.inf.conn.BodyStringTransformer;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.data.Employer;

import java.util.Map;

@Deprecated
public class EmployerQueryResultTransformer implements BodyStringTransformer<QueryResult<Employer>> {

    @Override
    public QueryResult<Employer> transform(String bodyString) {
        QueryResult<Map<String, Object>> qr = QueryResultTransformer.getInstance().transform(bodyString);
        if (qr != null) {
            qr.getList();
        }

        return null;
    }
}
