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
 * columns (write: {request field: row field} stores a field under the row's name), existing (write: only updates the row
 * with the key), code (write: [request field, code table], the last code issued for the key's phone),
 * message; code: phone, known; login: user, password, code, register; update: version, noUpdateStatus.
 * columns also maps the fields read/update match; any ({request field: value} matching every row, e.g. 全部), set (write:
 * {ROW FIELD: value} also stored), pivot (write: [name field, value field] stores the value under the row field the
 * name field names, as a number when it is one), where (read: {ROW FIELD: value} every answered row has), values (read:
 * {request field: {request value: row value}} compares a request value as the row value it stands for).
 * tableBy (a request field: the table of that name when one exists); write: stamp (row field given today's date),
 * unique (row fields: a row equal in all of them is refused with uniqueMessage), format ({ROW FIELD:
 * text}: a new row's field, each {ROW FIELD} in the text replaced by the row's value, e.g. a link with the new ID).
 * Kinds set (matching rows get "set"; once: ROW FIELD already holding its set value refuses; group + others: the other rows
 * sharing the group field get "others") and delete (matching rows). "set" texts may hold {FIELD} (row, else request),
 * {FIELD:-4} (its last 4 characters), {now}. code: [request field, code table, ROW FIELD of the phone (default key)].
 * credit: {table, key: [request field (else the first matching row's), ROW FIELD], amount: FIELD of the request, else of
 * the first matching row, fields, sign, short, where}: on success adds sign*amount to the fields of that table's row,
 * refused (with short, or 余额不足) when one would fall below 0; with where ({ROW FIELD: value}), only when the first
 * matching row has those values.
 * join: [{table, key: [ROW FIELD, its ROW FIELD], fields: {ROW FIELD: its FIELD}}]: a read's answered rows (a write's
 * stored ones) also get those fields of the first row of that table with the same key. copy (write, set): {table, key:
 * its ROW FIELD, where, fields: {its FIELD: ROW FIELD}}: a stored row having the where values also puts the fields it
 * has into that table's row whose key holds the row's value for it (made when none). doubles: ROW FIELDs answered as
 * fractional numbers (1.0), as screens casting them to Double read them. Writes store no null field. login: set (a
 * registered user's row gets it).
 * answer (read: the first matching row's ROW FIELD is the message; no such row fails). Kind quiz: see quiz().
 * in (request fields holding comma-separated values: a row matches one of them, numbers as numbers, 1.0 = 1); split
 * (write: ROW FIELDs; one row per ';'-separated part of the first, each field taking its part at that position, all
 * answered; fraction: true gives newId as 1.0, as screens casting it to Double read it); credit's amount may be a list
 * of fields, summed over the matching rows.
 * Other paths: a row of table "files" with that PATH answers SIZE bytes (a download); HandlerQRCode.ashx?PhotoID=ID
 * answers a QR code PNG of the ID (drawn by zxing); other images answer a 1x1 PNG.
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
			} else if (path.endsWith("/HandlerQRCode.ashx") && qrId(ex.getRequestURI().getRawQuery()) != null) {
				out = qrCode(qrId(ex.getRequestURI().getRawQuery()));
				type = "image/png";
			} else if (path.matches("(?i).*(\\.(png|jpe?g|gif)|ImageHandler/.*)")) {
				out = PNG_1X1;
				type = "image/png";
			} else if (file(path) != null) {
				out = new byte[((Number) file(path).get("SIZE")).intValue()];
				type = "application/octet-stream";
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

	/** The PhotoID of a query (the app may append its own query after a second '?'), or null. */
	private static String qrId(String query) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[?&])PhotoID=([^&?]+)").matcher(query == null ? "" : query);
		return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
	}

	/** A QR code of the text as a PNG: zxing lays out the modules, ImageIO writes the picture. */
	static byte[] qrCode(String text) throws IOException {
		try {
			com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++) {
				for (int y = 0; y < m.getHeight(); y++) {
					img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", png);
			return png.toByteArray();
		} catch (com.google.zxing.WriterException e) {
			throw new IOException(e);
		}
	}

	private static Map<String, Object> file(String path) {
		for (Map<String, Object> row : tables.containsKey("files") ? tables.get("files") : new ArrayList<Map<String, Object>>()) {
			if (path.equals(row.get("PATH"))) {
				return row;
			}
		}
		return null;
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
	public static String text(Object v) {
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

	/** The next whole number, fractional (1.0) when the table's ids are (as some screens read them). */
	private static Number nextId(List<Map<String, Object>> rows, String field) {
		long max = 0;
		boolean fractional = false;
		for (Map<String, Object> r : rows) {
			if (r.get(field) instanceof Number) {
				max = Math.max(max, ((Number) r.get(field)).longValue());
				fractional = r.get(field) instanceof Double;
			}
		}
		return fractional ? (Number) Double.valueOf(max + 1) : (Number) Long.valueOf(max + 1);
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
		boolean failed;

		Call(Map<String, Object> cfg, Map<String, Object> data) {
			this.cfg = cfg;
			this.data = data;
		}

		void fail(String msg) {
			status = cfg != null && cfg.get("error") != null ? ((Number) cfg.get("error")).intValue() : -1;
			message = msg;
			failed = true;
			page(new ArrayList<Map<String, Object>>());
		}

		/**
		 * Answers the rows without the fields listed in "hide" (e.g. the password), "doubles" as fractional numbers; a
		 * read's rows get "join" in the answer only, other kinds' rows (stored) get "join" and give "copy".
		 */
		void succeed(List<Map<String, Object>> answer, String defaultMessage) {
			status = cfg.get("status") == null ? 0 : ((Number) cfg.get("status")).intValue();
			message = cfg.get("message") == null ? defaultMessage : (String) cfg.get("message");
			List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : answer) {
				Map<String, Object> linked = "read".equals(cfg.get("kind")) ? new LinkedHashMap<String, Object>(row) : row;
				link(linked);
				Map<String, Object> copy = new LinkedHashMap<String, Object>(linked);
				copy.keySet().removeAll(list("hide"));
				for (Object f : list("doubles")) {
					if (copy.get(f) != null && text(copy.get(f)).matches("-?\\d+(\\.\\d+)?")) {
						copy.put((String) f, Double.valueOf(text(copy.get(f))));
					}
				}
				shown.add(copy);
			}
			page(shown);
		}

		/** "join": fields from the row of another table with the same key; "copy": fields into another table's row. */
		void link(Map<String, Object> row) {
			for (Object o : list("join")) {
				Map<String, Object> join = (Map<String, Object>) o;
				List<Object> key = (List<Object>) join.get("key");
				for (Map<String, Object> there : rows((String) join.get("table"))) {
					if (row.get(key.get(0)) != null && text(row.get(key.get(0))).equals(text(there.get(key.get(1))))) {
						for (Map.Entry<String, Object> f : ((Map<String, Object>) join.get("fields")).entrySet()) {
							row.put(f.getKey(), there.get(f.getValue()));
						}
						break;
					}
				}
			}
			Map<String, Object> copy = (Map<String, Object>) cfg.get("copy");
			if (copy == null || !has(row, (Map<String, Object>) copy.get("where"))) {
				return;
			}
			Map<String, Object> fields = (Map<String, Object>) copy.get("fields"), target = null;
			String key = (String) copy.get("key");
			for (Map<String, Object> there : rows((String) copy.get("table"))) {
				target = Objects.equals(text(there.get(key)), text(row.get(fields.get(key)))) ? there : target;
			}
			if (target == null) {
				target = new LinkedHashMap<String, Object>();
				rows((String) copy.get("table")).add(target);
			}
			for (Map.Entry<String, Object> f : fields.entrySet()) {
				if (row.containsKey(f.getValue())) {
					target.put(f.getKey(), row.get(f.getValue()));
				}
			}
		}

		String req(String field) {
			return text(data.get(field));
		}

		List<Map<String, Object>> table() {
			return rows(cfg.get("tableBy") != null && tables.containsKey(req((String) cfg.get("tableBy"))) ? req((String) cfg.get("tableBy")) : (String) cfg.get("table"));
		}

		/** The named table's rows (made empty when there is none). */
		static List<Map<String, Object>> rows(String name) {
			if (!tables.containsKey(name)) {
				tables.put(name, new ArrayList<Map<String, Object>>());
			}
			return tables.get(name);
		}

		/** Whether the row holds each of the values (none given: true). */
		static boolean has(Map<String, Object> row, Map<String, Object> values) {
			for (Map.Entry<String, Object> v : values == null ? new HashMap<String, Object>().entrySet() : values.entrySet()) {
				if (!text(v.getValue()).equals(text(row.get(v.getKey())))) {
					return false;
				}
			}
			return true;
		}

		void run() throws IOException {
			for (Object f : list("required")) {
				String v = req((String) f);
				if (v == null || v.isEmpty()) {
					fail("缺少参数：" + f);
					return;
				}
			}
			Map<String, Object> credit = (Map<String, Object>) cfg.get("credit"), account = null;
			List<Map<String, Object>> matched = credit == null ? null : matching();
			double amount = 0;
			if (credit != null && credit.get("where") != null && (matched.isEmpty() || !has(matched.get(0), (Map<String, Object>) credit.get("where")))) {
				credit = null;
			}
			if (credit != null) {
				List<Object> key = (List<Object>) credit.get("key");
				String who = req((String) key.get(0)) != null || matched.isEmpty() ? req((String) key.get(0)) : text(matched.get(0).get(((String) key.get(0)).toUpperCase()));
				for (Map<String, Object> r : tables.get((String) credit.get("table"))) {
					account = who != null && who.equals(text(r.get(key.get(1)))) ? r : account;
				}
				Object a = upperKeys(data).get(credit.get("amount"));
				if (a == null && !matched.isEmpty()) {
					a = matched.get(0).get(credit.get("amount"));
				}
				for (Object f : credit.get("amount") instanceof List ? (List<Object>) credit.get("amount") : new ArrayList<Object>()) {
					for (Map<String, Object> r : matched) {
						amount += ((Number) r.get(f)).doubleValue();
					}
				}
				amount = (a == null ? amount : Double.parseDouble(text(a))) * ((Number) credit.get("sign")).doubleValue();
				for (Object f : (List<Object>) credit.get("fields")) {
					if (account == null || ((Number) account.get(f)).doubleValue() + amount < 0) {
						fail(account == null ? "账户不存在" : credit.get("short") == null ? "余额不足" : (String) credit.get("short"));
						return;
					}
				}
			}
			String kind = (String) cfg.get("kind");
			if ("set".equals(kind)) {
				set();
			} else if ("delete".equals(kind)) {
				delete();
			} else if ("read".equals(kind)) {
				read();
			} else if ("write".equals(kind)) {
				write();
			} else if ("code".equals(kind)) {
				code();
			} else if ("login".equals(kind)) {
				login();
			} else if ("update".equals(kind)) {
				update();
			} else if ("quiz".equals(kind)) {
				quiz();
			} else {
				fail("接口未配置：" + kind);
			}
			for (Object f : credit == null || failed ? new ArrayList<Object>() : (List<Object>) credit.get("fields")) {
				double v = ((Number) account.get(f)).doubleValue() + amount;
				account.put((String) f, account.get(f) instanceof Double ? (Object) v : (Object) (long) v);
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
				boolean ok = has(row, (Map<String, Object>) cfg.get("where"));
				for (Object f : fields) {
					String want = req((String) f);
					Map<String, Object> values = cfg.get("values") == null ? null : ((Map<String, Map<String, Object>>) cfg.get("values")).get(f);
					if (values != null && values.containsKey(want)) {
						want = text(values.get(want));
					}
					String col = column((String) f);
					if (any((String) f, want)) {
						continue;
					}
					if (list("in").contains(f) && want != null) {
						ok &= Arrays.asList(number(want).split(",")).contains(number(String.valueOf(text(row.get(col)))));
						continue;
					}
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

		String column(String field) {
			Object c = cfg.get("columns") == null ? null : ((Map<String, Object>) cfg.get("columns")).get(field);
			return c != null ? (String) c : field.toUpperCase();
		}

		/** The values with each number written as text() writes it (1.0 as 1). */
		static String number(String values) {
			StringBuilder out = new StringBuilder();
			for (String v : values.split(",", -1)) {
				out.append(out.length() == 0 ? "" : ",").append(v.trim().matches("-?\\d+(\\.\\d+)?") ? text(Double.valueOf(v.trim())) : v.trim());
			}
			return out.toString();
		}

		boolean any(String field, String value) {
			Map<String, Object> a = (Map<String, Object>) cfg.get("any");
			return a != null && a.containsKey(field) && text(a.get(field)).equals(value);
		}

		void read() {
			List<Map<String, Object>> found = matching();
			if (cfg.get("answer") != null) {
				if (found.isEmpty()) {
					fail("没有符合条件的记录");
				} else {
					succeed(found.subList(0, 1), text(found.get(0).get(cfg.get("answer"))));
				}
				return;
			}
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
			row.values().removeIf(Objects::isNull);
			if (cfg.get("set") != null) {
				fill(row, (Map<String, Object>) cfg.get("set"));
			}
			String key = (String) cfg.get("key");
			Map<String, Object> columns = cfg.get("columns") == null ? new HashMap<String, Object>() : (Map<String, Object>) cfg.get("columns");
			for (Map.Entry<String, Object> c : columns.entrySet()) {
				if (row.containsKey(c.getKey().toUpperCase())) {
					row.put((String) c.getValue(), row.remove(c.getKey().toUpperCase()));
				}
			}
			List<Object> pivot = list("pivot");
			if (!pivot.isEmpty()) {
				String name = text(row.remove(((String) pivot.get(0)).toUpperCase()));
				String value = text(row.remove(((String) pivot.get(1)).toUpperCase()));
				row.put(name.toUpperCase(), value != null && value.matches("-?\\d+(\\.\\d+)?") ? (Object) Double.valueOf(value) : value);
			}
			List<Object> code = list("code");
			String wrong = code.isEmpty() ? null : codeError(text(row.remove(((String) code.get(0)).toUpperCase())), code.size() > 2 ? (String) code.get(2) : key, text(row.get(code.size() > 2 ? (String) code.get(2) : key)), (String) code.get(1));
			if (wrong != null) {
				fail(wrong);
				return;
			}
			if (cfg.get("stamp") != null) {
				row.put((String) cfg.get("stamp"), new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
			}
			for (Map<String, Object> old : list("unique").isEmpty() ? new ArrayList<Map<String, Object>>() : table()) {
				boolean same = true;
				for (Object f : list("unique")) {
					same &= Objects.equals(text(row.get(f)), text(old.get(f)));
				}
				if (same) {
					fail(cfg.get("uniqueMessage") == null ? "重复提交" : (String) cfg.get("uniqueMessage"));
					return;
				}
			}
			for (Map<String, Object> old : key == null || row.get(key) == null ? new ArrayList<Map<String, Object>>() : table()) {
				if (text(row.get(key)).equals(text(old.get(key)))) {
					row.put(key, old.get(key));
					old.putAll(row);
					succeed(Arrays.asList(old), "提交成功");
					return;
				}
			}
			if (Boolean.TRUE.equals(cfg.get("existing"))) {
				fail("记录不存在");
				return;
			}
			List<Object> split = list("split");
			List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < (split.isEmpty() || row.get(split.get(0)) == null ? 1 : text(row.get(split.get(0))).split(";", -1).length); i++) {
				Map<String, Object> part = new LinkedHashMap<String, Object>(row);
				for (Object f : row.get(split.isEmpty() ? null : split.get(0)) == null ? new ArrayList<Object>() : split) {
					String[] parts = String.valueOf(text(row.get(f))).split(";", -1);
					part.put((String) f, i < parts.length ? parts[i] : null);
				}
				if (cfg.get("newId") != null) {
					Number id = nextId(table(), (String) cfg.get("newId"));
					part.put((String) cfg.get("newId"), Boolean.TRUE.equals(cfg.get("fraction")) ? (Number) id.doubleValue() : id);
				}
				Map<String, Object> format = cfg.get("format") == null ? new HashMap<String, Object>() : (Map<String, Object>) cfg.get("format");
				for (Map.Entry<String, Object> f : format.entrySet()) {
					String v = (String) f.getValue();
					for (Map.Entry<String, Object> field : part.entrySet()) {
						v = v.replace("{" + field.getKey() + "}", String.valueOf(text(field.getValue())));
					}
					part.put(f.getKey(), v);
				}
				table().add(part);
				added.add(part);
			}
			succeed(added, "提交成功");
		}

		/** Rows matching get "set"; see the header for once, group and others. */
		void set() {
			List<Map<String, Object>> found = matching();
			Map<String, Object> values = (Map<String, Object>) cfg.get("set");
			if (found.isEmpty()) {
				fail("记录不存在");
				return;
			}
			String once = (String) cfg.get("once");
			if (once != null && Objects.equals(text(values.get(once)), text(found.get(0).get(once)))) {
				fail("该记录已使用");
				return;
			}
			for (Map<String, Object> r : cfg.get("group") == null ? new ArrayList<Map<String, Object>>() : table()) {
				if (!found.contains(r) && Objects.equals(text(r.get(cfg.get("group"))), text(found.get(0).get(cfg.get("group"))))) {
					r.putAll((Map<String, Object>) cfg.get("others"));
				}
			}
			for (Map<String, Object> r : found) {
				fill(r, values);
			}
			succeed(found, "提交成功");
		}

		void delete() {
			List<Map<String, Object>> found = matching();
			if (found.isEmpty()) {
				fail("记录不存在");
				return;
			}
			table().removeAll(found);
			succeed(found, "删除成功");
		}

		/** Puts the values into the row, texts with {FIELD}, {FIELD:-N} and {now} filled in (see the header). */
		void fill(Map<String, Object> row, Map<String, Object> values) {
			Map<String, Object> from = upperKeys(data);
			from.putAll(row);
			from.put("NOW", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			for (Map.Entry<String, Object> e : values.entrySet()) {
				Object v = e.getValue();
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(\\w+)(?::-(\\d+))?\\}").matcher(v instanceof String ? (String) v : "");
				StringBuffer out = new StringBuffer();
				while (m.find()) {
					String t = String.valueOf(text(from.get(m.group(1).toUpperCase())));
					m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(m.group(2) == null ? t : t.substring(Math.max(0, t.length() - Integer.parseInt(m.group(2))))));
				}
				row.put(e.getKey(), out.length() == 0 ? v : m.appendTail(out).toString());
			}
		}

		/**
		 * Issues a 6-digit code for the phone in field "phone": kept as a row of the table and printed as the SMS.
		 * "known": [table, ROW FIELD, message]: a phone no row of that table holds is refused with the message.
		 */
		void code() {
			String phone = req((String) cfg.get("phone"));
			List<Object> known = list("known");
			if (!known.isEmpty() && rows((String) known.get(0)).stream().noneMatch(r -> phone.equals(text(r.get(known.get(1)))))) {
				fail((String) known.get(2));
				return;
			}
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
			String wrong = code.isEmpty() ? null : codeError(req((String) code.get(0)), ((String) user.get(0)).toUpperCase(), id, (String) code.get(1));
			if (wrong != null) {
				fail(wrong);
				return;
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
				fill(found, cfg.get("set") == null ? new HashMap<String, Object>() : (Map<String, Object>) cfg.get("set"));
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

		/** Null when the code is the last one the code table issued for the phone (in its field), else the message. */
		static String codeError(String given, String phoneField, String phone, String codeTable) {
			String issued = null;
			List<Map<String, Object>> sms = tables.get(codeTable);
			for (Map<String, Object> r : sms == null ? new ArrayList<Map<String, Object>>() : sms) {
				if (phone != null && phone.equals(text(r.get(phoneField)))) {
					issued = text(r.get("YANZHENGMA"));
				}
			}
			return issued == null ? "请先获取验证码" : issued.equals(given) ? null : "验证码错误";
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

		/**
		 * Mock exam: "questions" (rows ID, LEIXING, DAAN ...), "count" questions a round, "points" a right answer, "rounds"
		 * (each worker's round number LUNCI), "days" (each worker's DADUISHU/DACUOSHU by DATIRIQI). tiku_id 0 starts a round;
		 * another tiku_id stores the answer (that question's row with BAOMU_ID, XUANZEDAAN, DATIRIQI, LUNCI) in the table.
		 * Answers the next question of the type not asked in the round (data "1"), else the round's result (data "0");
		 * without tiku_id, the result of the worker's last round.
		 */
		void quiz() {
			String worker = req("baomu_id"), tiku = req("tiku_id"), today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
			Map<String, Object> state = quizRow((String) cfg.get("rounds"), worker, null);
			if ("0".equals(tiku)) {
				state.put("LUNCI", ((Number) state.get("LUNCI")).intValue() + 1);
			} else if (tiku != null) {
				Map<String, Object> answer = null;
				for (Map<String, Object> q : tables.get((String) cfg.get("questions"))) {
					answer = tiku.equals(text(q.get("ID"))) ? new LinkedHashMap<String, Object>(q) : answer;
				}
				if (answer == null || req("xuanzedaan") == null) {
					fail(answer == null ? "题目不存在" : "请选择答案");
					return;
				}
				answer.put("BAOMU_ID", worker);
				answer.put("XUANZEDAAN", Double.valueOf(req("xuanzedaan")));
				answer.put("DATIRIQI", today);
				answer.put("LUNCI", state.get("LUNCI"));
				table().add(answer);
				Map<String, Object> day = quizRow((String) cfg.get("days"), worker, today);
				String count = text(answer.get("DAAN")).equals(req("xuanzedaan")) ? "DADUISHU" : "DACUOSHU";
				day.put(count, ((Number) day.get(count)).doubleValue() + 1);
			}
			List<Object> asked = new ArrayList<Object>();
			double right = 0;
			for (Map<String, Object> r : table()) {
				if (worker.equals(text(r.get("BAOMU_ID"))) && text(state.get("LUNCI")).equals(text(r.get("LUNCI")))) {
					asked.add(text(r.get("ID")));
					right += text(r.get("DAAN")).equals(text(r.get("XUANZEDAAN"))) ? 1 : 0;
				}
			}
			Map<String, Object> next = null;
			for (Map<String, Object> q : tables.get((String) cfg.get("questions"))) {
				next = next == null && !asked.contains(text(q.get("ID"))) && text(q.get("LEIXING")).equals(req("leixing")) ? q : next;
			}
			if (tiku != null && next != null && asked.size() < ((Number) cfg.get("count")).intValue()) {
				succeed(Arrays.asList(next), "成功");
				dataText = "1";
				return;
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("DADUISHU", right);
			result.put("DACUOSHU", asked.size() - right);
			result.put("JIFENSHU", right * ((Number) cfg.get("points")).doubleValue());
			succeed(Arrays.asList(result), "成功");
			dataText = tiku == null ? null : "0";
		}

		/** The worker's row (of that date, when given) in the named table, made when there is none. */
		Map<String, Object> quizRow(String name, String worker, String date) {
			for (Map<String, Object> r : rows(name)) {
				if (worker.equals(text(r.get("BAOMU_ID"))) && (date == null || date.equals(r.get("DATIRIQI")))) {
					return r;
				}
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("BAOMU_ID", worker);
			if (date == null) {
				r.put("LUNCI", 0);
			} else {
				r.put("DATIRIQI", date);
				r.put("DADUISHU", 0.0);
				r.put("DACUOSHU", 0.0);
			}
			tables.get(name).add(r);
			return r;
		}

		void page(List<Map<String, Object>> answer) {
			rows = answer;
			pageInfo.put("pageIndex", 0);
			pageInfo.put("pageSize", answer.size());
			pageInfo.put("pageCount", answer.isEmpty() ? 0 : 1);
			pageInfo.put("count", answer.size());
			pageInfo.put("totalCount", answer.size());
		}

		/**
		 * "data": "page" = {"pageInfo":…,"list":"<rows JSON>"}, "rows" = the rows' JSON, "row" = the first row's JSON
		 * with lower-case keys (as signing endpoints answer), or a field of the first row.
		 */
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
			} else if ("row".equals(what) && !rows.isEmpty()) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> e : rows.get(0).entrySet()) {
					m.put(e.getKey().toLowerCase(), e.getValue());
				}
				dataText = JSON.writeValueAsString(m);
			} else if (!rows.isEmpty()) {
				dataText = text(rows.get(0).get(what));
			}
		}
	}
}
