/*
 * Checks that the request helper reaches the server fixture and that each answer reaches its own
 * handler. handler() fills a one-slot array with the parsed reply, or with the error text under
 * msg on failure. call() runs a request with such a handler and waits until the slot is set. The
 * second test holds one request back while another runs, to show that two requests at once do not
 * mix their answers.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quametec.taxis_driver.AppTest;
import com.quametec.taxis_driver.help.TaxisDriverHelper;

import java.util.function.Consumer;

import org.apache.http.Header;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;

public class TaxisDriverHelperTest extends AppTest {
	private final TaxisDriverHelper helper = new TaxisDriverHelper();

	private static AsyncHttpResponseHandler handler(JSONObject[] answer) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] body) {
				answer[0] = JSON.parseObject(new String(body));
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
				// A failure becomes an object whose msg is the error's text, so a test comparing
				// msg shows the cause instead of waiting forever.
				answer[0] = new JSONObject().fluentPut("msg", String.valueOf(error));
			}
		};
	}

	private static JSONObject call(Consumer<AsyncHttpResponseHandler> request) {
		JSONObject[] answer = new JSONObject[1];
		request.accept(handler(answer));
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	@Test
	public void eachCallGetsTheServersAnswer() {
		assertEquals("密码已重置", call(h -> helper.getForgetPassword("13800000001", "111111", h)).getString("msg"));
		assertEquals("密码修改成功", call(h -> helper.getEditPassword("1", "111111", "222222", h)).getString("msg"));
		// Page 1 of three items for driver 1 starts with order 1007.
		assertEquals("1007", call(h -> helper.getMyAccountList("1", 1, 3, h)).getJSONArray("data")
				.getJSONObject(0).getString("order_id"));
		RequestParams params = new RequestParams("driver_id", "1");
		// The same endpoint is reached through both the static get and the static post.
		assertEquals("张建国", call(h -> TaxisDriverHelper.get("/DriverInfo", params, h))
				.getJSONObject("data").getString("driver_name"));
		assertEquals("张建国", call(h -> TaxisDriverHelper.post("/DriverInfo", params, h))
				.getJSONObject("data").getString("driver_name"));
	}

	@Test
	public void requestsRunningAtOnceEachGetTheirAnswer() throws Exception {
		// Remind waits in its first step while DriverInfo runs through and gives its connection back.
		DefaultHttpClient http = (DefaultHttpClient) TaxisDriverHelper.client.getHttpClient();
		// Interceptors run on the request's own worker thread, so sleeping here delays only the
		// Remind request, by 300 ms.
		HttpRequestInterceptor slow = (request, ctx) -> {
			if (request.getRequestLine().getUri().endsWith("/Remind"))
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
		};
		// Index 0 puts this interceptor ahead of the client's other interceptors.
		http.addRequestInterceptor(slow, 0);
		try {
			JSONObject[] remind = new JSONObject[1];
			helper.getRemind("1", handler(remind));
			// The 50 ms let Remind reach the interceptor before DriverInfo is sent.
			Thread.sleep(50);
			assertEquals("获取成功", call(h -> helper.getDriverInfo("1", h)).getString("msg"));
			waitFor(() -> remind[0] != null);
			assertEquals("获取成功", remind[0].getString("msg"));
		} finally {
			// Removing by the lambda's class in finally keeps the shared client from staying
			// slowed for later tests.
			http.removeRequestInterceptorByClass(slow.getClass());
		}
	}
}
