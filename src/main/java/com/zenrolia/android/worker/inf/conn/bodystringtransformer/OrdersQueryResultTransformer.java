/*
 * Turns a paged query response body into a QueryResult. RespTransformer parses the envelope, and
 * its data result is filled in place with page info where null counters become 0. The row list,
 * the raw data, and the response status and message are copied onto it too. A missing envelope or
 * a missing data result yields null.
 */
package com.zenrolia.android.worker.inf.conn.bodystringtransformer;

import com.zenrolia.android.worker.inf.conn.BodyStringTransformer;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.RespProtocol;

import java.util.List;
import java.util.Map;

public class OrdersQueryResultTransformer implements BodyStringTransformer<QueryResult<Map<String, Object>>> {
    private static OrdersQueryResultTransformer instance;

    private OrdersQueryResultTransformer() {
    }

    /**
     * Each call builds a new transformer and overwrites the static field; the class holds no
     * per-call state, so any instance works.
     */
    public static OrdersQueryResultTransformer getInstance() {
        instance = new OrdersQueryResultTransformer();
        return instance;
    }

    @Override
    public QueryResult<Map<String, Object>> transform(String bodyString) {
        RespProtocol respProtocol = RespTransformer.getInstance().transform(bodyString);
        QueryResult<Map<String, Object>> dataResult = null;

        if (respProtocol != null) {
            dataResult = respProtocol.getDataResult();
            // No data result means nothing to fill, so null is returned even though the envelope
            // parsed.
            if (dataResult == null) {
                return null;
            }
            // A fresh PageInfo is always set on the result, so callers never see a null page info
            // here.
            PageInfo pageInfo = PageInfo.defaultPageInfo();

            // Each null counter in the response becomes 0; with no page info at all, the values
            // from PageInfo.defaultPageInfo stay.
            if (dataResult.getPageInfo() != null) {
                pageInfo.setCount((dataResult.getPageInfo().getCount() == null) ? 0 : dataResult.getPageInfo().getCount());
                pageInfo.setPageCount((dataResult.getPageInfo().getPageCount() == null) ? 0 : dataResult.getPageInfo().getPageCount());
                pageInfo.setPageIndex((dataResult.getPageInfo().getPageIndex() == null) ? 0 : dataResult.getPageInfo().getPageIndex());
                pageInfo.setTotalCount((dataResult.getPageInfo().getTotalCount() == null) ? 0 : dataResult.getPageInfo().getTotalCount());
            }
            dataResult.setPageInfo(pageInfo);
            // The rows from getDataInfo are passed to setList as well, so both accessors are
            // filled.
            final List<Map<String, Object>> list = dataResult.getDataInfo();
            dataResult.setList(list);
            dataResult.setData(respProtocol.getData());
            // Status and message are copied whatever their value; this method makes no success
            // check.
            dataResult.setStatus(respProtocol.getStatus());
            dataResult.setMessage(respProtocol.getMessage());
        }

        return dataResult;
    }
}
