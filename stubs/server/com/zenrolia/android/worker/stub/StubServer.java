// Stand-in for the app's backend (the appdata.svc service and its image handler), for tests only.
package com.zenrolia.android.worker.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Answers appdata.svc/&lt;endpoint&gt; as configured in stub-data.json ("endpoints": how each behaves, "tables": the rows).
 * Endpoint options: kind (read|write|code|login|update), table, status (success, default 0), error (default -1), required
 * (request fields), match (read/update: request fields compared with the row's upper-cased field; absent = every request
 * field the row has), key and newId (write), hide (row fields never answered), data (also answer "data": page|rows|FIELD),
 * message; code: phone; login: user, password, code, register; update: version, noUpdateStatus.
 * The tables and the request log live in the copy of this class the listener loaded (outside any Robolectric sandbox);
 * a copy loaded inside a sandbox reaches them through the system class loader, so tests can call the static API.
 */
@SuppressWarnings("unchecked")
public final class StubServer implements HttpHandler {
	static final String DATA_FILE = "/stub-data.json";
	private static final List<String> PAGE_FIELDS = Arrays.asList("currentPage", "pageIndex", "pageSize");
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final byte[] PNG_1X1 = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	private static Map<String, Map<String, Object>> endpoints = new HashMap<String, Map<String, Object>>();
	private static final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private static final List<Map<String, Object>> log = new ArrayList<Map<String, Object>>();

	private HttpServer http;
	private HttpsServer https;

	/** A copy of a table's rows as stored now (the data file's rows plus what writes added). */
	public static List<Map<String, Object>> table(String name) {
		Object lock = shared("tables");
		synchronized (lock) {
			List<Map<String, Object>> rows = ((Map<String, List<Map<String, Object>>>) lock).get(name);
			return rows == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(rows);
		}
	}

	/** A copy of the request log: one map per request (method, url, endpoint, params, data, status, message). */
	public static List<Map<String, Object>> requests() {
		Object lock = shared("tables");
		synchronized (lock) {
			return new ArrayList<Map<String, Object>>((List<Map<String, Object>>) shared("log"));
		}
	}

