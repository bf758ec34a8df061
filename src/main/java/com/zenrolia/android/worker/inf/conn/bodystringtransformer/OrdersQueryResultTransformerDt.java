/*
 * Turns a raw response body into a paged list of order rows. It first parses the response envelope
 * with RespTransformer, then takes the query result that the envelope already carries. The page
 * counters are rebuilt onto a fresh default PageInfo, with any missing counter set to 0. The rows
 * held as the result's data info are also set as its list, so callers can read them through
 * getList. A null return means the body was null, could not be turned into an envelope, or held no
 * data result.
 */
package com.zenrolia.android.worker.inf.conn.bodystringtransformer;

import com.zenrolia.android.worker.inf.conn.BodyStringTransformer;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.util.List;
import java.util.Map;

public class OrdersQueryResultTransformerDt implements BodyStringTransformer<QueryResult<Map<String, Object>>> {
	private static OrdersQueryResultTransformerDt instance;
	private OrdersQueryResultTransformerDt() {
	}
	
	/**
	 * Each call builds a new object and stores it in the static field before returning it;
	 * transform reads no fields, so every returned object behaves alike.
	 */
	public static OrdersQueryResultTransformerDt getInstance() {
		instance = new OrdersQueryResultTransformerDt();
		return instance;
	}
	
	@Override
	public QueryResult<Map<String, Object>> transform(String bodyString) {
		QueryResult<Map<String, Object>> queryResult = null;
		
		// A null envelope, from a null body or a parse error, skips the whole block and falls
		// through to return null.
		RespProtocol respProtocol = RespTransformer.getInstance().transform(bodyString);
		LogUtil.e("TAG", "======respProtocol======"+respProtocol);
		if (respProtocol != null) {
			// Unlike QueryResultTransformer, the envelope's status is not checked here, and the
			// result is taken as an already typed object rather than decoded from a JSON string.
			queryResult = respProtocol.getDataResult();
			LogUtil.e("TAG", "=====queryResult======="+queryResult);
			if (queryResult == null) {
				return null;
			}
			// Start from the defaults and overwrite each counter the server sent; for example a
			// page info with pageIndex 2 and a null count ends up with pageIndex 2 and count 0,
			// while a missing page info keeps every default.
			PageInfo pageInfo = PageInfo.defaultPageInfo();
			if(queryResult.getPageInfo() != null){
				Integer count = queryResult.getPageInfo().getCount() ;
				pageInfo.setCount(count == null?0:count);
				Integer pageCount = queryResult.getPageInfo().getPageCount();
				pageInfo.setPageCount(pageCount == null?0:pageCount);
				Integer pageIndex = queryResult.getPageInfo().getPageIndex();
				pageInfo.setPageIndex(pageIndex == null?0:pageIndex);
				Integer totalCount = queryResult.getPageInfo().getTotalCount();
				pageInfo.setTotalCount(totalCount == null?0:totalCount);
			}
			queryResult.setPageInfo(pageInfo);
			// The rows arrive as data info; setting them as the list too lets code that reads
			// getList see them.
			List<Map<String, Object>> list = queryResult.getDataInfo();
			queryResult.setList(list);
		}
		return  queryResult;
	}

}
