/*
 * Sends the driver app's HTTP calls through one shared asynchronous client. The static get and
 * post take a path relative to the Driver API base, while each instance method builds a full URL
 * itself, packs its arguments into form parameters and posts them. Results reach the caller only
 * through the supplied response handler, after the method has already returned. Instances hold no
 * state, so every call is independent and nothing here enforces an order between calls, such as
 * accepting an order before charging on it.
 */
package com.quametec.taxis_driver.help;

import android.content.Context;

import com.quametec.taxis_driver.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class TaxisDriverHelper {
	// The server's host comes from the setting taxis_driver.server, by default the platform's.
	public static final String PHOTO_URL = "http://" + System.getProperty("taxis_driver.server", "203.0.113.10");
	/**
	 * Driver endpoints sit under this base; for example, "/Login" resolves to PHOTO_URL +
	 * "/appapi.php/Driver/Login".
	 */
	public static final String BASE_URL = PHOTO_URL + "/appapi.php/Driver";
	/**
	 * Only getDriverList, getIsAcceptOrder and getNoticeList use this Customer base.
	 */
	public static final String BASE_URL1 = PHOTO_URL + "/appapi.php/Customer";

	/**
	 * Static, so the static methods and every instance of this class send through this single
	 * client.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient() {
		// Each request keeps its own context over the client's shared one: requests running at
		// once would otherwise read each other's connection from it and fail.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client,
				HttpContext httpContext, HttpUriRequest uriRequest, String contentType,
				ResponseHandlerInterface responseHandler, Context context) {
			// BasicHttpContext with a parent reads through to the shared context for attributes it
			// lacks but stores its own writes locally, so per-request state stays private.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext),
					uriRequest, contentType, responseHandler, context);
		}
	};

	/**
	 * url is appended with no separator: "/MyAccount" gives .../Driver/MyAccount, while
	 * "MyAccount" would give .../DriverMyAccount. Only Driver endpoints are reachable this way.
	 */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Same URL rule as get, sent as a POST with params as the form body.
	 */
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Plain string concatenation; a null relativeUrl yields the base followed by the text "null".
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}

	/**
	 * Besides the caller's four values, the form always carries sign_type 1 and an empty city_id,
	 * since the method takes no arguments for them.
	 */
	public void getLogin(String mobile, String password, String sign,
			String device_num, AsyncHttpResponseHandler responseHandler) {
		// Builds the absolute URL itself instead of using getAbsoluteUrl; post("/Login", ...)
		// would reach the same address.
		String url = BASE_URL + "/Login";
		// mobile	用户手机号码
		// password	用户密码
		// sign_type	签名类型
		// sign	签名字符串
		// device_num	设备号

		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("sign_type", 1);
		params.put("sign", sign);
		params.put("device_num", device_num);
		params.put("city_id", "");
		client.post(url, params, responseHandler);
	}

	/**
	 * Posts to the Customer base rather than the Driver one, sending only the two coordinates.
	 */
	public void getDriverList(String loc_x, String loc_y,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL1 + "/DriverList";
		RequestParams params = new RequestParams();
		params.put("loc_x", loc_x);
		params.put("loc_y", loc_y);
		client.post(url, params, responseHandler);
	}

	/**
	 * Posts only driver_id to the DriverInfo endpoint.
	 */
	public void getDriverInfo(String driver_id,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/DriverInfo";
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		client.post(url, params, responseHandler);
	}

	/**
	 * Coordinates travel as strings, so the caller decides their format and precision.
	 */
	public void getUploadDriverLocation(String driver_id, String loc_x,
			String loc_y, AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/UploadDriverLocation";
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("loc_x", loc_x);
		params.put("loc_y", loc_y);
		client.post(url, params, responseHandler);
	}

	/**
	 * Ignore, GetOrder and DriverArrive share the same two-field body of order_id and driver_id
	 * and differ only in endpoint.
	 */
	public void getIgnoreOrder(String order_id, String driver_id,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/IgnoreOrder";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		client.post(url, params, responseHandler);
	}

	/**
	 * Same body as getIgnoreOrder, posted to GetOrder.
	 */
	public void getOrder(String order_id, String driver_id,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/GetOrder";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		client.post(url, params, responseHandler);
	}

	/**
	 * Same body again, posted to DriverArrive.
	 */
	public void getDriverArrive(String order_id, String driver_id,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/DriverArrive";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		client.post(url, params, responseHandler);
	}

	/**
	 * phone_time is whatever timestamp string the caller supplies; no clock is read here.
	 */
	public void getStartCharging(String order_id, String driver_id,
			String loc_x, String loc_y, String phone_time,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/StartCharging";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		params.put("loc_x", loc_x);
		params.put("loc_y", loc_y);
		params.put("phone_time", phone_time);
		client.post(url, params, responseHandler);
	}

	/**
	 * Sends the position together with kim_price, minute_price and start_price, the same names
	 * ChargeBean's data carries.
	 */
	public void getCharging(String order_id, String driver_id, String loc_x,
			String loc_y, String kim_price, String minute_price,
			String start_price, String phone_time,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/Charging";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		params.put("loc_x", loc_x);
		params.put("loc_y", loc_y);
		params.put("kim_price", kim_price);
		params.put("minute_price", minute_price);
		params.put("start_price", start_price);
		params.put("phone_time", phone_time);
		client.post(url, params, responseHandler);
	}

	/**
	 * The fee arguments share their names with ChargeBean's data fields; total_fee, start_price,
	 * kim_price and minute_price from that bean are not sent.
	 */
	public void getFinishOrder(String order_id, String driver_id, String kim,
			String current_fee, String minute_fee, String kim_fee,
			String minute, String night_service_fee, String extra_fee,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/FinishOrder";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		params.put("kim", kim);
		params.put("current_fee", current_fee);
		params.put("minute_fee", minute_fee);
		params.put("kim_fee", kim_fee);
		params.put("minute", minute);
		params.put("night_service_fee", night_service_fee);
		params.put("extra_fee", extra_fee);
		client.post(url, params, responseHandler);
	}

	/**
	 * pay_type is passed through as the caller's string, the same field name OrderBean and
	 * MyOrderBean carry.
	 */
	public void getOrderSettlement(String order_id, String driver_id,
			String pay_type, AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/OrderSettlement";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		params.put("pay_type", pay_type);
		client.post(url, params, responseHandler);
	}

	/**
	 * pagesize is fixed by Constants.PAGE_SIZE, so callers choose only type and page;
	 * getMyAccountList, by contrast, takes pagesize from the caller.
	 */
	public void getMyOrderList(String driver_id, String type, Integer page,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/MyOrderList";
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("type", type);
		params.put("page", page);
		params.put("pagesize", Constants.PAGE_SIZE);
		client.post(url, params, responseHandler);
	}

	/**
	 * Posts only order_id.
	 */
	public void getOrderInfo(String order_id,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/OrderInfo";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		client.post(url, params, responseHandler);
	}

	/**
	 * Posts only order_id, to NewOrder.
	 */
	public void getNewOrder(String order_id,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/NewOrder";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		client.post(url, params, responseHandler);
	}

	/**
	 * Here the caller supplies both page and pagesize.
	 */
	public void getMyAccountList(String driver_id,Integer page,Integer pagesize,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/MyAccountList";
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("page", page);
		params.put("pagesize", pagesize);
		client.post(url, params, responseHandler);
	}

	/**
	 * Identifies the account by mobile rather than by driver_id.
	 */
	public void getForgetPassword(String mobile, String password,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/ForgetPassword";
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		client.post(url, params, responseHandler);
	}

	/**
	 * Sends driver_id, old_password and new_password together in one request.
	 */
	public void getEditPassword(String driver_id, String old_password,
			String new_password, AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/EditPassword";
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("old_password", old_password);
		params.put("new_password", new_password);
		client.post(url, params, responseHandler);
	}
	
	/**
	 * Logout, Remind and MyAccount each post driver_id alone.
	 */
	public void getLogout(String driver_id,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/Logout";
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		client.post(url, params, responseHandler);
	}

	public void getRemind(String driver_id,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/Remind";
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		client.post(url, params, responseHandler);
	}

	public void getMyAccount(String driver_id,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/MyAccount";
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		client.post(url, params, responseHandler);
	}

	/**
	 * Parameters run loc_y before loc_x, the reverse of the other coordinate methods. Keys are set
	 * by name, so swapped arguments at a call site would silently swap the coordinates sent.
	 */
	public void getFillOrder(String driver_id, String user_mobile,
			String start_address, String loc_y, String loc_x,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/FillOrder";
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("user_mobile", user_mobile);
		params.put("start_address", start_address);
		params.put("loc_y", loc_y);
		params.put("loc_x", loc_x);
		client.post(url, params, responseHandler);
	}

	/**
	 * Posts an empty form to SubscribeRoom; the method name differs from the endpoint path.
	 */
	public void getAppointSubscribeRoom(

	AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/SubscribeRoom";
		RequestParams params = new RequestParams();
		client.post(url, params, responseHandler);
	}

	/**
	 * Posts order_id to the Customer base endpoint GetIsAcceptOrder.
	 */
	public void getIsAcceptOrder(String order_id,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL1 + "/GetIsAcceptOrder";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		client.post(url, params, responseHandler);
	}

	/**
	 * direction is passed through exactly as the caller gives it.
	 */
	public void getChangeDirection(String driver_id,String direction,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/ChangeDirection";
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("direction", direction);
		client.post(url, params, responseHandler);
	}

	/**
	 * special_type and has_seat are passed through exactly as the caller gives them.
	 */
	public void getChangeShuttleBusType(String driver_id,String special_type,String has_seat,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "/ChangeShuttleBusType";
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		params.put("special_type", special_type);
		params.put("has_seat", has_seat);
		client.post(url, params, responseHandler);
	}

	/**
	 * Uses the Customer base; page and pagesize are primitive ints here, so unlike
	 * getMyAccountList's Integer arguments they can never be null.
	 */
	public void getNoticeList(String user_id,String user_type,
			int page,
			int pagesize,
			AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL1 + "/NoticeList";
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		params.put("user_type", user_type);
		params.put("page", page);
		params.put("pagesize", pagesize);
		
		client.post(url, params, responseHandler);
	}

}
