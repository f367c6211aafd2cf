/*
 * A stand-in for the taxi platform's server, for runs and tests on this machine.
 *
 * The real platform server can't be had, so this one answers every path the app calls
 * (/appapi.php/Driver/<Name> and /appapi.php/Customer/<Name>, POST form or GET query) from
 * state held in memory. The state is loaded from the class path resource /platform/data.json
 * (the file stubs/platform/data.json), and reset() loads it again. Any other GET path is a
 * file of the same folder, e.g. /uploads/driver1.png.
 *
 * Replies are {"status":"1" or "0","msg":"...","data":...} with every value a string.
 * Times are milliseconds since the epoch ("0" for a time not yet reached), except the app's
 * phone_time parameter, which is in seconds.
 *
 * By hand: javac -d /tmp/platform-classes -cp fastjson-1.2.83.jar stubs/platform/PlatformServer.java
 *          java -cp /tmp/platform-classes:fastjson-1.2.83.jar platform.PlatformServer 8080
 */
package platform;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * One in-memory platform: HttpServer's pooled threads each run serve, which sends /appapi.php/
 * paths to call and every other path to readFile. All actions read and change the same drivers,
 * orders, ratings and notices arrays. call, reset, driver and order are synchronized on this
 * instance, so one request's changes are complete before the next action starts.
 */
public class PlatformServer {

	private static final String API = "/appapi.php/";
	private static final String RESOURCE_DIR = "/platform";
	private static final File FILE_DIR = new File("stubs/platform");
	private static final int DEFAULT_PAGE_SIZE = 10;
	/**
	 * Radius in kilometres for Customer/DriverList: a working driver farther than this from the
	 * request's point is left out.
	 */
	private static final double NEARBY_KM = 5;

	/**
	 * Fields copied into order replies by pick; any field the order lacks comes out as an empty
	 * string.
	 */
	private static final String[] ORDER_FIELDS = { "order_id", "order_sn", "driver_id",
			"order_status", "order_type", "car_model", "start_address", "end_address",
			"user_mobile", "create_time", "subscribe_time", "end_time", "kim", "total_fee",
			"pay_type", "pay_status", "voice_msg" };
	private static final String[] FEE_FIELDS = { "start_price", "kim_price", "minute_price",
			"kim", "minute", "kim_fee", "minute_fee", "current_fee", "night_service_fee",
			"extra_fee", "total_fee" };
	private static final String[] NEARBY_FIELDS = { "driver_id", "mobile", "images", "pingfen",
			"service_times", "loc_x", "loc_y" };
	private static final String[] RATING_FIELDS = { "user_mobile", "content", "create_time", "star" };
	private static final String[] NOTICE_FIELDS = { "news_id", "title", "create_time", "is_read" };
	private static final String[] INCOME_FIELDS = { "order_id", "order_sn", "total_fee", "end_time" };
	/**
	 * Used only to name the current status when myOrder refuses; a status not in this map gets a
	 * generic name instead.
	 */
	private static final Map<String, String> STATUS_NAMES = Map.of("1", "等待接单", "2", "已被接单",
			"3", "司机已到达", "4", "正在计费", "5", "待支付", "6", "已完成", "99", "已取消");

