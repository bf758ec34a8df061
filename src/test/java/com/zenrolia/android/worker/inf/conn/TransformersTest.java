/*
 * Feeds hand-built JSON response envelopes through the response transformers and checks how each
 * one reads the status, message, rows and paging. body wraps any row array with the message "m"
 * plus the status and a page of index 1 with 25 in total; WORKER is one worker row. The two login
 * transformers succeed on opposite statuses, quick login on 1 and password login on 0, and an
 * empty row list gives no session and status Integer.MIN_VALUE. A last test checks that
 * ReqProtocol's request map carries the data JSON, version and time as text.
 */
package com.zenrolia.android.worker.inf.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrolia.android.worker.inf.conn.bodystringtransformer.LoginTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.LoginTransformers;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The response envelope as each transformer reads it: success, an error status, an empty row list. */
@RunWith(RobolectricTestRunner.class)
public class TransformersTest {
	/**
	 * For example, body(-1, "[]") gives the message "m-1" and an empty dataInfo list.
	 */
	private static String body(int status, String rows) {
		return "{\"status\":" + status + ",\"message\":\"m" + status + "\",\"reqId\":\"r\",\"respTime\":1,"
				+ "\"dataResult\":{\"dataInfo\":" + rows + ",\"pageInfo\":{\"pageIndex\":1,\"totalCount\":25}}}";
	}

	private static final String WORKER = "[{\"ID\":42,\"XINGMING\":\"张三\",\"CHENGSHI\":\"北京\",\"SHENFENZHENGHAO\":\"110\",\"SHOUJIHAO\":13800000000}]";

	@Test
	public void respTransformerReadsEnvelopeAndRows() {
		RespProtocol<Map<String, Object>> resp = RespTransformer.getInstance().transform(body(0, WORKER));
		assertEquals(0, resp.getStatus());
		assertEquals("张三", resp.getDataResult().getDataInfo().get(0).get("XINGMING"));
		assertEquals(Integer.valueOf(25), resp.getDataResult().getPageInfo().getTotalCount());
		// Input that is not JSON yields null instead of an exception.
		assertNull(RespTransformer.getInstance().transform("not json"));
	}

	@Test
	public void ordersTransformerCopiesRowsAndFillsMissingPaging() {
		QueryResult<Map<String, Object>> result = OrdersQueryResultTransformer.getInstance().transform(body(0, WORKER));
		assertEquals(1, result.getList().size());
		// The envelope only carries pageIndex and totalCount, so pageCount comes back as 0 and
		// pageSize as 10, both filled in by the transformer.
		assertEquals(Integer.valueOf(1), result.getPageInfo().getPageIndex());
		assertEquals(Integer.valueOf(0), result.getPageInfo().getPageCount());
		assertEquals(Integer.valueOf(10), result.getPageInfo().getPageSize());

		// An error status still yields a result carrying the status and message, with an empty
		// list rather than null.
		QueryResult<Map<String, Object>> error = OrdersQueryResultTransformer.getInstance().transform(body(-1, "[]"));
		assertEquals(-1, error.getStatus());
		assertEquals("m-1", error.getMessage());
		assertTrue(error.getList().isEmpty());
	}

	@Test
	public void quickLoginSucceedsOnStatusOne() {
		LoginTransformers.LoginResult ok = LoginTransformers.getInstance().transform(body(1, WORKER));
		assertEquals("42", ok.getSession().getUser().getProfile().getBh());
		assertEquals("张三", ok.getSession().getUser().getProfile().getName());
		// A successful quick login also sets the static DEFAULT_CITY from the row's CHENGSHI.
		assertEquals("北京", SingletonHolder.DEFAULT_CITY);

		LoginTransformers.LoginResult refused = LoginTransformers.getInstance().transform(body(0, WORKER));
		assertNull(refused.getSession());
		assertEquals("m0", refused.getMessage());

		// A success status with no rows is still refused, with Integer.MIN_VALUE as its status.
		LoginTransformers.LoginResult none = LoginTransformers.getInstance().transform(body(1, "[]"));
		assertNull(none.getSession());
		assertEquals(Integer.MIN_VALUE, none.getStatus());
		assertEquals("系统没有找到用户信息！", none.getMessage());
	}

	@Test
	public void passwordLoginSucceedsOnStatusZero() {
		assertEquals("42", LoginTransformer.getInstance().transform(body(0, WORKER)).getSession().getUser().getProfile().getBh());
		LoginTransformer.LoginResult refused = LoginTransformer.getInstance().transform(body(1, WORKER));
		assertNull(refused.getSession());
		assertEquals(1, refused.getStatus());
		assertEquals(Integer.MIN_VALUE, LoginTransformer.getInstance().transform(body(0, "[]")).getStatus());
	}

	@Test
	public void bothLoginsKeepTheAdvisersPhoneSentAsANumberWhole() {
		// The adviser's phone arrives as the JSON number 13900139007.0 and must come back as
		// "13900139007", with no ".0" or exponent, from either login.
		String worker = "[{\"ID\":1001,\"CHENGSHI\":\"北京\",\"SHOUJIHAO\":13800138000,\"KHDBSHOUJIHAO\":13900139007.0}]";
		assertEquals("13900139007", LoginTransformer.getInstance().transform(body(0, worker)).getSession().getUser().getProfile().getGlysjh());
		assertEquals("13900139007", LoginTransformers.getInstance().transform(body(1, worker)).getSession().getUser().getProfile().getGlysjh());
	}

	@Test
	public void bothLoginsSignInAUserWithoutAPhone() {
		// A row with no SHOUJIHAO must still sign in on both paths.
		String worker = "[{\"ID\":1001,\"CHENGSHI\":\"北京\"}]";
		assertEquals("1001", LoginTransformer.getInstance().transform(body(0, worker)).getSession().getUser().getProfile().getBh());
		assertEquals("1001", LoginTransformers.getInstance().transform(body(1, worker)).getSession().getUser().getProfile().getBh());
	}

	@Test
	public void requestMapCarriesTheDataJson() throws Exception {
		ReqProtocol req = new ReqProtocol();
		req.setVersion("0.1");
		req.setReqTime(7L);
		// The data field is already a JSON string and the request map keeps it as is, while the
		// long reqTime 7 becomes "7".
		req.setData(SingletonHolder.OBJECT_MAPPER.writeValueAsString(java.util.Collections.singletonMap("shoujihao", "13800000000")));
		Map<String, String> map = req.toRequestMap();
		assertEquals("{\"shoujihao\":\"13800000000\"}", map.get("data"));
		assertEquals("0.1", map.get("version"));
		assertEquals("7", map.get("reqTime"));
	}
}
