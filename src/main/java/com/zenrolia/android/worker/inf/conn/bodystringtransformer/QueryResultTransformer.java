/*
 * Decodes a paged list response whose payload is nested JSON. The envelope from RespTransformer
 * holds its data as a JSON string, that string holds a map with pageInfo and list, and list is
 * itself another JSON string of row maps. Each level is decoded in turn with the shared mapper.
 * The page counters are copied onto a default PageInfo, with any missing counter set to 0, and the
 * rows become the result's list. A non-success status or a decode error caught below yields null
 * rather than a partial result.
 */
package com.zenrolia.android.worker.inf.conn.bodystringtransformer;

import com.zenrolia.android.worker.inf.conn.BodyStringTransformer;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class QueryResultTransformer implements BodyStringTransformer<QueryResult<Map<String, Object>>> {
	private static QueryResultTransformer instance;
	private QueryResultTransformer() {
	}
	
	public static QueryResultTransformer getInstance() {
		instance = new QueryResultTransformer();
		return instance;
	}
	
	@Override
	public QueryResult<Map<String, Object>> transform(String bodyString) {
		RespProtocol respProtocol = RespTransformer.getInstance().transform(bodyString);
		// Only a status equal to RespProtocol.SUCCESS_STATUS is decoded; any other status, or a
		// missing envelope, goes straight to the final return null.
		if (respProtocol != null && respProtocol.getStatus() == RespProtocol.SUCCESS_STATUS) {
			String jsonData = respProtocol.getData();
			LogUtil.e("jsonData", jsonData+"----------jsonData");
			try {
				// The data string is read as a plain untyped map, so pageInfo and its counters
				// come back as generic map values and are cast by key below.
				Map<String, Object> map = SingletonHolder.OBJECT_MAPPER.readValue(jsonData, Map.class);
				QueryResult<Map<String, Object>> queryResult = new QueryResult<Map<String, Object>>();
				Map<String, Object> pageInfoMap = (Map<String, Object>) map.get("pageInfo");
				PageInfo pageInfo = PageInfo.defaultPageInfo();
				// Without a pageInfo entry the defaults stand; with one, each counter missing from
				// it becomes 0, e.g. only totalCount 40 present gives count 0, pageCount 0,
				// pageIndex 0, totalCount 40.
				if(pageInfoMap != null){
					Integer count = (Integer) pageInfoMap.get("count");
					pageInfo.setCount(count == null ?0:count);
					Integer pageCount = (Integer) pageInfoMap.get("pageCount");
					pageInfo.setPageCount( pageCount == null ?0:pageCount);
					Integer pageIndex = (Integer) pageInfoMap.get("pageIndex");
					pageInfo.setPageIndex( pageIndex == null ?0:pageIndex);
					Integer totalCount = (Integer) pageInfoMap.get("totalCount");
					pageInfo.setTotalCount( totalCount == null ?0:totalCount);
				}
				queryResult.setPageInfo(pageInfo);
				// The list entry holds a JSON string, not an array, so it is decoded a second time
				// into row maps.
				String strList = (String) map.get("list");
				List<Map<String, Object>> list = SingletonHolder.OBJECT_MAPPER.readValue(strList, List.class);
				queryResult.setList(list);
				return queryResult;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

}