	/** Thrown by an action to answer status "0" with its message. */
	private static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refused(String msg) {
			super(msg);
		}
	}

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * Replaced as a whole by reset. Actions change the elements in place, and driver() and order()
	 * return those same objects.
	 */
	private JSONArray drivers, orders, ratings, notices;
	private JSONObject tariffs;

	/**
	 * reset runs before the server starts, so the first request already finds state. Port 0 lets
	 * the system pick a free port, which port() then reports.
	 */
	private PlatformServer(int port) throws IOException {
		reset();
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.setExecutor(pool);
		server.createContext("/", this::serve);
		server.start();
	}

	public static PlatformServer start(int port) throws IOException {
		return new PlatformServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/**
	 * stop(0) closes without waiting for open exchanges; shutdownNow then interrupts the pool's
	 * workers.
	 */
	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Loads the data file again, dropping all changes. */
	public synchronized void reset() {
		// Read through readFile, so a data.json on the class path is used in preference to the one
		// under stubs/platform.
		byte[] bytes = readFile("/data.json");
		if (bytes == null)
			throw new IllegalStateException("platform data.json not found");
		// OrderedField keeps each object's keys in file order, so driverView and similar copies
		// list fields in the order the file gives them.
		JSONObject data = JSON.parseObject(new String(bytes, UTF_8), Feature.OrderedField);
		drivers = data.getJSONArray("drivers");
		orders = data.getJSONArray("orders");
		ratings = data.getJSONArray("ratings");
		notices = data.getJSONArray("notices");
		tariffs = data.getJSONObject("tariffs");
	}

	/** The live state of a driver, or null. */
	public synchronized JSONObject driver(String id) {
		return find(drivers, "driver_id", id);
	}

	/** The live state of an order, or null. */
	public synchronized JSONObject order(String id) {
		return find(orders, "order_id", id);
	}

	public static void main(String[] args) throws IOException {
		PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Taxi platform stand-in running at http://localhost:" + s.port() + API);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		// The query is parsed first and then the POST body into the same object, so a body value
		// replaces a query value of the same name.
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.startsWith(API)) {
				JSONObject params = new JSONObject();
				parseForm(ex.getRequestURI().getRawQuery(), params);
				if ("POST".equals(method))
					parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), params);
				// The part after /appapi.php/ names the action, e.g. Driver/Login. Every action
				// reply goes out as HTTP 200, including replies with status "0".
				String body = JSON.toJSONString(call(path.substring(API.length()), params));
				send(ex, 200, "application/json; charset=utf-8", body.getBytes(UTF_8));
			} else {
				// Only GET can read a file; any other method on a non-API path gets 404.
				byte[] file = "GET".equals(method) ? readFile(path) : null;
				if (file == null)
					send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(UTF_8));
				else
					send(ex, 200, contentType(path), file);
			}
		} catch (RuntimeException e) {
			// Refused does not reach this handler because call turns it into status "0". Any other
			// RuntimeException becomes a 500 carrying its text.
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		} finally {
			// close ends the exchange on every path, including after an exception.
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	/**
	 * Each pair is split at its first '=', so "a=b=c" gives a → "b=c" and a bare "flag" gives flag
	 * → "". Pairs with an empty key, as in "=x" or "&&", are skipped. A later pair overwrites an
	 * earlier pair with the same key, and URLDecoder turns '+' into a space.
	 */
	private static void parseForm(String form, JSONObject params) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!key.isEmpty())
				params.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
		}
	}

	/** A file of the data folder: the class path resource, else the file under stubs/platform. */
	private static byte[] readFile(String path) {
		// Refuses any path containing "..", and any path whose last segment has no dot. For
		// example, /uploads/ and /uploads/driver1 both give null, while /uploads/driver1.png
		// passes.
		if (path.contains("..") || path.lastIndexOf('.') < path.lastIndexOf('/'))
			return null;
		// The leading slash makes the resource name absolute on the class path, e.g.
		// /platform/uploads/driver1.png.
		try (InputStream in = PlatformServer.class.getResourceAsStream(RESOURCE_DIR + path)) {
			if (in != null)
				return in.readAllBytes();
			File file = new File(FILE_DIR, path);
			return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String contentType(String path) {
		// Only .png gets its own type; every other file is sent as raw bytes.
		return path.endsWith(".png") ? "image/png" : "application/octet-stream";
	}

	// ---- actions ----

	private synchronized JSONObject call(String name, JSONObject p) {
		// Runs under the instance lock, so each action sees and changes the shared arrays alone. A
		// Refused thrown anywhere inside becomes {"status":"0","msg":...}, and an unknown name
		// fails the same way.
		try {
			switch (name) {
			case "Driver/Login": return login(p);
			case "Driver/Logout": return logout(p);
			// Returns the driver with the password removed.
			case "Driver/DriverInfo": return ok("获取成功", driverView(needDriver(p)));
			case "Driver/UploadDriverLocation": return uploadLocation(p);
			case "Customer/DriverList": return driverList(p);
			// Any order id is accepted here, without checking which driver asks.
			case "Driver/NewOrder": return ok("获取成功", pick(needOrder(p), ORDER_FIELDS));
			case "Driver/GetOrder": return getOrder(p);
			case "Customer/GetIsAcceptOrder": return isAccepted(p);
			case "Driver/IgnoreOrder": return ignoreOrder(p);
			case "Driver/DriverArrive": return driverArrive(p);
			case "Driver/StartCharging": return startCharging(p);
			case "Driver/Charging": return charging(p);
			case "Driver/FinishOrder": return finishOrder(p);
			case "Driver/OrderSettlement": return settle(p);
			case "Driver/OrderInfo": return orderInfo(p);
			case "Driver/MyOrderList": return myOrderList(p);
			case "Driver/SubscribeRoom": return subscribeRoom();
			case "Driver/MyAccountList": return myAccountList(p);
			case "Driver/FillOrder": return fillOrder(p);
			case "Driver/MyAccount": return myAccount(p);
			case "Driver/Remind": return remind(p);
			case "Customer/NoticeList": return noticeList(p);
			case "Driver/ChangeDirection": return changeDirection(p);
			case "Driver/ChangeShuttleBusType": return changeShuttleBusType(p);
			case "Driver/ForgetPassword": return forgetPassword(p);
			case "Driver/EditPassword": return editPassword(p);
			default: return fail("接口不存在：" + name);
			}
		} catch (Refused e) {
			return fail(e.getMessage());
		}
	}

	/**
	 * Matches the first driver whose mobile and password both equal the request's. An empty
	 * request password never matches, even if the stored one is empty. Success sets work_status to
	 * "1", which is the flag DriverList filters on.
	 */
	private JSONObject login(JSONObject p) {
		for (JSONObject d : all(drivers))
			if (s(d, "mobile").equals(s(p, "mobile")) && !s(p, "password").isEmpty()
					&& s(d, "password").equals(s(p, "password"))) {
				d.put("work_status", "1");
				return ok("登录成功", driverView(d));
			}
		throw new Refused("手机号或密码错误");
	}

	/**
	 * Setting work_status to "0" takes the driver out of Customer/DriverList results.
	 */
	private JSONObject logout(JSONObject p) {
		needDriver(p).put("work_status", "0");
		return ok("已退出登录", null);
	}

	/**
	 * Both coordinates are checked before anything is stored, so a missing or non-numeric value is
	 * refused without changing the driver. The stored values are the request's strings as sent.
	 */
	private JSONObject uploadLocation(JSONObject p) {
		JSONObject d = needDriver(p);
		coord(p, "loc_x");
		coord(p, "loc_y");
		d.fluentPut("loc_x", s(p, "loc_x")).fluentPut("loc_y", s(p, "loc_y"));
		return ok("位置已更新", null);
	}

	/**
	 * Both coordinates are required; x is longitude and y is latitude, as km expects. The reply
	 * lists working drivers within NEARBY_KM, nearest first, each with its distance in km to two
	 * decimals (1.234 km gives "1.23"). A driver with an unreadable stored coordinate makes num
	 * refuse the whole request.
	 */
	private JSONObject driverList(JSONObject p) {
		double x = coord(p, "loc_x"), y = coord(p, "loc_y");
		List<JSONObject> near = new ArrayList<>();
		for (JSONObject d : all(drivers)) {
			double km = km(x, y, num(d, "loc_x"), num(d, "loc_y"));
			if ("1".equals(s(d, "work_status")) && km <= NEARBY_KM) {
				JSONObject v = pick(d, NEARBY_FIELDS);
				v.put("distance", money(km));
				near.add(v);
			}
		}
		// The sort recomputes the exact distance from each copy's loc_x and loc_y rather than
		// reading the rounded string, so drivers within a hundredth of a km of each other still
		// sort correctly.
		near.sort(Comparator.comparingDouble(v -> km(x, y, num(v, "loc_x"), num(v, "loc_y"))));
		return ok("获取成功", arr(near));
	}

	/**
	 * Grabs an order. The order is looked up before the driver, so a bad order id is reported
	 * first. A cancelled order ("99") gets its own message. Otherwise only an order still in
	 * status "1" with no driver can be taken; it becomes "2" with this driver, and any later
	 * driver is refused.
	 */
	private JSONObject getOrder(JSONObject p) {
		JSONObject o = needOrder(p);
		JSONObject d = needDriver(p);
		if ("99".equals(s(o, "order_status")))
			throw new Refused("订单已取消");
		if (!"1".equals(s(o, "order_status")) || !s(o, "driver_id").isEmpty())
			throw new Refused("订单已被其他司机抢走");
		o.fluentPut("driver_id", s(d, "driver_id")).fluentPut("order_status", "2");
		return ok("抢单成功", pick(o, ORDER_FIELDS));
	}

	/**
	 * While no driver is set this answers status "0" without throwing. Any assigned driver counts,
	 * whatever status the order is in.
	 */
	private JSONObject isAccepted(JSONObject p) {
		if (s(needOrder(p), "driver_id").isEmpty())
			return fail("暂无司机接单");
		return ok("司机已接单", null);
	}

	/**
	 * Adds the driver to the order's own "ignored" list, creating the list on first use. A driver
	 * appears in it at most once however often they ignore the order.
	 */
	private JSONObject ignoreOrder(JSONObject p) {
		JSONObject o = needOrder(p);
		String driverId = s(needDriver(p), "driver_id");
		JSONArray ignored = o.getJSONArray("ignored");
		if (ignored == null)
			o.put("ignored", ignored = new JSONArray());
		if (!ignored.contains(driverId))
			ignored.add(driverId);
		return ok("已忽略该订单", null);
	}

	private JSONObject driverArrive(JSONObject p) {
		// Only the assigned driver can do this, and only while the order is in "2"; it then moves
		// to "3".
		myOrder(p, "2").put("order_status", "3");
		return ok("已到达乘客上车地点", null);
	}

	/**
	 * Starts the meter on an order in "3". Prices are copied from tariffs by the order's
	 * car_model, so a later tariff change does not alter a running order. Here the coordinates are
	 * only checked to be numbers and may be empty, unlike in charging.
	 */
	private JSONObject startCharging(JSONObject p) {
		JSONObject o = myOrder(p, "3");
		JSONObject t = tariffs.getJSONObject(s(o, "car_model"));
		if (t == null)
			throw new Refused("该车型没有计价规则");
		num(p, "loc_x");
		num(p, "loc_y");
		long time = phoneTime(p);
		o.fluentPut("order_status", "4").fluentPut("start_price", money(num(t, "start_price")))
				.fluentPut("kim_price", money(num(t, "kim_price")))
				.fluentPut("minute_price", money(num(t, "minute_price")));
		// kim_exact holds the unrounded distance between ticks, and last_x/last_y hold the
		// previous point. If the last point is empty, the next Charging tick adds no distance.
		o.fluentPut("start_phone_time", String.valueOf(time)).fluentPut("kim_exact", "0")
				.fluentPut("last_x", s(p, "loc_x")).fluentPut("last_y", s(p, "loc_y"));
		// Zero distance and zero minutes, so current_fee starts at the start price, e.g.
		// start_price 10 gives "10.00".
		meter(o, 0, 0);
		return ok("开始计费", pick(o, "start_price", "kim_price", "minute_price", "current_fee"));
	}

	/**
	 * One tick of the meter. In "4" it adds the great-circle distance from the last point to this
	 * one and recomputes minutes from phone_time. In "5" it only returns the stored figures.
	 */
	private JSONObject charging(JSONObject p) {
		JSONObject o = myOrder(p, "4", "5");
		if ("4".equals(s(o, "order_status"))) { // an order to pay is over: its figures stay
			double x = coord(p, "loc_x"), y = coord(p, "loc_y");
			// Whole minutes since the start, truncated and never negative: a start of 1000 s and a
			// phone_time of 1150 s give 2.
			long minute = Math.max(0, (phoneTime(p) - lng(o, "start_phone_time")) / 60);
			// Falls back to the rounded "kim" field only when kim_exact is empty.
			double kim = num(o, s(o, "kim_exact").isEmpty() ? "kim" : "kim_exact");
			if (!s(o, "last_x").isEmpty() && !s(o, "last_y").isEmpty())
				kim += km(num(o, "last_x"), num(o, "last_y"), x, y);
			o.fluentPut("kim_exact", String.valueOf(kim)).fluentPut("last_x", s(p, "loc_x"))
					.fluentPut("last_y", s(p, "loc_y"));
			meter(o, kim, minute);
		}
		return ok("计费中", pick(o, "kim", "minute", "kim_fee", "minute_fee", "current_fee",
				"start_price", "kim_price", "minute_price"));
	}

	/** Sets the metered amounts of an order from its distance and minutes, at its own prices. */
	private static void meter(JSONObject o, double kimExact, long minute) {
		double kim = round2(kimExact);
		double kimFee = round2(kim * num(o, "kim_price"));
		double minuteFee = round2(minute * num(o, "minute_price"));
		o.fluentPut("kim", money(kim)).fluentPut("minute", String.valueOf(minute))
				.fluentPut("kim_fee", money(kimFee)).fluentPut("minute_fee", money(minuteFee))
				.fluentPut("current_fee", money(num(o, "start_price") + kimFee + minuteFee));
	}

	/**
	 * Allowed in "4" or "5", so finishing again replaces the surcharges. total_fee is always
	 * current_fee plus the new night and extra fees, never added onto the last total. Missing
	 * surcharges count as 0: current 21.15, night 5 and extra 2.004 give extra "2.00" and total
	 * "28.15".
	 */
	private JSONObject finishOrder(JSONObject p) {
		JSONObject o = myOrder(p, "4", "5");
		double night = round2(num(p, "night_service_fee")), extra = round2(num(p, "extra_fee"));
		o.fluentPut("order_status", "5").fluentPut("night_service_fee", money(night))
				.fluentPut("extra_fee", money(extra))
				.fluentPut("total_fee", money(num(o, "current_fee") + night + extra));
		return ok("计费结束", pick(o, "start_price", "kim", "minute", "kim_fee", "minute_fee",
				"current_fee", "night_service_fee", "extra_fee", "total_fee"));
	}

	/**
	 * Only from "5". It marks the order paid, stamps end_time in milliseconds, and adds total_fee
	 * to the driver's money and 1 to service_times. A second settle is refused because the order
	 * is then "6".
	 */
	private JSONObject settle(JSONObject p) {
		JSONObject o = myOrder(p, "5");
		JSONObject d = needDriver(p);
		o.fluentPut("order_status", "6").fluentPut("pay_type", s(p, "pay_type"))
				.fluentPut("pay_status", "1").fluentPut("end_time", String.valueOf(System.currentTimeMillis()));
		d.put("money", money(num(d, "money") + num(o, "total_fee")));
		d.put("service_times", String.valueOf(lng(d, "service_times") + 1));
		return ok("结算成功", null);
	}

	/**
	 * Any order id, with no driver check. Fee fields the order lacks come out empty, and
	 * evaluateList holds every rating with a matching order_id.
	 */
	private JSONObject orderInfo(JSONObject p) {
		JSONObject o = needOrder(p);
		JSONObject v = pick(o, ORDER_FIELDS);
		v.putAll(pick(o, FEE_FIELDS));
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject r : all(ratings))
			if (s(r, "order_id").equals(s(o, "order_id")))
				list.add(pick(r, RATING_FIELDS));
		v.put("evaluateList", arr(list));
		return ok("获取成功", v);
	}

	private JSONObject myOrderList(JSONObject p) {
		// Every order of the driver in any status, newest create_time first, then paged.
		List<JSONObject> list = ordersOf(s(needDriver(p), "driver_id"), null);
		list.sort(newestFirst("create_time"));
		return ok("获取成功", page(list, p, ORDER_FIELDS));
	}

	/**
	 * Open reservations, meaning status "1" and order_type "2", from any driver. They are sorted
	 * by earliest subscribe_time and not paged.
	 */
	private JSONObject subscribeRoom() {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : all(orders))
			if ("1".equals(s(o, "order_status")) && "2".equals(s(o, "order_type")))
				list.add(pick(o, ORDER_FIELDS));
		list.sort(Comparator.comparingLong(o -> lng(o, "subscribe_time")));
		return ok("获取成功", arr(list));
	}

	private JSONObject myAccountList(JSONObject p) {
		// Settled orders ("6") only, newest end_time first, showing only INCOME_FIELDS.
		List<JSONObject> list = ordersOf(s(needDriver(p), "driver_id"), "6");
		list.sort(newestFirst("end_time"));
		return ok("获取成功", page(list, p, INCOME_FIELDS));
	}

	/**
	 * An order the driver enters on the spot. It starts in "3" with this driver, so startCharging
	 * can follow directly. Its id is one more than the highest order_id, e.g. existing 7 and 12
	 * give "13". order_sn is the local time to the minute followed by that id.
	 */
	private JSONObject fillOrder(JSONObject p) {
		JSONObject d = needDriver(p);
		if (s(p, "user_mobile").trim().isEmpty())
			throw new Refused("请填写乘客手机号");
		long id = 0;
		for (JSONObject o : all(orders))
			id = Math.max(id, lng(o, "order_id"));
		String orderId = String.valueOf(id + 1);
		String now = String.valueOf(System.currentTimeMillis());
		String sn = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")) + orderId;
		JSONObject o = new JSONObject(true).fluentPut("order_id", orderId).fluentPut("order_sn", sn)
				.fluentPut("driver_id", s(d, "driver_id")).fluentPut("order_status", "3")
				.fluentPut("order_type", "1").fluentPut("car_model", s(d, "car_model"))
				.fluentPut("start_address", s(p, "start_address")).fluentPut("end_address", "")
				.fluentPut("loc_x", s(p, "loc_x")).fluentPut("loc_y", s(p, "loc_y"))
				.fluentPut("user_mobile", s(p, "user_mobile").trim()).fluentPut("create_time", now)
				.fluentPut("subscribe_time", now).fluentPut("end_time", "0").fluentPut("pay_type", "")
				.fluentPut("pay_status", "0").fluentPut("voice_msg", "");
		// Zeroes the fee fields so OrderInfo shows "0.00", and "0" for minute, before any
		// metering.
		for (String f : FEE_FIELDS)
			o.put(f, "minute".equals(f) ? "0" : "0.00");
		orders.add(o);
		// order_id goes at the top level of the reply, beside status and msg, since there is no
		// data object.
		return ok("下单成功", null).fluentPut("order_id", orderId);
	}

	/**
	 * server_times counts the driver's settled orders. month_income sums total_fee of those whose
	 * end_time falls in the current month in the server's time zone. evaluate_rate averages stars
	 * over ratings of any of the driver's orders to one decimal, e.g. 5, 4 and 4 give "4.3".
	 */
	private JSONObject myAccount(JSONObject p) {
		JSONObject d = needDriver(p);
		String driverId = s(d, "driver_id");
		List<JSONObject> settled = ordersOf(driverId, "6");
		double income = 0;
		YearMonth month = YearMonth.now();
		for (JSONObject o : settled)
			if (YearMonth.from(Instant.ofEpochMilli(lng(o, "end_time")).atZone(ZoneId.systemDefault())).equals(month))
				income += num(o, "total_fee");
		Set<String> ids = new HashSet<>();
		for (JSONObject o : ordersOf(driverId, null))
			ids.add(s(o, "order_id"));
		double stars = 0;
		int count = 0;
		for (JSONObject r : all(ratings))
			if (ids.contains(s(r, "order_id"))) {
				stars += num(r, "star");
				count++;
			}
		return ok("获取成功", new JSONObject(true).fluentPut("server_times", String.valueOf(settled.size()))
				.fluentPut("evaluate_rate", count == 0 ? "0" : String.format(Locale.ROOT, "%.1f", stars / count))
				.fluentPut("month_income", new JSONObject().fluentPut("month_income", money(income)))
				.fluentPut("money", s(d, "money")));
	}

	private JSONObject remind(JSONObject p) {
		// cur counts the driver's orders in statuses "2" to "5". notice counts every notice with
		// user_type "2", without looking at is_read. Each message is empty when its count is 0.
		int current = 0, notes = 0;
		for (JSONObject o : ordersOf(s(needDriver(p), "driver_id"), null))
			if (Set.of("2", "3", "4", "5").contains(s(o, "order_status")))
				current++;
		for (JSONObject n : all(notices))
			if ("2".equals(s(n, "user_type")))
				notes++;
		return ok("获取成功", new JSONObject(true)
				.fluentPut("cur", current == 0 ? "" : "您有" + current + "个进行中的订单")
				.fluentPut("notice", notes == 0 ? "" : "您有" + notes + "条公告"));
	}

	/**
	 * Keeps notices whose user_type equals the request's. A request without user_type matches only
	 * notices that also lack one, because s turns both into "".
	 */
	private JSONObject noticeList(JSONObject p) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject n : all(notices))
			if (s(n, "user_type").equals(s(p, "user_type")))
				list.add(n);
		list.sort(newestFirst("create_time"));
		return ok("获取成功", page(list, p, NOTICE_FIELDS));
	}

	private JSONObject changeDirection(JSONObject p) {
		// Stored as sent, with no check on the value.
		needDriver(p).put("direction", s(p, "direction"));
		return ok("设置成功", null);
	}

	private JSONObject changeShuttleBusType(JSONObject p) {
		needDriver(p).fluentPut("special_type", s(p, "special_type")).fluentPut("has_seat", s(p, "has_seat"));
		return ok("设置成功", null);
	}

	/**
	 * Finds the driver by the request's mobile through need; no old password is asked for.
	 */
	private JSONObject forgetPassword(JSONObject p) {
		JSONObject d = need(drivers, "mobile", p, "该手机号未注册");
		if (s(p, "password").isEmpty())
			throw new Refused("密码不能为空");
		d.put("password", s(p, "password"));
		return ok("密码已重置", null);
	}

	/**
	 * The old password must equal the stored one exactly, and an empty new password is refused.
	 */
	private JSONObject editPassword(JSONObject p) {
		JSONObject d = needDriver(p);
		if (!s(d, "password").equals(s(p, "old_password")))
			throw new Refused("原密码错误");
		if (s(p, "new_password").isEmpty())
			throw new Refused("新密码不能为空");
		d.put("password", s(p, "new_password"));
		return ok("密码修改成功", null);
	}

	// ---- state helpers ----

	private static JSONObject find(JSONArray list, String key, String value) {
		// Returns the first match by string equality. A missing key reads as "", so searching for
		// "" would match items without the key; need refuses an empty parameter before it gets
		// here.
		for (JSONObject o : all(list))
			if (s(o, key).equals(value))
				return o;
		return null;
	}

	/** The item whose key field equals the request's parameter of the same name, else refused. */
	private static JSONObject need(JSONArray list, String key, JSONObject p, String missing) {
		JSONObject o = s(p, key).isEmpty() ? null : find(list, key, s(p, key));
		if (o == null)
			throw new Refused(missing);
		return o;
	}

	private JSONObject needDriver(JSONObject p) {
		return need(drivers, "driver_id", p, "司机不存在");
	}

	private JSONObject needOrder(JSONObject p) {
		return need(orders, "order_id", p, "订单不存在");
	}

	/** The order of the request, which must belong to the request's driver and be in one of the given statuses. */
	private JSONObject myOrder(JSONObject p, String... statuses) {
		// The order's driver_id must be non-empty and equal the request's driver_id. The driver
		// itself is not looked up here, so callers that need the driver object also call
		// needDriver.
		JSONObject o = needOrder(p);
		if (s(o, "driver_id").isEmpty() || !s(o, "driver_id").equals(s(p, "driver_id")))
			throw new Refused("这不是您的订单");
		if (!List.of(statuses).contains(s(o, "order_status"))) {
			String name = STATUS_NAMES.getOrDefault(s(o, "order_status"), "状态异常");
			throw new Refused("订单" + name + "，不能执行此操作");
		}
		return o;
	}

	/** The driver's orders, only those in the given status unless it is null. */
	private List<JSONObject> ordersOf(String driverId, String status) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : all(orders))
			if (s(o, "driver_id").equals(driverId) && (status == null || status.equals(s(o, "order_status"))))
				list.add(o);
		return list;
	}

	private static Comparator<JSONObject> newestFirst(String timeField) {
		// Sorts largest time first; a missing time counts as 0 and so sorts last.
		return Comparator.comparingLong((JSONObject o) -> lng(o, timeField)).reversed();
	}

	/** A page of the list: "page" is the offset to start from, "pagesize" the count. */
	private static JSONArray page(List<JSONObject> list, JSONObject p, String... fields) {
		long from = Math.min(list.size(), Math.max(0, lng(p, "page")));
		long size = s(p, "pagesize").isEmpty() ? DEFAULT_PAGE_SIZE : Math.max(0, lng(p, "pagesize"));
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject o : list.subList((int) from, (int) Math.min(list.size(), from + size)))
			items.add(pick(o, fields));
		return arr(items);
	}

	// ---- values ----

	private static JSONObject ok(String msg, Object data) {
		JSONObject r = new JSONObject(true).fluentPut("status", "1").fluentPut("msg", msg);
		// When data is null the key is left out, so such a reply has only status and msg.
		return data == null ? r : r.fluentPut("data", data);
	}

	private static JSONObject fail(String msg) {
		return new JSONObject(true).fluentPut("status", "0").fluentPut("msg", msg);
	}

	/** A copy of the driver without the password. */
	private static JSONObject driverView(JSONObject d) {
		JSONObject v = new JSONObject(true);
		// putAll copies only the top level; nested values are still shared with the live driver.
		v.putAll(d);
		v.remove("password");
		return v;
	}

	/**
	 * Every listed field is present in the result as a string, "" when missing, whatever type the
	 * source value had.
	 */
	private static JSONObject pick(JSONObject o, String... fields) {
		JSONObject v = new JSONObject(true);
		for (String f : fields)
			v.put(f, s(o, f));
		return v;
	}

	private static List<JSONObject> all(JSONArray a) {
		// The list itself is new, but its elements are the live objects, so changing them changes
		// the state.
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < a.size(); i++)
			list.add(a.getJSONObject(i));
		return list;
	}

	private static JSONArray arr(List<JSONObject> list) {
		JSONArray a = new JSONArray();
		a.addAll(list);
		return a;
	}

	private static String s(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null ? "" : v;
	}

	/** A number field; empty or missing is 0, anything else unreadable is refused. */
	private static double num(JSONObject o, String key) {
		String v = s(o, key).trim();
		try {
			double d = v.isEmpty() ? 0 : Double.parseDouble(v);
			// Infinity and NaN are refused like text; "1e400", for instance, parses to infinity
			// and is refused.
			if (Double.isFinite(d))
				return d;
		} catch (NumberFormatException e) {
		}
		throw new Refused("参数格式错误：" + key);
	}

	private static long lng(JSONObject o, String key) {
		String v = s(o, key).trim();
		try {
			// Whole numbers only, so "12.5" is refused rather than truncated.
			return v.isEmpty() ? 0 : Long.parseLong(v);
		} catch (NumberFormatException e) {
			throw new Refused("参数格式错误：" + key);
		}
	}

	/** A coordinate the request must carry. */
	private static double coord(JSONObject p, String key) {
		// Tells a missing coordinate apart, with its own message, from a malformed one, which num
		// reports.
		if (s(p, key).trim().isEmpty())
			throw new Refused("缺少位置信息：" + key);
		return num(p, key);
	}

	/** The app's phone_time (seconds since the epoch), or the server's time when missing. */
	private static long phoneTime(JSONObject p) {
		// Returns seconds, unlike every stored time, which is in milliseconds. Without phone_time
		// the server clock is used, also converted to seconds.
		return s(p, "phone_time").trim().isEmpty() ? System.currentTimeMillis() / 1000 : lng(p, "phone_time");
	}

	private static double round2(double v) {
		// Rounds to the nearest hundredth of the stored double. 1.005 is held as slightly less, so
		// 1.005 × 100 = 100.4999… and the result is 1.0.
		return Math.round(v * 100) / 100.0;
	}

	private static String money(double v) {
		// Locale.ROOT keeps a dot as the decimal separator whatever the default locale is.
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** Great-circle distance in km between two (longitude, latitude) points. */
	private static double km(double x1, double y1, double x2, double y2) {
		// The haversine formula with an Earth radius of 6371 km; x is longitude and y latitude. A
		// 0.01° change in latitude alone gives about 1.11 km.
		double dLat = Math.toRadians(y2 - y1), dLng = Math.toRadians(x2 - x1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(y1))
				* Math.cos(Math.toRadians(y2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
