// Stand-in for the app's backend (backend.example, api.assistant.example, api.house.example,
// m.platform.example): every answer is computed from stubs/server/data.txt and the request.
// Answers on port 80 and, with the self-signed key in stubs/server/stub.jks (every host in
// stubs/hosts; surefire passes it as the trust store), over TLS on port 443.
// Runs alone with `java stubs/server/StubServer.java` from the project root; tests call start().
package com.braretix.mobile.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	/** Posted feedback and device stats, one map of fields each, for tests to read back. */
	public static final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
	public static final List<Map<String, String>> stats = new CopyOnWriteArrayList<>();

	private static final int PAGE_SIZE = 10;
	private static final double HOUSE_RADIUS_KM = 5, COMMUNITY_RADIUS_KM = 10;
	private static final String[] DETAIL_FIELDS = { "alias", "address", "amenities", "buildingtype", "carport", "company", "developer",
			"hospital", "id", "increase", "introduce", "name", "propertytype", "school", "tag", "traffic", "vicinity" };
	private static final String RUNNING = "com.braretix.mobile.stub.StubServer.running";
	private static final char[] KEY_PASSWORD = "stubpass".toCharArray();
	private static HttpServer server;
	private static HttpsServer tls;
	private static List<Map<String, String>> data;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("StubServer listening on 127.0.0.1:80 and 443");
	}

	/**
	 * Starts the server once; later calls do nothing while it runs. Each Robolectric sandbox loads
	 * its own copy of this class, so the running server is kept JVM-wide under RUNNING and a copy
	 * that starts takes the port over from another's.
	 */
	public static synchronized void start() throws IOException {
		Object running = System.getProperties().get(RUNNING);
		if (server != null && running == server) {
			return;
		}
		if (running != null) {
			((HttpServer) running).stop(0);
			((HttpServer) System.getProperties().get(RUNNING + ".tls")).stop(0);
		}
		data = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/data.txt"), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split(" \\| ");
			Map<String, String> record = new LinkedHashMap<>();
			record.put("kind", fields[0].trim());
			for (int i = 1; i < fields.length; i++) {
				String[] kv = fields[i].split("=", 2);
				record.put(kv[0].trim(), kv[1].trim());
			}
			data.add(record);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		server.createContext("/", StubServer::handle);
		server.start();
		tls = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		tls.createContext("/", StubServer::handle);
		tls.start();
		System.getProperties().put(RUNNING, server);
		System.getProperties().put(RUNNING + ".tls", tls);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			tls.stop(0);
			System.getProperties().remove(RUNNING, server);
			System.getProperties().remove(RUNNING + ".tls", tls);
			server = null;
		}
	}

	/** The JDK's own TLS with the key in stubs/server/stub.jks. */
	private static SSLContext tlsContext() throws IOException {
		try (InputStream in = Files.newInputStream(Paths.get("stubs/server/stub.jks"))) {
			KeyStore keys = KeyStore.getInstance("JKS");
			keys.load(in, KEY_PASSWORD);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, KEY_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		String[] parts = path.split("/");
		Object answer = null;
		byte[] bytes = null;
		String type = "application/json; charset=utf-8";
		if (path.equals("/lejuassistant/v1/community")) {
			answer = communities(q, host);
		} else if (path.startsWith("/lejuassistant/v1/community/details/")) {
			Map<String, String> c = first("community", r -> r.get("tag").equals(parts[5]));
			answer = c == null ? new LinkedHashMap<>() : detail(c, host);
		} else if (path.startsWith("/lejuassistant/v1/community/comments/")) {
			Map<String, String> c = first("community", r -> r.get("tag").equals(parts[5]));
			List<Object> entry = all("comment", r -> c != null && r.get("community").equals(c.get("id"))).stream()
					.sorted(Comparator.comparingInt(r -> num(r, "age"))).map(r -> obj("publish", publish(r), "content", r.get("content")))
					.collect(Collectors.toList());
			answer = obj("total", entry.size(), "entry", entry);
		} else if (path.matches("/lejuassistant/v1/community/(buy|rent)/[^/]+/houses")) {
			answer = houses(all("house", r -> r.get("deal").equals(parts[4]) && r.get("community").equals(parts[5])
					&& (blank(q.get("city")) || community(r).get("city").equals(q.get("city")))), q, host);
		} else if (path.matches("/lejuassistant/v1/house/(buy|rent)")) {
			answer = houses(all("house", r -> r.get("deal").equals(parts[4]) && matches(r, q)), q, host);
		} else if (path.equals("/lejuassistant/v1/agent")) {
			answer = agent(q.getOrDefault("mobile", ""));
		} else if (path.equals("/lejuassistant/feedback/submit")) {
			Map<String, String> fields = multipart(ex);
			feedback.add(fields);
			List<String> missing = Arrays.stream(new String[] { "source", "is_slow", "is_precision", "is_good_ue", "content", "deviceid" })
					.filter(f -> blank(fields.get(f))).collect(Collectors.toList());
			answer = missing.isEmpty() ? obj("status", "ok", "message", "OK") : obj("status", "error", "message", "missing " + missing);
		} else if (path.equals("/assistant/stats/submit")) {
			Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			stats.add(fields);
			answer = blank(fields.get("udid")) ? obj("status", "error", "message", "missing udid") : obj("status", "ok", "message", "OK");
		} else if (path.equals("/notifier/version/assistant")) {
			Map<String, String> v = first("version", r -> true);
			answer = obj("latest_version", v.get("latest"), "web_url", host + "/download/" + v.get("file"), "app_url",
					host + "/download/" + v.get("file"));
		} else if (path.matches("/notifier/apps/\\w+")) {
			List<Object> entry = all("app", r -> r.get("for").equals(parts[3])).stream().map(r -> obj("app_name", r.get("app_name"),
					"app_version", r.get("app_version"), "app_image", host + "/img/" + r.get("app_image") + ".png", "app_download_link",
					host + "/download/" + r.get("file"), "app_market_link", "market://details?id=" + r.get("package"), "app_description",
					r.get("app_description"))).collect(Collectors.toList());
			answer = obj("total", entry.size(), "entry", entry);
		} else if (path.equals("/api/v1/vlast/kdfc.json")) {
			Map<String, String> p = first("platform", r -> r.get("appkey").equals(q.get("appkey")));
			answer = obj("entry", p == null ? null : obj("url", host + "/download/" + p.get("file")));
		} else if (path.matches("/img/[\\w-]+\\.png")) {
			bytes = image(parts[2]);
			type = "image/png";
		} else if (path.startsWith("/download/")) {
			Map<String, String> f = first(null, r -> parts[2].equals(r.get("file")));
			if (f != null) {
				bytes = new byte[num(f, "size")];
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = (byte) f.get("file").charAt(i % f.get("file").length());
				}
				type = "application/vnd.android.package-archive";
			}
		}
		if (answer != null) {
			bytes = json(answer).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", bytes == null ? "text/plain" : type);
		if (bytes == null) {
			bytes = ("no such resource: " + path).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(404, bytes.length);
		} else {
			ex.sendResponseHeaders(200, bytes.length);
		}
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** Communities within 10 km of "location", nearest first, at most 20. */
	private static Object communities(Map<String, String> q, String host) {
		double[] at = latLon(q.get("location"));
		List<Object> entry = all("community", c -> distance(at, c) <= COMMUNITY_RADIUS_KM).stream()
				.sorted(Comparator.comparingDouble(c -> distance(at, c))).limit(20)
				.map(c -> obj("id", c.get("id"), "name", c.get("name"), "city", c.get("city"), "tag", c.get("tag"), "photo", photo(c, host),
						"location", obj("latitude", c.get("lat"), "longitude", c.get("lon")), "price",
						obj("buy", average(c, "buy", r -> true), "rent", average(c, "rent", r -> true)), "total",
						obj("buy", all("house", r -> r.get("deal").equals("buy") && r.get("community").equals(c.get("id"))).size() + "",
								"rent", all("house", r -> r.get("deal").equals("rent") && r.get("community").equals(c.get("id"))).size() + "")))
				.collect(Collectors.toList());
		return obj("total", entry.size(), "entry", entry);
	}

	/** The detail of a community; rent prices: shared room, then whole flats of one, two, three or more rooms. */
	private static Object detail(Map<String, String> c, String host) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (String f : DETAIL_FIELDS) {
			o.put(f, c.getOrDefault(f, ""));
		}
		o.put("city", first("city", r -> r.get("code").equals(c.get("city"))).get("name"));
		o.put("photo", photo(c, host));
		o.put("total", obj("buy", all("house", r -> r.get("deal").equals("buy") && r.get("community").equals(c.get("id"))).size() + "",
				"rent", all("house", r -> r.get("deal").equals("rent") && r.get("community").equals(c.get("id"))).size() + ""));
		o.put("price", obj("buy", average(c, "buy", r -> true), "rent", Arrays.asList(average(c, "rent", r -> "合租".equals(r.get("rentType"))),
				average(c, "rent", r -> "整租".equals(r.get("rentType")) && rooms(r) == 1),
				average(c, "rent", r -> "整租".equals(r.get("rentType")) && rooms(r) == 2),
				average(c, "rent", r -> "整租".equals(r.get("rentType")) && rooms(r) >= 3))));
		return o;
	}

	/** The average price per ㎡ (buy) or per month (rent) of a community's houses, "0" when none. */
	private static String average(Map<String, String> c, String kind, Predicate<Map<String, String>> which) {
		return Math.round(all("house", r -> r.get("deal").equals(kind) && r.get("community").equals(c.get("id")) && which.test(r)).stream()
				.mapToLong(r -> kind.equals("buy") ? singlePrice(r) : num(r, "price")).average().orElse(0)) + "";
	}

	private static boolean matches(Map<String, String> h, Map<String, String> q) {
		Map<String, String> c = community(h);
		boolean buy = h.get("deal").equals("buy");
		String keyword = q.get("keyword");
		return (blank(q.get("city")) || c.get("city").equals(q.get("city")))
				&& (unlimited(q.get("district")) || c.get("district").equals(q.get("district")))
				&& inRange(num(h, buy ? "totalPrice" : "price"), q.get("price"))
				&& inRange(num(h, "area"), q.get("area"))
				&& (unlimited(q.get("housetype")) || (q.get("housetype").equals("5") ? rooms(h) >= 5 : rooms(h) == num(q, "housetype")))
				&& (!buy || unlimited(q.get("buytype")) || h.get("buyType").equals(q.get("buytype")))
				&& (buy || blank(q.get("isagent")) || q.get("isagent").equals("-1") || h.get("isAgent").equals(q.get("isagent")))
				&& (blank(keyword) || (h.get("title") + c.get("name") + districtName(c) + c.get("address")).contains(keyword))
				&& (blank(q.get("location")) || distance(latLon(q.get("location")), c) <= HOUSE_RADIUS_KM);
	}

	/** One page of houses, newest first, with the total. */
	private static Object houses(List<Map<String, String>> found, Map<String, String> q, String host) {
		int page = blank(q.get("page")) ? 1 : num(q, "page");
		List<Object> entry = found.stream().sorted(Comparator.comparingInt((Map<String, String> r) -> num(r, "age")).thenComparing(r -> r.get("id")))
				.skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).map(h -> {
					Map<String, String> c = community(h);
					Map<String, Object> o = new LinkedHashMap<>(h);
					o.keySet().removeAll(Arrays.asList("kind", "deal", "community", "age"));
					o.putAll(obj("city", c.get("city"), "district", districtName(c), "subdistrict", c.get("name"), "subdistrictId",
							c.get("id"), "houseSubdistrictTag", c.get("tag"), "location", obj("latitude", c.get("lat"), "longitude",
									c.get("lon")), "developer", c.getOrDefault("developer", ""), "traffic", c.getOrDefault("traffic", ""),
							"around", c.getOrDefault("vicinity", ""), "thumbImage", host + "/img/h" + h.get("id") + ".png", "publish",
							publish(h)));
					o.put("link", host + "/house/" + h.get("deal") + "/" + h.get("id") + ".html");
					if (h.get("deal").equals("buy")) {
						o.put("singlePrice", singlePrice(h) + "");
					}
					return o;
				}).collect(Collectors.toList());
		return obj("total", found.size(), "page", page, "entry", entry);
	}

	/** Whether a phone number is an agent's, its city and its listings. */
	private static Object agent(String mobile) {
		List<Map<String, String>> own = all("house", r -> r.get("phone").equals(mobile));
		String city = own.isEmpty() ? "" : first("city", r -> r.get("code").equals(community(own.get(0)).get("city"))).get("name");
		return obj("mobile", mobile, "is_agent", own.stream().anyMatch(r -> r.get("isAgent").equals("1")) ? 1 : 0, "city", city, "rent",
				own.stream().filter(r -> r.get("deal").equals("rent")).count(), "sell",
				own.stream().filter(r -> r.get("deal").equals("buy")).count());
	}

	private static Map<String, String> multipart(HttpExchange ex) throws IOException {
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> fields = new LinkedHashMap<>();
		if (contentType != null && contentType.contains("boundary=")) {
			for (String part : body.split("--" + contentType.substring(contentType.indexOf("boundary=") + 9))) {
				int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
				if (head > 0 && name > 0 && name < head) {
					String value = part.substring(head + 4);
					fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
							value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
				}
			}
		}
		return fields;
	}

	/** A solid PNG whose colour follows from its name. */
	private static byte[] image(String name) throws IOException {
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 90; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static List<Map<String, String>> all(String kind, Predicate<Map<String, String>> which) {
		return data.stream().filter(r -> (kind == null || r.get("kind").equals(kind)) && which.test(r)).collect(Collectors.toList());
	}

	private static Map<String, String> first(String kind, Predicate<Map<String, String>> which) {
		List<Map<String, String>> found = all(kind, which);
		return found.isEmpty() ? null : found.get(0);
	}

	private static Map<String, String> community(Map<String, String> house) {
		return first("community", c -> c.get("id").equals(house.get("community")));
	}

	private static String districtName(Map<String, String> c) {
		return first("district", d -> d.get("city").equals(c.get("city")) && d.get("code").equals(c.get("district"))).get("name");
	}

	private static String photo(Map<String, String> c, String host) {
		return host + "/img/c" + c.get("id") + ".png";
	}

	private static String publish(Map<String, String> r) {
		return LocalDateTime.now().minusDays(num(r, "age")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static int rooms(Map<String, String> h) {
		return h.get("houseType").charAt(0) - '0';
	}

	private static long singlePrice(Map<String, String> h) {
		return Math.round(num(h, "totalPrice") * 10000.0 / num(h, "area"));
	}

	private static int num(Map<String, String> r, String key) {
		return Integer.parseInt(r.get(key).trim());
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static boolean unlimited(String s) {
		return blank(s) || s.equals("0");
	}

	/** range is "min-max" (max may be empty); min <= value < max. */
	private static boolean inRange(int value, String range) {
		if (unlimited(range)) {
			return true;
		}
		String[] mm = range.split("-", -1);
		return value >= Integer.parseInt(mm[0]) && (mm.length < 2 || mm[1].isEmpty() || value < Integer.parseInt(mm[1]));
	}

	private static double[] latLon(String location) {
		String[] ll = (location == null ? "0:0" : location).split(":");
		return new double[] { Double.parseDouble(ll[0]), Double.parseDouble(ll[1]) };
	}

	/** Great-circle distance in km from a point to a community. */
	private static double distance(double[] at, Map<String, String> c) {
		double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians(Double.parseDouble(c.get("lat")));
		double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(c.get("lon")) - at[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	private static String json(Object o) {
		if (o == null) {
			return "null";
		} else if (o instanceof Number) {
			return o.toString();
		} else if (o instanceof Map) {
			return ((Map<?, ?>) o).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
					.collect(Collectors.joining(",", "{", "}"));
		} else if (o instanceof List) {
			return ((List<?>) o).stream().map(StubServer::json).collect(Collectors.joining(",", "[", "]"));
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : o.toString().toCharArray()) {
			sb.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
		}
		return sb.append('"').toString();
	}
}
