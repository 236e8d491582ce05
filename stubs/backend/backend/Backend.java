/*
 * Stand-in for the app's PHP backend, used by the tests and the start command only (it is not part of
 * the app). It listens on 127.0.0.1:80 (HTTP) and :443 (HTTPS, key in target/test-tls.p12) and answers
 * api.php/<Controller>/<action> whatever the host; stubs/hosts points the app's hosts here. Its state is
 * seed.json plus what requests change; any request outside Register/* with a wrong id/token answers
 * code 1000, as the app expects. An /img/ path answers the file uploaded there, any other the one picture
 * img.png; a /files/ path that a document's chapter lists answers the one PDF doc.pdf, any other 404.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

	/** One endpoint: answers the envelope {code, msg, data}. */
	public interface Endpoint {
		JSONObject answer(Request r) throws Exception;
	}

	/** A request: its path and its query and form parameters together. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		/** The files of a multipart request, by part name. */
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final byte[] body;
		/** The user named by id and token, or null. */
		public JSONObject user;

		Request(String path, byte[] body) {
			this.path = path;
			this.body = body;
		}

		public String get(String key) {
			return params.get(key);
		}

		public int getInt(String key, int dflt) {
			String v = params.get(key);
			return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
		}
	}

	private static Backend running;

	/** The tables, loaded from seed.json. */
	public final JSONObject db;
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	/** The uploaded files, by the /img/ path that serves them. */
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

	private Backend() throws Exception {
		InputStream in = Backend.class.getResourceAsStream("seed.json");
		db = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
	}

	/** Starts the backend once per JVM and returns it. */
	public static synchronized Backend start() throws Exception {
		if (running == null) {
			Backend b = new Backend();
			Endpoints.install(b);
			DeviceUrls.install();
			b.listen();
			running = b;
		}
		return running;
	}

	public void route(String controllerAction, Endpoint e) {
		routes.put(controllerAction, e);
	}

	private void listen() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream kin = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
		ks.load(kin, pass);
		kin.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", this::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Request r = new Request(path, readAll(ex.getRequestBody()));
			parse(ex.getRequestURI().getRawQuery(), r.params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(r.body, StandardCharsets.UTF_8), r.params);
			} else if (type != null && type.startsWith("multipart/form-data")) {
				multipart(r, type.substring(type.indexOf("boundary=") + "boundary=".length()));
			}
			byte[] out;
			String contentType = "application/json; charset=utf-8";
			if (path.startsWith("/img/")) {
				out = uploads.containsKey(path) ? uploads.get(path) : readAll(Backend.class.getResourceAsStream("img.png"));
				contentType = "image/png";
			} else if (path.startsWith("/files/")) {
				if (!listed(path)) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				out = readAll(Backend.class.getResourceAsStream("doc.pdf"));
				contentType = "application/pdf";
			} else {
				out = dispatch(r).toString().getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", contentType);
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	synchronized JSONObject dispatch(Request r) throws Exception {
		int i = r.path.indexOf("api.php/");
		String name = i < 0 ? r.path : r.path.substring(i + "api.php/".length());
		Endpoint e = routes.get(name);
		if (e == null) {
			return envelope(0, "接口不存在", "");
		}
		if (!name.startsWith("Register/")) {
			r.user = user(r.get("id"), r.get("token"));
			if (r.user == null) {
				return envelope(1000, "登录已失效，请重新登录", "");
			}
		}
		return e.answer(r);
	}

	/** Whether a document's chapter lists this /files/ path. */
	private synchronized boolean listed(String path) throws Exception {
		JSONArray subs = db.getJSONArray("documentSubs");
		for (int i = 0; i < subs.length(); i++) {
			if (new URI(subs.getJSONObject(i).getString("file_path")).getPath().equals(path)) {
				return true;
			}
		}
		return false;
	}

	/** The user whose id and token match, or null. */
	public JSONObject user(String id, String token) throws Exception {
		JSONObject u = Endpoints.find(db.getJSONArray("users"), "id", id);
		return u != null && u.getString("token").equals(token) ? u : null;
	}

	public static JSONObject envelope(int code, String msg, Object data) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg).put("data", data);
	}

	/** One page of a list; an empty page answers code 1, "暂无数据" and data []. */
	public static JSONObject page(JSONArray all, int page, int size) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = page * size; i < all.length() && i < (page + 1) * size; i++) {
			out.put(all.get(i));
		}
		return envelope(1, out.length() == 0 ? "暂无数据" : "获取成功", out);
	}

	private static void parse(String query, Map<String, String> into) throws Exception {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** Splits a multipart/form-data body: its fields go to params, its files to files. */
	private static void multipart(Request r, String boundary) throws Exception {
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find() || name.start() > head) {
				continue;
			}
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, head).contains("filename=")) {
				r.files.put(name.group(1), value);
			} else {
				r.params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