	/** Reloads the tables from the data file and clears the request log. */
	public static void reset() {
		try {
			Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader()).getMethod("load").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object shared(String field) {
		try {
			java.lang.reflect.Field f = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader()).getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void load() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream(DATA_FILE);
		if (in == null) {
			throw new IOException(DATA_FILE + " not on the class path");
		}
		Map<String, Object> file;
		try {
			file = JSON.readValue(in, Map.class);
		} finally {
			in.close();
		}
		synchronized (tables) {
			endpoints = (Map<String, Map<String, Object>>) file.get("endpoints");
			tables.clear();
			tables.putAll((Map<String, List<Map<String, Object>>>) file.get("tables"));
			log.clear();
		}
	}

	public static StubServer start(int httpPort, int httpsPort) throws Exception {
		load();
		StubServer s = new StubServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		s.http.createContext("/", s);
		s.http.start();
		s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		s.https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
		s.https.createContext("/", s);
		s.https.start();
		return s;
	}

	static SSLContext serverContext() throws Exception {
		char[] pw = System.getProperty("stub.keystore.password", "changeit").toCharArray();
		KeyStore k = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("stub.keystore"));
		try {
			k.load(in, pw);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(k, pw);
		// The JDK's own provider, so the server never depends on what Robolectric installs.
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int httpsPort() {
		return https.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = ex.getRequestURI().getPath();
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		entry.put("method", ex.getRequestMethod());
		entry.put("url", (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		synchronized (tables) {
			if (path.contains("/appdata.svc/")) {
				Map<String, Object> resp = answer(path.substring(path.lastIndexOf('/') + 1), ex.getRequestURI().getRawQuery(), body, entry);
				out = JSON.writeValueAsBytes(resp);
			} else if (path.matches("(?i).*(\\.(png|jpe?g|gif)|ImageHandler/.*)")) {
				out = PNG_1X1;
				type = "image/png";
			} else {
				out = "{}".getBytes(StandardCharsets.UTF_8);
				code = 404;
			}
			entry.put("http", code);
			log.add(entry);
		}
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** One call: params from the query and the body (form or JSON), data = the JSON in the "data" param. */
	private Map<String, Object> answer(String endpoint, String query, String body, Map<String, Object> entry) throws IOException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		Call call = new Call(endpoints.get(endpoint), data);
		entry.put("endpoint", endpoint);
		entry.put("params", params);
		entry.put("data", data);
		try {
			parseForm(query, params);
			if (body.trim().startsWith("{")) {
				params.putAll(JSON.readValue(body, Map.class));
			} else {
				parseForm(body, params);
			}
			Object d = params.get("data");
			if (d instanceof Map) {
				data.putAll((Map<String, Object>) d);
			} else if (d instanceof String && !((String) d).trim().isEmpty()) {
				data.putAll(JSON.readValue((String) d, Map.class));
			} else if (d == null && !params.containsKey("data")) {
				data.putAll(params);
			}
			if (call.cfg == null) {
				call.fail("接口不存在：" + endpoint);
			} else {
				call.run();
			}
		} catch (IOException | RuntimeException e) {
			call.fail("请求格式错误");
			entry.put("error", e.toString());
		}
		entry.put("status", call.status);
		entry.put("message", call.message);
		Map<String, Object> resp = new LinkedHashMap<String, Object>();
		resp.put("status", call.status);
		resp.put("message", call.message);
		resp.put("reqId", params.get("reqId"));
		resp.put("respTime", System.currentTimeMillis());
		if (call.dataText != null) {
			resp.put("data", call.dataText);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("dataInfo", call.rows);
		result.put("pageInfo", call.pageInfo);
		resp.put("dataResult", result);
		return resp;
	}

	private static void parseForm(String s, Map<String, Object> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Values compare as text; whole numbers without a fraction, so 1001, 1001.0 and "1001" are equal. */
	static String text(Object v) {
		if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())) {
			return String.valueOf(((Number) v).longValue());
		}
		return v == null ? null : v.toString();
	}

	private static Map<String, Object> upperKeys(Map<String, Object> data) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : data.entrySet()) {
			row.put(e.getKey().toUpperCase(), e.getValue());
		}
		return row;
	}

	private static long nextId(List<Map<String, Object>> rows, String field) {
		long max = 0;
		for (Map<String, Object> r : rows) {
			if (r.get(field) instanceof Number) {
				max = Math.max(max, ((Number) r.get(field)).longValue());
			}
		}
		return max + 1;
	}

	/** Compares dotted version numbers part by part: 1.10 is newer than 1.9. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	/** One request against one endpoint's configuration. */
	private static final class Call {
		final Map<String, Object> cfg;
		final Map<String, Object> data;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<String, Object> pageInfo = new LinkedHashMap<String, Object>();
		int status;
		String message;
		String dataText;

		Call(Map<String, Object> cfg, Map<String, Object> data) {
			this.cfg = cfg;
			this.data = data;
		}

		void fail(String msg) {
			status = cfg != null && cfg.get("error") != null ? ((Number) cfg.get("error")).intValue() : -1;
			message = msg;
			page(new ArrayList<Map<String, Object>>());
		}

		/** Answers the rows without the fields listed in "hide" (e.g. the password). */
		void succeed(List<Map<String, Object>> answer, String defaultMessage) {
			status = cfg.get("status") == null ? 0 : ((Number) cfg.get("status")).intValue();
			message = cfg.get("message") == null ? defaultMessage : (String) cfg.get("message");
			List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : answer) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
				copy.keySet().removeAll(list("hide"));
				shown.add(copy);
			}
			page(shown);
		}

		String req(String field) {
			return text(data.get(field));
		}

		List<Map<String, Object>> table() {
			String name = (String) cfg.get("table");
			List<Map<String, Object>> t = tables.get(name);
			if (t == null) {
				t = new ArrayList<Map<String, Object>>();
				tables.put(name, t);
			}
			return t;
		}

		void run() throws IOException {
			for (Object f : list("required")) {
				String v = req((String) f);
				if (v == null || v.isEmpty()) {
					fail("缺少参数：" + f);
					return;
				}
			}
			String kind = (String) cfg.get("kind");
			if ("read".equals(kind)) {
				read();
			} else if ("write".equals(kind)) {
				write();
			} else if ("code".equals(kind)) {
				code();
			} else if ("login".equals(kind)) {
				login();
			} else if ("update".equals(kind)) {
				update();
			} else {
				fail("接口未配置：" + kind);
			}
			fillData();
		}

		List<Object> list(String key) {
			return cfg.get(key) == null ? new ArrayList<Object>() : (List<Object>) cfg.get(key);
		}

		/** Rows whose fields equal the request's match fields (configured, or else every data field the row has). */
		List<Map<String, Object>> matching() {
			Collection<?> fields = cfg.containsKey("match") ? list("match") : data.keySet();
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : table()) {
				boolean ok = true;
				for (Object f : fields) {
					String want = req((String) f);
					String col = ((String) f).toUpperCase();
					if (!PAGE_FIELDS.contains(f) && want != null && !want.isEmpty() && row.containsKey(col) && !want.equals(text(row.get(col)))) {
						ok = false;
					}
				}
				if (ok) {
					found.add(row);
				}
			}
			return found;
		}

		void read() {
			List<Map<String, Object>> found = matching();
			String size = req("pageSize");
			if (size == null) {
				succeed(found, "成功");
				return;
			}
			String idx = req("currentPage") != null ? req("currentPage") : req("pageIndex");
			int pageSize = Math.max(1, Integer.parseInt(size));
			int pageIndex = idx == null ? 0 : Integer.parseInt(idx);
			int from = Math.min(found.size(), pageIndex * pageSize);
			succeed(new ArrayList<Map<String, Object>>(found.subList(from, Math.min(found.size(), from + pageSize))), "成功");
			pageInfo.put("pageIndex", pageIndex);
			pageInfo.put("pageSize", pageSize);
			pageInfo.put("pageCount", (found.size() + pageSize - 1) / pageSize);
			pageInfo.put("totalCount", found.size());
		}

