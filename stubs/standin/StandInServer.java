/*
 * Stand-in for the servers the app calls and that cannot be had here: the ad network (api.example/v4/,
 * with its images under api.example/img/), the ad downloads (apkegg.example), the market's download host
 * (down.market.example) and its mirrors (apk*.market.example), the md5 service (md5-service.example) and
 * the "what is my IP" page (ip.example). One com.sun.net.httpserver server on 127.0.0.1:80, routed by the
 * Host header, at the address that the JVM's hosts file (-Djdk.net.hosts.file, stubs/hosts) gives those names. The ads come
 * from stubs/ads.tsv and the market's files from stubs/files.tsv; file bytes are generated from their path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class StandInServer {

	private static HttpServer server;

	/** Rows of ads.tsv, each a map from column name to value. */
	private static List<Map<String, String>> ads;

	/** Rows of files.tsv by path. */
	private static Map<String, String[]> files;

	/** Download ids handed out by down.php and not yet rewarded, with their ad. */
	private static Map<Integer, Map<String, String>> dids;

	private static Set<String> rewarded;

	private static int nextDid;

	/** Hosts that answer every request with 500, as a broken mirror does. */
	public static final Set<String> failing = new HashSet<String>();

	/** Ranged requests the mirrors served, as "host bytes=a-b", so a test sees what was fetched again. */
	public static final List<String> ranges = java.util.Collections.synchronizedList(new ArrayList<String>());

	/** Milliseconds a mirror waits after each 16 KB of a ranged answer (0: full speed), so a download lasts. */
	public static volatile int slow;

	/** Milliseconds the market's download host waits before its next answer, once (0: at once), as on a slow network. */
	public static volatile int late;

	public static synchronized void start() throws IOException {
		ads = new ArrayList<Map<String, String>>();
		List<String> lines = Files.readAllLines(Paths.get("stubs/ads.tsv"), StandardCharsets.UTF_8);
		String[] names = lines.get(0).split("\t");
		for (String line : lines.subList(1, lines.size())) {
			String[] cols = line.split("\t");
			Map<String, String> ad = new HashMap<String, String>();
			for (int i = 0; i < names.length; i++) {
				ad.put(names[i], cols[i]);
			}
			ads.add(ad);
		}
		files = new HashMap<String, String[]>();
		lines = Files.readAllLines(Paths.get("stubs/files.tsv"), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			String[] cols = line.split("\t");
			files.put(cols[0], cols);
		}
		for (Map<String, String> ad : ads) {
			String path = "/apk/" + ad.get("packagename") + ".apk";
			files.put(path, new String[] { path, ad.get("bytes"), "ok" });
		}
		dids = new HashMap<Integer, Map<String, String>>();
		rewarded = new HashSet<String>();
		nextDid = 5001;
		failing.clear();
		ranges.clear();
		slow = 0;
		late = 0;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 80), 50);
		server.createContext("/", StandInServer::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			ex.getResponseHeaders().set("Connection", "close");
			if (failing.contains(host)) {
				send(ex, 500, "text/plain", "error".getBytes());
			} else if (host.equals("api.example") && path.startsWith("/img/")) {
				send(ex, 200, "image/png", image(path));
			} else if (host.equals("api.example")) {
				send(ex, 200, "application/json; charset=utf-8", adNetwork(path.substring(path.lastIndexOf('/') + 1), params).getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("ip.example")) {
				String page = "<html><head><style>body{color:#333}</style><script>var t=1;</script></head><body>"
						+ "<p>您的IP是：[" + ex.getRemoteAddress().getAddress().getHostAddress() + "] 来自：本机局域网</p></body></html>";
				send(ex, 200, "text/html", page.getBytes("GBK"));
			} else if (host.equals("md5-service.example")) {
				String[] file = files.get(new URI(params.get("url")).getPath());
				send(ex, 200, "text/html", (file == null ? "{\"status\":0}"
						: "{\"status\":1,\"data\":{\"md5\":\"" + md5(content(file, file[2].equals("stale") ? 1 : 0)) + "\"}}").getBytes());
			} else if (host.equals("down.market.example")) {
				Thread.sleep(late);
				late = 0;
				if (files.containsKey(path + ".apk")) {
					ex.getResponseHeaders().set("Location", "http://apk.market.example" + path + ".apk");
					send(ex, 302, "text/plain", new byte[0]);
				} else {
					send(ex, 404, "text/plain", "not found".getBytes());
				}
			} else if (files.containsKey(path) && (host.endsWith(".market.example") == !path.startsWith("/apk/"))) {
				serveFile(ex, content(files.get(path), 0));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes());
		}
	}

	private static synchronized String adNetwork(String endpoint, Map<String, String> params) {
		if (endpoint.equals("token.php")) {
			return "{\"status\":1,\"token\":\"" + md5((params.get("ximei") + params.get("xwifimac")).getBytes()) + "\"}";
		}
		if (endpoint.equals("down.php")) {
			for (Map<String, String> ad : ads) {
				if (ad.get("appid").equals(params.get("appid"))) {
					dids.put(nextDid, ad);
					return "{\"status\":1,\"did\":" + nextDid++ + "}";
				}
			}
			return "{\"status\":0,\"message\":\"没有这个应用\"}";
		}
		if (endpoint.equals("success.php")) {
			Map<String, String> ad = "1".equals(params.get("do")) ? dids.remove(Integer.valueOf(params.get("did"))) : null;
			if (ad == null) {
				return "{\"status\":0,\"message\":\"此下载已领取过奖励\"}";
			}
			rewarded.add(ad.get("appid"));
			return "{\"status\":1,\"egg\":" + ad.get("egg") + "}";
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		int from = params.containsKey("page") ? Integer.parseInt(params.get("page")) * ads.size()
				: params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;
		for (int i = from; i < ads.size(); i++) {
			boolean install = rewarded.contains(ads.get(i).get("appid"));
			// push and pop ads offer only what this device has not installed through them
			if (!install || !(endpoint.equals("adpush.php") || endpoint.equals("adcustomone.php"))) {
				list.add(ads.get(i));
			}
		}
		if (list.isEmpty() || !endpoint.matches("(adrecommend|adpush|adcustomone|adcustom|adinteractive|admini)\\.php")) {
			return "{\"status\":0}";
		}
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> ad = list.get(i);
			String id = ad.get("appid");
			String img = "http://api.example/img/";
			data.append(i == 0 ? "" : ",").append("\"").append(i + 1).append("\":{\"appid\":").append(id)
					.append(",\"linktype\":").append(ad.get("linktype")).append(",\"egg\":").append(ad.get("egg"))
					.append(",\"install\":").append(rewarded.contains(id) ? 1 : 0);
			for (String key : new String[] { "packagename", "title", "recommend", "content", "versionname", "sendtype", "imgtype" }) {
				data.append(",\"").append(key).append("\":\"").append(ad.get(key)).append("\"");
			}
			data.append(",\"softsize\":\"").append(String.format("%.1f", Integer.parseInt(ad.get("bytes")) / 1048576.0)).append("\"")
					.append(",\"download\":\"http://apkegg.example/apk/").append(ad.get("packagename")).append(".apk\"")
					.append(",\"logo\":\"").append(img).append("logo").append(id).append(".png\"")
					.append(",\"adpic\":\"").append(img).append("adpic").append(id).append(".png\"")
					.append(",\"appimage\":{\"img1\":\"").append(img).append("shot").append(id).append("a.png\",\"img2\":\"")
					.append(img).append("shot").append(id).append("b.png\"}}");
		}
		return "{\"status\":1,\"data\":{" + data + "}}";
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	/** The bytes of a file; version 1 is what the md5 service knows for a file marked stale. */
	private static byte[] content(String[] file, int version) {
		byte[] bytes = new byte[Integer.parseInt(file[1])];
		new Random(file[0].hashCode() + version).nextBytes(bytes);
		return bytes;
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A solid picture, its colour taken from its name: a logo is square, an ad picture a 480x60 banner. */
	private static byte[] image(String path) throws IOException {
		int w = path.contains("logo") ? 48 : path.contains("adpic") ? 480 : 120;
		int h = path.contains("logo") ? 48 : path.contains("adpic") ? 60 : 200;
		BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f)));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", out);
		return out.toByteArray();
	}

	/** Serves a file whole, or the part a "Range: bytes=a-b" header asks for (206). */
	private static void serveFile(HttpExchange ex, byte[] bytes) throws Exception {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null) {
			send(ex, 200, "application/vnd.android.package-archive", bytes);
			return;
		}
		String[] ends = range.substring(range.indexOf('=') + 1).split("-", -1);
		int from = Integer.parseInt(ends[0].trim());
		int to = ends[1].trim().isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ends[1].trim()), bytes.length - 1);
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		byte[] part = new byte[Math.max(0, to - from + 1)];
		System.arraycopy(bytes, from, part, 0, part.length);
		ranges.add(ex.getRequestHeaders().getFirst("Host") + " " + range);
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(206, part.length);
		OutputStream out = ex.getResponseBody();
		for (int i = 0; i < part.length; i += 16384) {
			out.write(part, i, Math.min(16384, part.length - i));
			out.flush();
			Thread.sleep(slow);
		}
		out.close();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
