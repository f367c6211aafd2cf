/*
 * Drives the meter screen against the server. One test resumes an order whose start time is
 * already stored, uses the surcharge buttons and finishes the order. The other has the server
 * refuse a start.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.quametec.taxis_driver.AppTest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChargeActivityTest extends AppTest {
	/**
	 * A charge extra of false resumes an order that has already started; true leaves the driver to
	 * press start.
	 */
	private ChargeActivity meter(String orderId, boolean start) {
		return open(ChargeActivity.class, new Intent(context, ChargeActivity.class)
				.putExtra("order_id", orderId).putExtra("charge", start).putExtra("car_model", "1"));
	}

	@Test
	public void resumedMeterChargesAtOnceAndSurchargesNeverGoBelowZero() {
		loggedIn("1");
		fix(116.385, 39.917);
		// start_phone_time is in epoch seconds; 300 seconds back gives the 5 minutes the meter
		// shows.
		server.order("1010").put("start_phone_time", String.valueOf(System.currentTimeMillis() / 1000 - 300));
		AsyncHttpClient app = TaxisDriverHelper.client;
		StringBuilder finish = new StringBuilder();
		// Wraps the app's client so that any POST to /FinishOrder records its params, and every
		// post is still sent. AppTest puts the original client back after each test.
		TaxisDriverHelper.client = new AsyncHttpClient() {
			@Override
			public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface handler) {
				finish.append(url.endsWith("/FinishOrder") ? params : "");
				return app.post(url, params, handler);
			}
		};
		ChargeActivity charge = meter("1010", false);
		assertEquals("起步价：10元", text(charge, R.id.tvStartPrice));
		// 3.20 km so far and 1.00 km from the last point the order kept, five minutes
		waitFor(() -> text(charge, R.id.tvDistance).equals("4.20公里"));
		assertEquals("22.08元 5分钟", text(charge, R.id.tvMoney) + " " + text(charge, R.id.tvMin));
		// Night cut at zero stays at 0.0. Other add followed by two cuts ends at 0.0. Night add
		// then gives 0.5, so neither value goes below zero.
		click(charge, R.id.btnNightCut, R.id.btnOtherAdd, R.id.btnOtherCut, R.id.btnOtherCut, R.id.btnNightAdd);
		assertEquals("0.5 0.0", text(charge, R.id.tvNight) + " " + text(charge, R.id.tvOther));
		click(charge, R.id.btnOver);
		waitFor(charge::isFinishing);
		next(PayActivity.class);
		// Matches minute=5 as a whole field anywhere in the encoded params.
		assertTrue(finish.toString(), finish.toString().matches("(.*&)?minute=5(&.*)?"));
		// The total is 22.58 = 22.08 metered + 0.50 night + 0.00 other.
		assertEquals("5 0.50 0.00 22.58", order("1010", "order_status", "night_service_fee", "extra_fee", "total_fee"));
	}

	@Test
	public void refusedStartLeavesTheMeterStopped() {
		loggedIn("1");
		// The service is created so that the fix below is kept.
		Robolectric.buildService(LocationService.class).create();
		fix(116.401, 39.905);
		ChargeActivity charge = meter("1012", true);
		click(charge, R.id.btnStart);
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("订单已被接单"));
		assertEquals(View.VISIBLE, charge.findViewById(R.id.btnStart).getVisibility());
		// The refusal leaves the order as it was on the server: status 2 and no fee.
		assertEquals("2 0.00", order("1012", "order_status", "current_fee"));
	}
}
