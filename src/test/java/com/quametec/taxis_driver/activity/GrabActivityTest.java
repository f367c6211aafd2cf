/*
 * Drives the order screens end to end against the server fixture. A pushed order message opens the
 * grab screen, and grabbing leads through pickup, the meter and payment to My orders, after which
 * the server's order and driver records are checked. The second test builds the grab screen
 * directly for several orders and covers grabbing an appointment, ignoring an offer, the countdown
 * that closes an unanswered offer, and an order another driver already holds. Orders and drivers
 * stay in `server` across the steps of one test, so a later step sees what an earlier one changed.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.quametec.taxis_driver.AppTest;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.service.LocationService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class GrabActivityTest extends AppTest {
	@Test
	public void pushedOrderIsGrabbedDrivenMeteredAndSettled() {
		loggedIn("1");
		Robolectric.buildService(LocationService.class).create();
		fix(116.404, 39.915);
		// A JPush custom message whose extra JSON names order 3001 as type 1 is what opens the
		// grab screen, and idling the main looper lets the broadcast be delivered.
		context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"order_id\":\"3001\",\"order_type\":\"1\"}"));
		ShadowLooper.idleMainLooper();
		GrabActivity grab = next(GrabActivity.class);
		waitFor(() -> text(grab, R.id.tvEndAddr).contains("西单商场"));
		click(grab, R.id.btnGrab);
		waitFor(grab::isFinishing);
		PickActivity pick = next(PickActivity.class);
		waitFor(() -> text(pick, R.id.tvStartAddr).contains("王府井"));
		click(pick, R.id.btnTel);
		Intent call = shadowOf(pick).getNextStartedActivity();
		// Joining the action and the data string lets one assertion check both the call action and
		// the passenger's number.
		assertEquals(Intent.ACTION_CALL + " tel:13612345601", call.getAction() + " " + call.getDataString());
		click(pick, R.id.btnPick);
		waitFor(pick::isFinishing);
		ChargeActivity charge = next(ChargeActivity.class);
		click(charge, R.id.btnStart);
		waitFor(() -> text(charge, R.id.tvDistance).equals("0.00公里"));
		assertEquals("起步价：10.00元", text(charge, R.id.tvStartPrice));
		// ten minutes metered
		long started = server.order("3001").getLongValue("start_phone_time");
		// Subtracting 600 from the stored start time gives the 10分钟 asserted below, so the value
		// is counted in seconds.
		server.order("3001").put("start_phone_time", String.valueOf(started - 600));
		// The two fixes are each 0.009 degrees of latitude past the last, about 1 km each, and ten
		// seconds apart. Together they make the 2.00公里 distance.
		for (double lat : new double[] { 39.924, 39.933 }) {
			ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
			fix(116.404, lat);
		}
		waitFor(() -> text(charge, R.id.tvDistance).equals("2.00公里"));
		// Worked fare: start price 10.00 + distance 4.80 + time 4.00 = 18.80.
		assertEquals("18.80元 10分钟 4.80元 4.00元", text(charge, R.id.tvMoney) + " " + text(charge, R.id.tvMin)
				+ " " + text(charge, R.id.tvDisPrice) + " " + text(charge, R.id.tvMinPrice));
		// Three night taps less one leave one night unit, which is 1.00元, and one other tap adds
		// the 0.50 extra fee seen in the order record. The total is 18.80 + 1.00 + 0.50 = 20.30.
		click(charge, R.id.btnNightAdd, R.id.btnNightAdd, R.id.btnNightAdd, R.id.btnNightCut, R.id.btnOtherAdd);
		click(charge, R.id.btnOver);
		waitFor(charge::isFinishing);
		PayActivity pay = next(PayActivity.class);
		assertEquals("10.00元4.80元4.00元1.00元20.30元", text(pay, R.id.tvStartPrice) + text(pay, R.id.tvKimPrice)
				+ text(pay, R.id.tvMinPrice) + text(pay, R.id.tvNightPrice) + text(pay, R.id.tvTotalPrice));
		click(pay, R.id.btnPay);
		waitFor(pay::isFinishing);
		next(MyOrderActivity.class);
		// The fields come back joined by spaces in the order named. Status 6 and pay type 1 are
		// what settling leaves when no payment option was tapped.
		assertEquals("6 1 2.00 10 18.80 1.00 0.50 20.30", order("3001", "order_status", "pay_type", "kim",
				"minute", "current_fee", "night_service_fee", "extra_fee", "total_fee"));
		// The driver's stored loc_y is the latitude of the last fix sent.
		assertEquals("1288.80 39.933", server.driver("1").getString("money") + " " + server.driver("1").getString("loc_y"));
	}

	/**
	 * Builds and sets up the grab screen for an order id and type. It then waits until the start
	 * address has loaded from the server (more than two characters) before handing back the
	 * controller.
	 */
	private ActivityController<GrabActivity> grab(String id, String type) {
		ActivityController<GrabActivity> c = Robolectric.buildActivity(GrabActivity.class, new Intent(context,
				GrabActivity.class).putExtra("order_id", id).putExtra("order_type", type)).setup();
		waitFor(() -> text(c.get(), R.id.tvStartAddr).length() > 2);
		return c;
	}

	/** Each case ends with the screen closed, and then destroyed as the system would. */
	@Test
	public void appointmentIgnoreCountdownAndOrderTakenElsewhere() {
		loggedIn("1");
		// Order type "2" shows 预约, and grabbing it leaves driver 1 on the order with status 2.
		ActivityController<GrabActivity> c = grab("3002", "2");
		assertEquals("预约", text(c.get(), R.id.tvOrderStatus));
		click(c.get(), R.id.btnGrab);
		waitFor(c.get()::isFinishing);
		c.destroy();
		next(MyOrderActivity.class);
		assertEquals("1 2", order("3002", "driver_id", "order_status"));

		// Cancelling an offer leaves the driver empty, keeps status 1 and adds driver 1 to the
		// order's ignored list.
		c = grab("3003", "2");
		click(c.get(), R.id.btnOrderCancel);
		waitFor(c.get()::isFinishing);
		c.destroy();
		assertEquals(" 1 [\"1\"]", order("3003", "driver_id", "order_status", "ignored"));

		c = grab("3001", "1");
		// At 118 seconds the screen is still open and nothing is recorded. Two seconds later, at
		// 120 s, it closes by itself and records the ignore just as a cancel does.
		ShadowLooper.idleMainLooper(118, TimeUnit.SECONDS);
		waitFor(() -> true);
		assertTrue(!c.get().isFinishing() && server.order("3001").get("ignored") == null);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitFor(c.get()::isFinishing);
		c.destroy();
		assertEquals("[\"1\"]", order("3001", "ignored"));

		c = grab("3001", "1");
		// Putting another driver on the order after the screen has loaded makes the grab refused
		// with a toast.
		server.order("3001").put("driver_id", "3");
		click(c.get(), R.id.btnGrab);
		waitFor(c.get()::isFinishing);
		c.destroy();
		assertEquals("订单已被其他司机抢走", ShadowToast.getTextOfLatestToast());

		// driver_id is still "3" from the previous case. At 18 s the screen is open, and by 20 s
		// it has closed with the taken-by-another toast.
		c = grab("3001", "1");
		ShadowLooper.idleMainLooper(18, TimeUnit.SECONDS);
		waitFor(() -> true);
		assertTrue(!c.get().isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitFor(c.get()::isFinishing);
		assertEquals("该订单已被其它司机接了！", ShadowToast.getTextOfLatestToast());
	}
}
