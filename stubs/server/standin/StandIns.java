// Stand-in for the servers the app calls: the vehicle service (port 7766, /vms/...), the fence server
// (port 8880), the update server (port 80) and the MQTT broker (moquette, port 1883), all on 127.0.0.1.
// Answers are computed from in-memory data seeded from stubs/server/standin/data.json.
package standin;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Entry point: {@link #start()} starts everything once per JVM. The data lives in {@link #state()}, a map of
 * JDK types kept in the system properties, so that every class loader (Robolectric loads this class once per
 * sandbox) sees the same data and the same running servers. Change it under {@code synchronized (state())}.
 */
public final class StandIns {
	static final String DATA_FILE = "stubs/server/standin/data.json";
	static final String IMG_URL = "http://vms.example:7766/vms/img/";
	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	static final long ONLINE_MS = 10 * 60 * 1000L; // a vehicle with a fix this recent is online
	static final double NEAR_M = 30000; // repair points within this distance are "near"
	static final int PAGE_SIZE = 5; // service stations per page
	static final String[] FENCE_KEYS = { "efType", "efEnable", "efOrder", "efStartime", "efDuration", "efRepeat",
			"efPoLng", "efPoLat", "efPsLng", "efPsLat", "efRadius" };
	private static final ObjectMapper JSON = new ObjectMapper();

	private StandIns() {
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> state() {
		return (Map<String, Object>) System.getProperties().computeIfAbsent("standin.state",
				k -> new ConcurrentHashMap<String, Object>());
	}

	/** Starts the three HTTP stand-ins and the broker unless they already run; loads the data the first time. */
	public static void start() {
		Map<String, Object> s = state();
		synchronized (s) {
			if (s.containsKey("stop")) {
				return;
			}
			try {
				if (!s.containsKey("vehicles")) {
					load(s);
				}
				List<HttpServer> servers = new ArrayList<HttpServer>();
				for (int port : new int[] { 7766, 8880, 80 }) {
					HttpServer server = HttpServer.create(
							new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
					server.createContext("/", ex -> handle(port, ex));
					server.start();
					servers.add(server);
				}
				Properties p = new Properties();
				p.setProperty("host", "127.0.0.1");
				p.setProperty("port", "1883");
				p.setProperty("websocket_port", "disabled");
				p.setProperty("allow_anonymous", "true");
				p.setProperty("persistence_enabled", "false");
				p.setProperty("telemetry_enabled", "false");
				Server broker = new Server();
				broker.startServer(new MemoryConfig(p));
				s.put("stop", (Runnable) () -> {
					for (HttpServer server : servers) {
						server.stop(0);
					}
					broker.stopServer();
				});
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** Stops the servers and the broker; the data stays. */
	public static void stop() {
		Map<String, Object> s = state();
		synchronized (s) {
			Runnable stop = (Runnable) s.remove("stop");
			if (stop != null) {
				stop.run();
			}
		}
	}

	/** Reloads the data from the data file, dropping every change. */
	public static void reset() {
		Map<String, Object> s = state();
		synchronized (s) {
			try {
				load(s);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void load(Map<String, Object> s) throws IOException {
		Map<String, Object> d = JSON.readValue(new File(DATA_FILE), Map.class);
		long now = System.currentTimeMillis();
		for (Map<String, Object> v : (List<Map<String, Object>>) d.get("vehicles")) {
			List<Map<String, Object>> fixes = new ArrayList<Map<String, Object>>();
			// each fix is [minutes before now, latitude, longitude, speed, direction], WGS-84
			for (List<Number> f : (List<List<Number>>) v.get("fixes")) {
				fixes.add(fix(now - f.get(0).longValue() * 60000L, f.get(1).doubleValue(), f.get(2).doubleValue(),
						f.get(3).intValue(), f.get(4).intValue()));
			}
			v.put("fixes", fixes);
		}
		s.putAll(d);
		s.put("apk", zip("stand-in.txt", "not an archive of com.bralalix.suizbao"));
	}

	// ---- accessors for tests and the tracker ----

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> vehicles() {
		return (List<Map<String, Object>>) state().get("vehicles");
	}

	/** The vehicle with this device id, or null. */
	public static Map<String, Object> vehicle(String devid) {
		for (Map<String, Object> v : vehicles()) {
			if (v.get("devid").equals(devid)) {
				return v;
			}
		}
		return null;
	}

	/** The vehicle's fixes (live list of maps time, latitude, longitude, speed, direction), or null. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> fixes(String devid) {
		Map<String, Object> v = vehicle(devid);
		return v == null ? null : (List<Map<String, Object>>) v.get("fixes");
	}

	public static Map<String, Object> fix(long time, double lat, double lng, int speed, int direction) {
		return map("time", time, "latitude", lat, "longitude", lng, "speed", speed, "direction", direction);
	}

	/** An ordered map of the given keys and values. */
	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** The vehicle's fences (live list of maps with the ef* keys, efOrder "0"-"3"). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> fences(String devid) {
		Map<String, List<Map<String, Object>>> all = (Map<String, List<Map<String, Object>>>) state().get("fences");
		return all.computeIfAbsent(devid, k -> new ArrayList<Map<String, Object>>());
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> repairPoints() {
		return (List<Map<String, Object>>) state().get("repairPoints");
	}

	public static String version() {
		return (String) state().get("version");
	}

	public static void setVersion(String version) {
		state().put("version", version);
	}

	public static byte[] apk() {
		return (byte[]) state().get("apk");
	}

	public static void setApk(byte[] bytes) {
		state().put("apk", bytes);
	}

	// ---- HTTP ----

	private static void handle(int port, HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			Object reply;
			Map<String, Object> s = state();
			synchronized (s) {
				reply = route(port, path, p);
			}
			byte[] body;
			String type;
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			} else if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
			} else if (reply instanceof String) {
				body = ((String) reply).getBytes(StandardCharsets.UTF_8);
				type = "text/plain;charset=UTF-8";
			} else {
				body = JSON.writeValueAsBytes(reply);
				type = "application/json;charset=UTF-8";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Query string and form body (UTF-8) together. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type == null || type.contains("x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parse(String encoded, Map<String, String> p) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static Object route(int port, String path, Map<String, String> p) {
		String action = path.substring(path.lastIndexOf('/') + 1);
		if (port == 80) {
			return "/android/app/version.txt".equals(path) ? version()
					: "/android/app/app.apk".equals(path) ? apk() : null;
		}
		if (port == 8880) {
			return "ef_info!SetEf.action".equals(action) ? setFence(p)
					: "ef_andr!execute.action".equals(action) ? fenceList(p.get("efDeviceId")) : null;
		}
		if (path.startsWith("/vms/img/")) {
			return image(action);
		}
		if (!path.startsWith("/vms/")) {
			return null;
		}
		switch (action) {
		case "sys_user!execute.action":
			return login(p.get("userNum"), p.get("userPasswd"));
		case "sys_car!carBasicLocateList.action":
			return carList(p.get("usersId"));
		case "sys_car!updateCarA.action":
			return renameCar(p.get("ciPlate"), p.get("ciDevid"), p.get("ciUserid"));
		case "get_last_gps!mapType.action":
			return lastFix(p.get("marker"), p.get("mapType"));
		case "get_gpsInfos!execute.action":
			return history(p.get("deviceId"), p.get("beginTime"), p.get("endTime"));
		case "repairPoint!execute.action":
			return nearPoints(p.get("latitude"), p.get("longitude"));
		case "repairPoint!executeDetail.action":
			return pointDetail(p.get("repairPointId"));
		case "repairPoint!executeAdd.action":
			return addPoint(p);
		case "sn_info!listSn.action":
			return stations(p.get("page"));
		case "sn_info!findSnById.action":
			return station(p.get("snId"));
		default:
			return null;
		}
	}

	private static Map<String, Object> answer(String code, Object data) {
		return data == null ? map("return", code) : map("return", code, "data", data);
	}

	private static Map<String, Object> fail() {
		return answer("1", null);
	}

	/** The user with this phone number (and this password unless it is null), or null. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> user(String phone, String password) {
		for (Map<String, Object> u : (List<Map<String, Object>>) state().get("users")) {
			if (u.get("phone").equals(phone) && (password == null || u.get("password").equals(password))) {
				return u;
			}
		}
		return null;
	}

	private static Object login(String phone, String password) {
		return answer(password != null && user(phone, password) != null ? "0" : "1", null);
	}

	private static Object carList(String user) {
		if (user(user, null) == null) {
			return fail();
		}
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> v : vehicles()) {
			if (v.get("owner").equals(user)) {
				Map<String, Object> f = newest(fixes((String) v.get("devid")));
				boolean online = f != null && System.currentTimeMillis() - (Long) f.get("time") <= ONLINE_MS;
				data.add(map("ciPlate", v.get("plate"), "ciDevid", v.get("devid"), "ciModle", v.get("model"),
						"gpsTime", f == null ? "" : time(f), "status", online ? "1" : "0",
						"locateType", v.get("locateType")));
			}
		}
		return answer("0", data);
	}

	private static Object renameCar(String plate, String devid, String user) {
		Map<String, Object> v = vehicle(devid);
		if (v == null || plate == null || plate.trim().isEmpty() || !v.get("owner").equals(user)) {
			return fail();
		}
		v.put("plate", plate.trim());
		return answer("0", null);
	}

	private static Map<String, Object> newest(List<Map<String, Object>> fixes) {
		if (fixes == null || fixes.isEmpty()) {
			return null;
		}
		return fixes.stream().max(Comparator.comparing(f -> (Long) f.get("time"))).get();
	}

	private static Object lastFix(String devid, String mapType) {
		Map<String, Object> f = newest(fixes(devid));
		if (f == null) {
			return fail();
		}
		double lat = (Double) f.get("latitude"), lng = (Double) f.get("longitude");
		if ("bd".equals(mapType)) {
			double[] bd = wgsToBd(lat, lng);
			lat = bd[0];
			lng = bd[1];
		}
		return answer("0", List.of(map("marker", devid, "gpsTime", time(f), "latitude", deg(lat), "longitude", deg(lng),
				"speed", String.valueOf(f.get("speed")), "direction", String.valueOf(f.get("direction")),
				"status", valid(f) ? "1" : "0", "devSignal", vehicle(devid).get("signal"))));
	}

	private static Object history(String devid, String begin, String end) {
		List<Map<String, Object>> fixes = fixes(devid);
		Long from = parseTime(begin), to = parseTime(end);
		if (fixes == null || from == null || to == null) {
			return fail();
		}
		List<Map<String, Object>> in = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : fixes) {
			long t = (Long) f.get("time");
			if (t >= from && t <= to) {
				in.add(f);
			}
		}
		in.sort(Comparator.comparing(f -> (Long) f.get("time")));
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> f : in) {
			data.add(map("deviceId", devid, "gpsTime", time(f), "gpsLatitude", deg((Double) f.get("latitude")),
					"gpsLongitde", deg((Double) f.get("longitude")), "speed", String.valueOf(f.get("speed")),
					"direction", String.valueOf(f.get("direction")), "status", valid(f) ? "1" : "0",
					"devSignal", vehicle(devid).get("signal")));
		}
		return answer("0", data);
	}

	private static Object nearPoints(String latitude, String longitude) {
		double lat, lng;
		try {
			lat = Double.parseDouble(latitude);
			lng = Double.parseDouble(longitude);
		} catch (RuntimeException e) {
			return fail();
		}
		List<Map<String, Object>> points = new ArrayList<Map<String, Object>>(repairPoints());
		Map<Map<String, Object>, Double> metres = new IdentityHashMap<Map<String, Object>, Double>();
		for (Map<String, Object> rp : points) {
			metres.put(rp, distance(lat, lng, ((Number) rp.get("latitude")).doubleValue(),
					((Number) rp.get("longitude")).doubleValue()));
		}
		points.sort(Comparator.comparing(metres::get));
		List<Object> near = new ArrayList<Object>();
		for (Map<String, Object> rp : points) {
			if (metres.get(rp) <= NEAR_M) {
				List<String> urls = photoUrls(rp);
				near.add(map("id", rp.get("id"), "name", rp.get("name"), "address", rp.get("address"),
						"distance", Math.round(metres.get(rp)) + "米", "url", urls.isEmpty() ? "" : urls.get(0),
						"alliance", rp.get("alliance")));
			}
		}
		return answer("0", near);
	}

	private static Map<String, Object> repairPoint(String id) {
		for (Map<String, Object> rp : repairPoints()) {
			if (rp.get("id").equals(id)) {
				return rp;
			}
		}
		return null;
	}

	private static List<String> photoUrls(Map<String, Object> rp) {
		List<String> urls = new ArrayList<String>();
		int photos = ((Number) rp.get("photos")).intValue();
		for (int i = 1; i <= photos; i++) {
			urls.add(IMG_URL + rp.get("id") + "-" + i + ".png");
		}
		return urls;
	}

	private static Object pointDetail(String id) {
		Map<String, Object> rp = repairPoint(id);
		if (rp == null) {
			return fail();
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "name", "address", "phone", "longitude", "latitude", "description" }) {
			row.put(k, String.valueOf(rp.get(k)));
		}
		List<Object> files = new ArrayList<Object>();
		for (String url : photoUrls(rp)) {
			files.add(map("url", url));
		}
		row.put("file", files);
		return answer("0", List.of(row));
	}

	/** Answers a plain message: the app shows the whole reply as a toast. */
	private static Object addPoint(Map<String, String> p) {
		String name = p.getOrDefault("name", "").trim();
		double lat, lng;
		try {
			lat = Double.parseDouble(p.get("latitude"));
			lng = Double.parseDouble(p.get("longitude"));
		} catch (RuntimeException e) {
			return "提交失败：位置无效";
		}
		if (name.isEmpty()) {
			return "提交失败：名称为空";
		}
		long id = 0;
		for (Map<String, Object> rp : repairPoints()) {
			id = Math.max(id, Long.parseLong((String) rp.get("id")));
		}
		repairPoints().add(map("id", String.valueOf(id + 1), "name", name, "address", p.getOrDefault("address", ""),
				"phone", p.getOrDefault("phone", ""), "latitude", lat, "longitude", lng, "description", "",
				"alliance", "非联盟店", "photos", 0));
		return "提交成功";
	}

	@SuppressWarnings("unchecked")
	private static Object stations(String page) {
		List<Object> all = (List<Object>) state().get("stations");
		int n;
		try {
			n = Integer.parseInt(page);
		} catch (RuntimeException e) {
			return fail();
		}
		if (n < 1) {
			return fail();
		}
		int from = Math.min((n - 1) * PAGE_SIZE, all.size());
		return answer("0", new ArrayList<Object>(all.subList(from, Math.min(from + PAGE_SIZE, all.size()))));
	}

	@SuppressWarnings("unchecked")
	private static Object station(String id) {
		for (Map<String, Object> st : (List<Map<String, Object>>) state().get("stations")) {
			if (st.get("snId").equals(id)) {
				return answer("0", st);
			}
		}
		return fail();
	}

	private static Object setFence(Map<String, String> p) {
		String devid = p.get("ef_device_id"), order = p.getOrDefault("ef_order", "");
		if (vehicle(devid) == null || !order.matches("[0-3]")) {
			return fail();
		}
		Map<String, Object> fence = new LinkedHashMap<String, Object>();
		for (String k : FENCE_KEYS) {
			// efPoLng comes as ef_po_lng
			fence.put(k, p.getOrDefault(k.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT), ""));
		}
		List<Map<String, Object>> fences = fences(devid);
		fences.removeIf(f -> order.equals(f.get("efOrder")));
		fences.add(fence);
		return answer("0", null);
	}

	private static Object fenceList(String devid) {
		if (vehicle(devid) == null) {
			return fail();
		}
		List<Map<String, Object>> fences = new ArrayList<Map<String, Object>>(fences(devid));
		fences.sort(Comparator.comparing(f -> (String) f.get("efOrder")));
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> f : fences) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String k : FENCE_KEYS) {
				row.put(k, String.valueOf(f.getOrDefault(k, "")));
			}
			row.put("efDeviceId", devid);
			data.add(row);
		}
		return answer("0", data);
	}

	/** A photo "id-n.png" of a repair point, drawn now: a gradient in a colour taken from the name. */
	private static Object image(String name) {
		String[] parts = name.replace(".png", "").split("-");
		Map<String, Object> rp = parts.length == 2 ? repairPoint(parts[0]) : null;
		if (rp == null || !photoUrls(rp).contains(IMG_URL + name)) {
			return null;
		}
		int rgb = (name + rp.get("name")).hashCode() & 0xffffff;
		BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 120; x++) {
				img.setRGB(x, y, rgb ^ (x + y));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static byte[] zip(String entry, String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(text.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	// ---- formats and geometry ----

	static String time(Map<String, Object> fix) {
		return new SimpleDateFormat(TIME).format(new Date((Long) fix.get("time")));
	}

	private static Long parseTime(String text) {
		for (String pattern : new String[] { TIME, "yyyy-MM-dd HH:mm" }) {
			try {
				return new SimpleDateFormat(pattern).parse(text).getTime();
			} catch (ParseException | RuntimeException e) {
				// try the next pattern
			}
		}
		return null;
	}

	static String deg(double d) {
		return String.format(Locale.ROOT, "%.6f", d);
	}

	/** The app's own test for a usable fix: latitude at least 20, longitude at least 80. */
	private static boolean valid(Map<String, Object> f) {
		return (Double) f.get("latitude") >= 20 && (Double) f.get("longitude") >= 80;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		return DistanceUtil.getDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
	}

	/** WGS-84 to Baidu BD-09, for mapType "bd". */
	static double[] wgsToBd(double lat, double lng) {
		LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
		return new double[] { bd.latitude, bd.longitude };
	}
}
