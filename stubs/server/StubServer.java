/*
 * Stand-in for the maker's servers, which can't be had. The app names them by hosts under
 * ".example"; stubs/hosts points all of them at 127.0.0.1, where this server answers on port 80
 * and on port 443 (TLS with the self-made key stubs/server.jks). It routes by path, whatever the
 * host, and stands in for:
 * - the XML/REST web service under MNJApplication.webServiceUrl() (Ws): web-service login,
 *   profiles, sessions, pulse, watch, recommendations, media URLs, rating, history statistics;
 * - the JSON API "*.action" (Api): accounts, SMS codes, heartbeat, content, offers and pay orders
 *   (pay: an order is made, every trade query answers unpaid; activation codes are refused);
 * - the CDN (HLS playlists, master.m3u8 in three qualities, segments, images, web pages) and the
 *   report/statistics GETs;
 * - for tests: /stub/sms/{mobile} (the SMS code last sent) and /stub/count/{kind} (requests counted).
 * State is kept in memory (State); the catalogue is read from catalogue.txt beside this file.
 *
 * By hand, from the project root:
 *   javac -d /tmp/srv stubs/server/*.java && java -cp /tmp/srv server.StubServer
 * Settings (system properties): stubserver.freeSeconds (free viewing of a non-VIP account, default
 * 300), stubserver.proxyEnable (the login answer's proxyEnable, default false), stubserver.down
 * (web-service roots, such as "reco", that answer 503), stubserver.playerLevel (the player level
 * the statistics server gives the player library, default 0), stubserver.catalogue,
 * stubserver.keystore, stubserver.keystorePassword.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	/** Every request is answered under this lock, so the state needs no other guard. */
	static final Object LOCK = new Object();
	/** Requests counted by kind (report, stats, page ...), for tests. */
	static final Map<String, Integer> COUNTS = new TreeMap<String, Integer>();
	private static boolean started;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("[stub] listening on 127.0.0.1:80 and 127.0.0.1:443");
		while (true) {
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	/** Starts the server once per JVM; later calls do nothing. Its threads are daemons. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		final Exception[] failure = new Exception[1];
		Thread t = new Thread(() -> {
			try {
				listen();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stand-in server did not start", failure[0]);
		}
		started = true;
	}

	/**
	 * The SMS code the stand-in issued last for a mobile number (it is also logged), asked of the
	 * server that answers on port 80, which may run in another JVM; null if there is none.
	 */
	public static String smsCode(String mobile) {
		return ask("/stub/sms/" + mobile);
	}

	/** How many requests of a kind (report, hardware, stats, playlist, segment, image, page, order, tradeQuery, dredge ...) were answered. */
	public static int count(String kind) {
		return Integer.parseInt(ask("/stub/count/" + kind));
	}

	private static String ask(String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
			return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			throw new IllegalStateException("no stand-in server on port 80", e);
		}
	}

	private static void listen() throws Exception {
		State.series.size(); // reads the catalogue now, so a missing file shows at start
		HttpHandler handler = StubServer::answer;
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", handler);
			http.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
			http.start();
		} catch (BindException e) {
			System.err.println("[stub] port 80 is taken: another stand-in server is assumed to run");
			return;
		}
		char[] pass = System.getProperty("stubserver.keystorePassword", "stubpass").toCharArray();
		KeyStore ks = KeyStore.getInstance(new File(System.getProperty("stubserver.keystore", "stubs/server.jks")), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Robolectric puts Conscrypt first among the providers, maybe after this start; the JDK's
		// TLS then can't set itself up, unless it did before: making an engine now does that.
		ssl.createSSLEngine();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
		https.start();
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	}

	private static void answer(HttpExchange ex) throws IOException {
		Res res;
		try {
			Req req = new Req(ex);
			synchronized (LOCK) {
				res = route(req);
			}
			log(req.method + " " + req.host + ex.getRequestURI() + " -> " + res.status);
		} catch (Exception e) {
			e.printStackTrace();
			res = error(500, "500", String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", res.type);
		ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(res.body);
		out.close();
	}

	static void log(String line) {
		if (!Boolean.getBoolean("stubserver.quiet")) {
			System.err.println("[stub] " + line);
		}
	}

	private static Res route(Req r) {
		String p = r.path;
		if (p.startsWith("/stub/sms/")) {
			String code = State.smsCodes.get(r.segments.get(2));
			return code == null ? error(404, "404", "no code") : text(200, code);
		}
		if (p.startsWith("/stub/count/")) {
			Integer n = COUNTS.get(r.segments.get(2));
			return text(200, String.valueOf(n == null ? 0 : n));
		}
		if (p.startsWith("/reports/")) {
			return stats(r);
		}
		if (p.startsWith("/report") || p.startsWith("/hardware")) {
			counted(r.segments.get(0));
			return text(200, "ok");
		}
		if (p.endsWith(".action")) {
			return Api.handle(r);
		}
		if (p.equals("/mnjapi/getUrl")) {
			return Ws.getUrl(r);
		}
		List<String> s = r.segments;
		if (!s.isEmpty() && s.get(0).equals("ws")) {
			s = s.subList(1, s.size());
		}
		if (!s.isEmpty() && Ws.ROOTS.contains(s.get(0))) {
			return Ws.handle(r, s);
		}
		if (p.startsWith("/wx/bind-")) {
			// The page WeChat opens on scanning an account's binding QR code (wx/bind-{account}-{code}.htm).
			State.wechat.put(s.get(1).split("-")[1], "wx_" + s.get(1).split("-")[1]);
		}
		return cdn(r);
	}

	static void counted(String kind) {
		Integer n = COUNTS.get(kind);
		COUNTS.put(kind, n == null ? 1 : n + 1);
	}

	// ---------------------------------------------------------------- player statistics, CDN

	/**
	 * reports/save|insert|record.action (player statistics, read as "result&..."): counted; the
	 * result is the player level given to devices (stubserver.playerLevel; 0, the player's default).
	 */
	private static Res stats(Req r) {
		counted("stats");
		return text(200, Integer.getInteger("stubserver.playerLevel", 0) + "&" + COUNTS.get("stats"));
	}

	private static Res cdn(Req r) {
		String p = r.path;
		String name = p.substring(p.lastIndexOf('/') + 1);
		if (p.startsWith("/graph/")) {
			return graph(r.segments);
		}
		if (name.endsWith(".m3u8")) {
			counted("playlist");
			if (name.equals("master.m3u8")) {
				// the episode in three qualities, each a playlist beside this one
				String m = "#EXTM3U\n";
				String[] size = { "640x360", "1280x720", "1920x1080" };
				int[] bandwidth = { 500000, 1200000, 2500000 };
				for (int i = 0; i < size.length; i++) {
					m += "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=" + bandwidth[i] + ",RESOLUTION=" + size[i]
							+ "\nplaylist.m3u8?bw=" + bandwidth[i] + "\n";
				}
				return new Res(200, "application/vnd.apple.mpegurl", m.getBytes(StandardCharsets.UTF_8));
			}
			State.Episode e = r.segments.size() > 1 ? State.episodes.get(r.segments.get(r.segments.size() - 2)) : null;
			int total = e == null ? 30 : e.seconds;
			StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
			for (int i = 0; i * 10 < total; i++) {
				sb.append(String.format("#EXTINF:%d.0,\nseg%d.ts\n", Math.min(10, total - i * 10), i));
			}
			sb.append("#EXT-X-ENDLIST\n");
			return new Res(200, "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (name.endsWith(".ts")) {
			counted("segment");
			byte[] b = new byte[188 * 2];
			Arrays.fill(b, (byte) 0xff);
			for (int i = 0; i < b.length; i += 188) {
				b[i] = 0x47;
				b[i + 1] = 0x1f;
				b[i + 3] = 0x10;
			}
			return new Res(200, "video/mp2t", b);
		}
		if (name.endsWith(".mp4")) {
			counted("mp4");
			byte[] b = { 0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2' };
			return new Res(200, "video/mp4", b);
		}
		if (name.matches(".*\\.(png|jpg|jpeg|gif)")) {
			counted("image");
			return png(image(64, 64, new Color(0x808080 | (p.hashCode() & 0x7f7f7f))));
		}
		if (name.matches(".*\\.html?")) {
			counted("page");
			String title = name.replaceAll("\\.html?$", "");
			String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
					+ "</h1><p>Stand-in page of " + r.host + p + "</p></body></html>";
			return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
		return error(404, "404", "no such resource: " + p);
	}

	/** graph/{profile}/{w}x{h}.png: one bar per series, as high as the time the profile watched it. */
	private static Res graph(List<String> s) {
		State.Profile p = s.size() > 2 ? State.profiles.get(s.get(1)) : null;
		if (p == null) {
			return error(404, "404", "unknown profile");
		}
		String[] wh = s.get(2).replace(".png", "").split("x");
		int w = Math.max(1, Math.min(4096, Integer.parseInt(wh[0]))), h = Math.max(1, Math.min(4096, Integer.parseInt(wh[1])));
		State.tick(p);
		double[] time = new double[State.series.size()];
		for (State.Watch wa : p.history) {
			time[State.series.indexOf(wa.episode.series)] += wa.seconds;
		}
		double max = Math.max(1, Arrays.stream(time).max().orElse(1));
		BufferedImage img = image(w, h, Color.WHITE);
		Graphics2D g = img.createGraphics();
		int bar = Math.max(1, w / (2 * time.length + 1));
		for (int i = 0; i < time.length; i++) {
			int bh = (int) (time[i] / max * (h - 10));
			g.setColor(new Color(0x808080 | (State.series.get(i).guid.hashCode() & 0x7f7f7f)));
			g.fillRect(bar * (2 * i + 1), h - bh, bar, bh);
		}
		g.dispose();
		counted("graph");
		return png(img);
	}

	private static BufferedImage image(int w, int h, Color color) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return img;
	}

	private static Res png(BufferedImage img) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Res(200, "image/png", out.toByteArray());
	}

	// ---------------------------------------------------------------- requests and answers

	static final class Req {
		final String method, path, host, remote, body;
		final List<String> segments = new ArrayList<String>();
		final Map<String, String> query;
		private final HttpExchange ex;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			String override = ex.getRequestHeaders().getFirst("X-HTTP-METHOD-OVERRIDE");
			method = (override != null ? override : ex.getRequestMethod()).toUpperCase();
			String raw = ex.getRequestURI().getRawPath();
			for (String seg : raw.split("/")) {
				if (!seg.isEmpty()) {
					segments.add(decode(seg.replace("+", "%2B")));
				}
			}
			path = decode(raw.replace("+", "%2B"));
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h;
			remote = ex.getRemoteAddress().getAddress().getHostAddress();
			query = StubServer.form(ex.getRequestURI().getRawQuery());
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		/** The body as a JSON object (HttpUtil's POSTs); an empty map if it is none. */
		@SuppressWarnings("unchecked")
		Map<String, Object> json() {
			try {
				Object o = Json.parse(body);
				if (o instanceof Map) {
					return (Map<String, Object>) o;
				}
			} catch (RuntimeException e) {
				log("body is no JSON object: " + body);
			}
			return new LinkedHashMap<String, Object>();
		}

		/** The body as form fields (HTTPConnector's "xmldata=..." and parameters). */
		Map<String, String> form() {
			return StubServer.form(body);
		}
	}

	static final class Res {
		final int status;
		final String type;
		final byte[] body;

		Res(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static Res json(int status, Object o) {
		return new Res(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
	}

	static Res text(int status, String s) {
		return new Res(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Res error(int status, String code, String message) {
		return json(status, obj("errorCode", code, "errorMessage", message));
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s != null) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					m.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		return m;
	}

	/** The text of the first <name>...</name> in an XML string, or null. */
	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml == null ? "" : xml);
		return m.find() ? m.group(1) : null;
	}

	/** The child elements <k>v</k> of an XML fragment, in order. */
	static Map<String, String> children(String xml) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		Matcher x = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(xml);
		while (x.find()) {
			m.put(x.group(1), x.group(2));
		}
		return m;
	}

	/** A small JSON reader and writer (objects become LinkedHashMap, arrays ArrayList). */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String s) {
			Json j = new Json(s);
			Object o = j.value();
			if (j.next() != 0) {
				throw new IllegalArgumentException("trailing text at " + j.i);
			}
			return o;
		}

		/** The next character that is no white space, or 0 at the end. */
		private char next() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return i < s.length() ? s.charAt(i) : 0;
		}

		private Object value() {
			char c = next();
			if (c == '{' || c == '[') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				List<Object> l = new ArrayList<Object>();
				char end = c == '{' ? '}' : ']';
				i++;
				while (next() != end) {
					if (c == '{') {
						String k = string();
						check(next() == ':');
						i++;
						m.put(k, value());
					} else {
						l.add(value());
					}
					if (next() == ',') {
						i++;
					} else {
						check(next() == end);
					}
				}
				i++;
				return c == '{' ? m : l;
			}
			if (c == '"') {
				return string();
			}
			for (String w : new String[] { "true", "false", "null" }) {
				if (s.startsWith(w, i)) {
					i += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String n = s.substring(start, i);
			check(!n.isEmpty());
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		private String string() {
			check(next() == '"');
			StringBuilder sb = new StringBuilder();
			for (char c; (c = s.charAt(++i)) != '"';) {
				if (c == '\\') {
					c = s.charAt(++i);
					int esc = "bfnrt".indexOf(c);
					if (c == 'u') {
						sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
						i += 4;
					} else {
						sb.append(esc >= 0 ? "\b\f\n\r\t".charAt(esc) : c);
					}
				} else {
					sb.append(c);
				}
			}
			i++;
			return sb.toString();
		}

		private void check(boolean ok) {
			if (!ok) {
				throw new IllegalArgumentException("bad JSON near " + i);
			}
		}

		static String write(Object o) {
			if (o instanceof Map || o instanceof Collection) {
				boolean map = o instanceof Map;
				StringBuilder sb = new StringBuilder(map ? "{" : "[");
				for (Object x : map ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
					sb.append(sb.length() > 1 ? "," : "");
					if (map) {
						Map.Entry<?, ?> e = (Map.Entry<?, ?>) x;
						sb.append(write(String.valueOf(e.getKey()))).append(':');
						x = e.getValue();
					}
					sb.append(write(x));
				}
				return sb.append(map ? '}' : ']').toString();
			}
			if (o instanceof String) {
				StringBuilder sb = new StringBuilder("\"");
				for (char c : ((String) o).toCharArray()) {
					sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
				}
				return sb.append('"').toString();
			}
			return String.valueOf(o);
		}
	}
}
