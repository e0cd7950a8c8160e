// Small working replacement for the ticket-web back end (not available here): every endpoint the app
// calls, on the JDK's own HttpServer, with users, sessions, captcha, schedules, seats, orders, feedback
// and the version record kept in memory. Payment is a billing stand-in: only markPaid makes an order paid.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TicketWebServer {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	static class User { String username, password, licenseno, phone, email, postcode, adress, lastlogintime = ""; int licensetype; }
	static class Schedule { String id, schedule, startId, startName, reachId, reachName, ridetime, fullprice, halfprice, bustypename, routeName, passdepots; int seats, children; }
	static class Version { int versionCode; String versionName, downloadUrl; }
	static class Data { List<User> users; List<Schedule> schedules; Version version; }
	static class Session { volatile String code, user; }
	static class Order { int seq, children; Schedule s; String no, user, day, time, takeStation, price, amount; boolean half; volatile boolean paid; List<Integer> seats; }
	static class Msg { String phone, message, send_time, type; }

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final int PAGE_SIZE = 20;
	private static final String EXPIRED = "登录已失效,请重新登录";
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final AtomicInteger counter = new AtomicInteger(1000);
	private final Map<String, User> users = new ConcurrentHashMap<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final Map<String, Order> orders = new ConcurrentHashMap<>();
	private final Map<String, List<Msg>> messages = new ConcurrentHashMap<>();
	private final List<Schedule> schedules;
	private volatile Version version;
	private final HttpServer server;

	private TicketWebServer(int port) throws IOException {
		try (Reader r = new InputStreamReader(TicketWebServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
			Data data = gson.fromJson(r, Data.class);
			data.users.forEach(u -> users.put(u.username, u));
			schedules = data.schedules;
			version = data.version;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ticket-web/", this::handle);
		server.start();
	}

	public static TicketWebServer start(int port) throws IOException {
		return new TicketWebServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		TicketWebServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ticket-web at " + s.getBaseUrl());
		System.out.println("run the app with -Dticket.publicAPI=" + s.getBaseUrl() + " -Dticket.locationAPI=" + s.getBaseUrl());
	}

	/** The code the captcha of that session holds (null if none). */
	public String captchaOf(String sessionId) {
		Session s = sessions.get(sessionId);
		return s == null ? null : s.code;
	}

	/** The only way an order becomes paid. */
	public void markPaid(String orderNo) {
		Order o = orders.get(orderNo);
		if (o == null) throw new IllegalArgumentException("no order " + orderNo);
		o.paid = true;
	}

	public void setVersion(int versionCode, String versionName, String downloadUrl) {
		Version v = new Version();
		v.versionCode = versionCode;
		v.versionName = versionName;
		v.downloadUrl = downloadUrl;
		version = v;
	}

	public void expireSession(String sessionId) {
		sessions.remove(sessionId);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/ticket-web/".length());
			Map<String, String> p = params(ex);
			Object r;
			switch (path) {
			case "security/jcaptcha.jpg": captcha(ex); return;
			case "order/startPay.jhtml": startPay(ex, p); return;
			case "chinapay/payServlet.do": payPage(ex, p); return;
			case "app/updateinfo.json": r = version; break;
			case "loginUser": r = login(p); break;
			case "checkLoginSession": r = user(p.get("SESSIONID")) == null ? fail(EXPIRED) : ok("已登录"); break;
			case "registerUser": r = register(p); break;
			case "getMyInfo": r = myInfo(user(p.get("SESSIONID"))); break;
			case "user/modifyInfo.jhtml": r = modifyInfo(user(cookie(ex)), p); break;
			case "user/modifyPwd.jhtml": r = modifyPwd(user(cookie(ex)), p); break;
			case "user/v_minyun_findPass.jhtml": r = findPass(p); break;
			case "schedule/queryOutJson.jhtml": r = query(p); break;
			case "schedule/getSeatNos.jhtml": r = seatNos(p); break;
			case "viewOrder": r = viewOrder(p); break;
			case "getOrder": r = myOrders(p); break;
			case "saveFeedBack": r = saveFeedBack(p); break;
			case "getMyMessage": r = myMessages(p); break;
			default: send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8)); return;
			}
			json(ex, 200, r);
		} catch (RuntimeException e) {
			json(ex, 500, fail("服务器错误: " + e));
		}
	}

	// ---- sessions and users ----

	private void captcha(HttpExchange ex) throws IOException {
		String sid = cookie(ex);
		Session s = sid == null ? null : sessions.get(sid);
		if (s == null) {
			sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			s = new Session();
			sessions.put(sid, s);
		}
		s.code = String.format("%04d", random.nextInt(10000));
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		send(ex, 200, "image/jpeg", image(s.code));
	}

	/** The digits drawn as 7-segment shapes with filled rectangles (no fonts needed). */
	private static byte[] image(String code) throws IOException {
		int[] masks = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
		int[][] segs = { { 0, 0, 12, 3 }, { 9, 0, 3, 11 }, { 9, 11, 3, 11 }, { 0, 19, 12, 3 }, { 0, 11, 3, 11 }, { 0, 0, 3, 11 }, { 0, 10, 12, 3 } };
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(new Color(20, 40, 120));
		for (int i = 0; i < code.length(); i++) {
			int mask = masks[code.charAt(i) - '0'];
			for (int k = 0; k < 7; k++) {
				if ((mask >> k & 1) != 0) {
					g.fillRect(6 + i * 18 + segs[k][0], 4 + segs[k][1], segs[k][2], segs[k][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private User user(String sid) {
		Session s = sid == null ? null : sessions.get(sid);
		String name = s == null ? null : s.user;
		return name == null ? null : users.get(name);
	}

	private Object login(Map<String, String> p) {
		Session s = sessions.get(p.getOrDefault("SESSIONID", ""));
		String code = s == null ? null : s.code;
		if (s != null) s.code = null;
		if (code == null || !code.equalsIgnoreCase(p.get("j_captcha"))) return fail("验证码错误");
		User u = users.get(p.getOrDefault("loginName", ""));
		if (u == null || !u.password.equals(p.get("password"))) return fail("用户名或密码错误");
		s.user = u.username;
		String last = u.lastlogintime;
		u.lastlogintime = now();
		long noPay = orders.values().stream().filter(o -> o.user.equals(u.username) && !o.paid).count();
		return ok("登录成功", "username", u.username, "noPay", String.valueOf(noPay), "lastlogintime", last);
	}

	private Object register(Map<String, String> p) {
		for (String k : new String[] { "username", "password", "licensetype", "licenseno", "email", "phone" }) {
			if (blank(p.get(k))) return fail("请填写完整的注册信息");
		}
		User u = new User();
		u.username = p.get("username");
		u.password = p.get("password");
		u.licensetype = num(p.get("licensetype"), 0);
		u.licenseno = p.get("licenseno");
		u.email = p.get("email");
		u.phone = p.get("phone");
		u.postcode = "";
		u.adress = "";
		return users.putIfAbsent(u.username, u) != null ? fail("用户名已存在") : ok("注册成功");
	}

	private Object myInfo(User u) {
		if (u == null) return fail(EXPIRED);
		return ok("", "username", u.username, "licensetype", u.licensetype, "licenseno", u.licenseno, "phone", u.phone,
				"email", u.email, "postcode", u.postcode, "adress", u.adress);
	}

	private Object modifyInfo(User u, Map<String, String> p) {
		if (u == null) return fail(EXPIRED);
		u.licensetype = num(p.get("licensetype"), u.licensetype);
		u.licenseno = p.getOrDefault("licenseno", u.licenseno);
		u.email = p.getOrDefault("email", u.email);
		u.phone = p.getOrDefault("phone", u.phone);
		u.postcode = p.getOrDefault("postcode", u.postcode);
		u.adress = p.getOrDefault("adress", u.adress);
		return ok("修改成功");
	}

	private Object modifyPwd(User u, Map<String, String> p) {
		if (u == null) return fail(EXPIRED);
		if (!u.password.equals(p.get("oldPassword"))) return fail("原密码错误");
		String pwd = p.get("password");
		if (blank(pwd) || !pwd.equals(p.get("rePassword"))) return fail("两次输入的新密码不一致");
		u.password = pwd;
		return ok("密码修改成功");
	}

	private Object findPass(Map<String, String> p) {
		User u = users.get(p.getOrDefault("username", ""));
		boolean byPhone = "1".equals(p.get("type"));
		String given = p.get(byPhone ? "phone" : "email");
		if (u == null) return fail("用户不存在");
		if (blank(given) || !given.equals(byPhone ? u.phone : u.email)) return fail(byPhone ? "手机号码与用户不符" : "邮箱与用户不符");
		return ok(byPhone ? "新密码已发送至您的手机" : "新密码已发送至您的邮箱");
	}

	// ---- schedules and orders ----

	private Object query(Map<String, String> p) {
		LocalDate day = day(p.get("ridedate"));
		String from = p.get("startStation"), to = p.get("reachStation");
		if (day == null || schedules.stream().noneMatch(s -> s.startId.equals(from))) return fail("查询失败");
		List<Map<String, Object>> data = schedules.stream().filter(s -> s.startId.equals(from) && s.reachId.equals(to))
				.sorted(Comparator.comparing(s -> s.ridetime)).map(s -> ticket(s, day.toString())).collect(Collectors.toList());
		return ok("查询成功", "data", data);
	}

	private Map<String, Object> ticket(Schedule s, String day) {
		return map("bustypename", s.bustypename, "endstation", s.reachName, "fullprice", s.fullprice, "halfprice", s.halfprice,
				"leaveseats", String.valueOf(s.seats - taken(s, day).size()), "passdepots", s.passdepots, "ptrScheduleId", s.id,
				"reachstation", s.reachName, "reachstationId", s.reachId, "remainchildren", String.valueOf(childrenLeft(s, day)),
				"ridedaten", day, "ridetime", s.ridetime, "routeName", s.routeName, "schedule", s.schedule, "startstation", s.startName,
				"startstationId", s.startId, "stopSale", onSale(s, day) ? "1" : "0", "studentprice", s.halfprice);
	}

	private Set<Integer> taken(Schedule s, String day) {
		Set<Integer> seats = new TreeSet<>();
		orders.values().stream().filter(o -> o.s == s && o.day.equals(day)).forEach(o -> seats.addAll(o.seats));
		return seats;
	}

	private int childrenLeft(Schedule s, String day) {
		return s.children - orders.values().stream().filter(o -> o.s == s && o.day.equals(day)).mapToInt(o -> o.children).sum();
	}

	private List<Integer> free(Schedule s, String day) {
		Set<Integer> taken = taken(s, day);
		return IntStream.rangeClosed(1, s.seats).boxed().filter(i -> !taken.contains(i)).collect(Collectors.toList());
	}

	private static boolean onSale(Schedule s, String day) {
		return LocalDateTime.of(LocalDate.parse(day), LocalTime.parse(s.ridetime)).isAfter(LocalDateTime.now());
	}

	private Schedule schedule(String id) {
		return schedules.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
	}

	private Object seatNos(Map<String, String> p) {
		Schedule s = schedule(p.get("scheduleId"));
		LocalDate day = day(p.get("ridedate"));
		if (s == null || day == null) return fail("班次不存在");
		return ok("", "data", join(free(s, day.toString())));
	}

	private synchronized Object viewOrder(Map<String, String> p) {
		User u = user(p.get("SESSIONID"));
		if (u == null) return fail(EXPIRED);
		Schedule s = schedule(p.get("scheduleid"));
		LocalDate d = day(p.get("ridedate"));
		if (s == null || d == null) return fail("班次不存在");
		String day = d.toString(), type = p.getOrDefault("ticketType", "0");
		if (!onSale(s, day)) return fail("该班次已停售");
		int n = num(p.get("tickets"), 0), c = num(p.get("childNum"), 0);
		List<Integer> free = free(s, day), seats;
		if (n < 1 || !type.matches("[01]")) return fail("请选择票种和购票张数");
		if (c < 0 || c > n || c > childrenLeft(s, day)) return fail("儿童数量超出限制");
		if (n > free.size()) return fail("剩余座位不足");
		if ("false".equals(p.get("autoSeat"))) {
			seats = Arrays.stream(p.getOrDefault("seatno", "").split(",")).map(no -> num(no, -1)).distinct().sorted().collect(Collectors.toList());
			if (seats.size() != n || !free.containsAll(seats)) return fail("所选座位已被占用或数量不符,请重新选择");
		} else {
			seats = new ArrayList<>(free.subList(0, n));
		}
		Order o = new Order();
		o.seq = counter.incrementAndGet();
		o.no = "T" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.seq;
		o.user = u.username;
		o.s = s;
		o.day = day;
		o.time = now();
		o.half = "1".equals(type);
		o.price = o.half ? s.halfprice : s.fullprice;
		o.amount = new BigDecimal(o.price).multiply(BigDecimal.valueOf(n)).toString();
		o.children = c;
		o.seats = seats;
		o.takeStation = p.getOrDefault("takeStation", s.startName);
		orders.put(o.no, o);
		Map<String, Object> data = map("orderId", String.valueOf(o.seq), "totalAmount", o.amount, "totalCount", String.valueOf(n),
				"sendOrderId", o.no, "orderTime", o.time, "orderState", "未付款", "orderGetAddress", o.takeStation, "orderPayTime", "",
				"orderPayPrice", o.amount, "orderTicketType", o.half ? "半票" : "全票", "orderTicketPrice", o.price,
				"orderTicketAmount", String.valueOf(n), "orderTicketAmountChild", String.valueOf(c), "orderTicketSeat", join(seats),
				"orderTicketAmountPrice", o.amount);
		return ok("下单成功", "orderId", String.valueOf(o.seq), "data", data);
	}

	private Object myOrders(Map<String, String> p) {
		User u = user(p.get("SESSIONID"));
		if (u == null) return fail(EXPIRED);
		String sts = p.getOrDefault("orderSts", "");
		List<Map<String, Object>> list = orders.values().stream()
				.filter(o -> o.user.equals(u.username) && (sts.isEmpty() || o.paid == "1".equals(sts)))
				.sorted(Comparator.comparingInt((Order o) -> o.seq).reversed())
				.map(o -> map("id", String.valueOf(o.seq), "orderId", o.no, "orderTime", o.time, "orderState", o.paid ? "已付款" : "未付款",
						"orderPayState", o.paid ? "已支付" : "未支付", "stationName", o.s.startName + "→" + o.s.reachName,
						"stationTime", o.day + " " + o.s.ridetime, "getTicketAddress", o.takeStation,
						"stationTicket", (o.half ? "半票" : "全票") + o.seats.size() + "张", "stationTicketPrice", o.price,
						"stationTicketAmountPrice", o.amount))
				.collect(Collectors.toList());
		return page(list, p.get("pageNo"));
	}

	private void startPay(HttpExchange ex, Map<String, String> p) throws IOException {
		User u = user(cookie(ex));
		Order o = orders.get(p.getOrDefault("orderno", ""));
		if (u == null || o == null || o.paid || !o.user.equals(u.username)) {
			json(ex, 403, fail("无法支付该订单"));
		} else {
			json(ex, 200, ok("", "orderno", o.no, "amount", o.amount));
		}
	}

	private void payPage(HttpExchange ex, Map<String, String> p) throws IOException {
		Order o = orders.get(p.getOrDefault("orderno", ""));
		String body = o == null ? "<p>订单不存在</p>"
				: "<h3>订单支付</h3><p>订单号: " + o.no + "</p><p>金额: " + o.amount + " 元</p><p>支付方式: "
						+ ("1".equals(p.get("payType")) ? "1" : "0") + "</p><p>billing stand-in: no payment is taken</p>";
		send(ex, o == null ? 404 : 200, "text/html;charset=UTF-8",
				("<html><head><meta charset=\"UTF-8\"><title>支付</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	// ---- feedback ----

	private Object saveFeedBack(Map<String, String> p) {
		User u = user(p.get("SESSIONID"));
		if (u == null) return fail(EXPIRED);
		if (blank(p.get("message"))) return fail("请输入反馈内容");
		Msg m = new Msg();
		m.phone = p.getOrDefault("phone", "");
		m.message = p.get("message");
		m.send_time = now();
		m.type = "未回复";
		messages.computeIfAbsent(u.username, k -> Collections.synchronizedList(new ArrayList<>())).add(m);
		return ok("提交成功");
	}

	private Object myMessages(Map<String, String> p) {
		User u = user(p.get("SESSIONID"));
		if (u == null) return fail(EXPIRED);
		List<Msg> list = new ArrayList<>(messages.getOrDefault(u.username, Collections.emptyList()));
		Collections.reverse(list);
		return page(list, p.get("pageNo"));
	}

	// ---- shared helpers ----

	private static Map<String, Object> page(List<?> all, String pageNo) {
		int page = Math.max(1, num(pageNo, 1)), from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		Map<String, Object> r = ok("", "totalCount", all.size(), "totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		r.put("data", all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
		return r;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(String message, Object... kv) {
		Map<String, Object> m = map("success", true, "message", message);
		m.putAll(map(kv));
		return m;
	}

	private static Map<String, Object> fail(String message) {
		return map("success", false, "message", message);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static LocalDate day(String s) {
		try {
			return LocalDate.parse(s);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static String join(List<Integer> list) {
		return list.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	private static String cookie(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
			for (String c : header.split(";")) {
				if (c.trim().startsWith("JSESSIONID=")) return c.trim().substring("JSESSIONID=".length());
			}
		}
		return null;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private void json(HttpExchange ex, int status, Object body) throws IOException {
		send(ex, status, "application/json;charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