		/** Stores the request's data as a row (keys upper-cased); with "key", a row with the same key value is updated. */
		void write() {
			Map<String, Object> row = upperKeys(data);
			row.keySet().removeAll(Arrays.asList("CURRENTPAGE", "PAGEINDEX", "PAGESIZE"));
			String key = (String) cfg.get("key");
			for (Map<String, Object> old : key == null || row.get(key) == null ? new ArrayList<Map<String, Object>>() : table()) {
				if (text(row.get(key)).equals(text(old.get(key)))) {
					old.putAll(row);
					succeed(Arrays.asList(old), "提交成功");
					return;
				}
			}
			if (cfg.get("newId") != null) {
				row.put((String) cfg.get("newId"), nextId(table(), (String) cfg.get("newId")));
			}
			table().add(row);
			succeed(Arrays.asList(row), "提交成功");
		}

		/** Issues a 6-digit code for the phone in field "phone": kept as a row of the table and printed as the SMS. */
		void code() {
			String phone = req((String) cfg.get("phone"));
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			Map<String, Object> row = upperKeys(data);
			row.put("YANZHENGMA", code);
			table().add(row);
			System.out.println("[stub] SMS code for " + phone + " : " + code);
			succeed(new ArrayList<Map<String, Object>>(), "验证码已发送");
		}

		/**
		 * "user": [request field, row field] finds the user row; "password": [request field, row field] must equal it;
		 * "code": [request field, code table] must equal the last code issued for the user's phone; with "register",
		 * an unknown user gets a new row (next ID).
		 */
		void login() {
			List<Object> user = list("user"), password = list("password"), code = list("code");
			String id = req((String) user.get(0));
			if (id == null || id.isEmpty()) {
				fail("缺少参数：" + user.get(0));
				return;
			}
			if (!code.isEmpty()) {
				String issued = null;
				List<Map<String, Object>> sms = tables.get((String) code.get(1));
				for (Map<String, Object> r : sms == null ? new ArrayList<Map<String, Object>>() : sms) {
					if (id.equals(text(r.get(((String) user.get(0)).toUpperCase())))) {
						issued = text(r.get("YANZHENGMA"));
					}
				}
				if (issued == null) {
					fail("请先获取验证码");
					return;
				}
				if (!issued.equals(req((String) code.get(0)))) {
					fail("验证码错误");
					return;
				}
			}
			Map<String, Object> found = null;
			for (Map<String, Object> r : table()) {
				if (id.equals(text(r.get(user.get(1))))) {
					found = r;
				}
			}
			if (found == null && Boolean.TRUE.equals(cfg.get("register"))) {
				found = new LinkedHashMap<String, Object>();
				found.put("ID", nextId(table(), "ID"));
				found.put((String) user.get(1), id.matches("\\d{1,18}") ? (Object) Long.valueOf(id) : id);
				table().add(found);
			}
			if (found == null) {
				fail("用户不存在");
				return;
			}
			if (!password.isEmpty() && !Objects.equals(text(found.get(password.get(1))), req((String) password.get(0)))) {
				fail("账号或密码错误");
				return;
			}
			succeed(Arrays.asList(found), "登录成功");
		}

		/**
		 * "version": [request field, row field]. The newest matching row when it is newer than the request's version
		 * (status), otherwise the row of the request's version with "noUpdateStatus".
		 */
		void update() {
			List<Object> version = list("version");
			String mine = req((String) version.get(0));
			Map<String, Object> newest = null;
			List<Map<String, Object>> same = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : matching()) {
				String v = text(r.get(version.get(1)));
				if (newest == null || compareVersions(v, text(newest.get(version.get(1)))) > 0) {
					newest = r;
				}
				if (v.equals(mine)) {
					same.add(r);
				}
			}
			if (newest != null && (mine == null || compareVersions(text(newest.get(version.get(1))), mine) > 0)) {
				succeed(Arrays.asList(newest), "发现新版本");
			} else {
				succeed(same, "已是最新版本");
				status = cfg.get("noUpdateStatus") == null ? 0 : ((Number) cfg.get("noUpdateStatus")).intValue();
			}
		}

		void page(List<Map<String, Object>> answer) {
			rows = answer;
			pageInfo.put("pageIndex", 0);
			pageInfo.put("pageSize", answer.size());
			pageInfo.put("pageCount", answer.isEmpty() ? 0 : 1);
			pageInfo.put("count", answer.size());
			pageInfo.put("totalCount", answer.size());
		}

		/** "data": "page" = {"pageInfo":…,"list":"<rows JSON>"}, "rows" = the rows' JSON, or a field of the first row. */
		void fillData() throws IOException {
			String what = (String) cfg.get("data");
			if (what == null) {
				return;
			}
			if ("page".equals(what)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("pageInfo", pageInfo);
				m.put("list", JSON.writeValueAsString(rows));
				dataText = JSON.writeValueAsString(m);
			} else if ("rows".equals(what)) {
				dataText = JSON.writeValueAsString(rows);
			} else if (!rows.isEmpty()) {
				dataText = text(rows.get(0).get(what));
			}
		}
	}
}
