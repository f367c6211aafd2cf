/*
 * Creating an order for a passenger and metering it both hinge on a kept location. With no
 * LocationService, no LocInfo is kept, so the create and start buttons only toast. With the
 * service running, a fix's coordinates and address go into the new order 3005, and the meter then
 * counts 1 km and 2 minutes. The service keeps and sends each fix until it is destroyed.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.EditText;

import com.quametec.taxis_driver.AppTest;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.bean.LocInfo;
import com.quametec.taxis_driver.service.LocationService;
import com.quametec.taxis_driver.util.SharedPrefUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CreateOrderActivityTest extends AppTest {
	@Test
	public void withoutAFixKeptNeitherTheOrderNorTheMeterStarts() {
		loggedIn("1");
		CreateOrderActivity create = open(CreateOrderActivity.class, new Intent(context, CreateOrderActivity.class));
		((EditText) create.findViewById(R.id.tvTel)).setText("13612345699");
		click(create, R.id.btnCharge);
		assertEquals("暂未定位到您的位置", ShadowToast.getTextOfLatestToast());
		ChargeActivity charge = open(ChargeActivity.class, new Intent(context, ChargeActivity.class)
				.putExtra("order_id", "1012"));
		// The reset lets the next check see only the start button's toast.
		ShadowToast.reset();
		click(charge, R.id.btnStart);
		assertEquals("暂未定位到您的位置", ShadowToast.getTextOfLatestToast());
		// Idles the main looper once before the checks that nothing was started or created.
		waitFor(() -> true);
		assertNull(shadowOf(create).getNextStartedActivity());
		// 3005 is the id the order created in the other test gets; its absence shows no order was
		// made.
		assertNull(server.order("3005"));
	}

	@Test
	public void orderForAPassengerMetersFromTheLastFixKept() {
		loggedIn("1");
		// create runs onCreate, which starts the location client, without binding or starting the
		// service.
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.404);
		here.setLatitude(39.915);
		// The address travels in the fix's extras under "addr" and comes back as the create
		// screen's location text.
		Bundle extras = new Bundle();
		extras.putString("addr", "北京市东城区东长安街");
		here.setExtras(extras);
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(here);
		ShadowLooper.idleMainLooper();

		MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
		click(main, R.id.llBudan);
		CreateOrderActivity create = next(CreateOrderActivity.class);
		assertEquals("北京市东城区东长安街", text(create, R.id.etLocation));
		((EditText) create.findViewById(R.id.tvTel)).setText("13612345699");
		click(create, R.id.btnCharge);
		// peek rather than take, so next() can still open the started screen.
		waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
		assertEquals("1 3 13612345699 北京市东城区东长安街 116.404 39.915", order("3005", "driver_id", "order_status",
				"user_mobile", "start_address", "loc_x", "loc_y"));
		ChargeActivity charge = next(ChargeActivity.class);
		click(charge, R.id.btnStart);
		waitFor(() -> text(charge, R.id.tvDistance).equals("0.00公里"));
		// The start stores start_phone_time in seconds; moving it 120 back makes the meter count 2
		// minutes.
		long started = server.order("3005").getLongValue("start_phone_time");
		server.order("3005").put("start_phone_time", String.valueOf(started - 120));
		// Advances 10 seconds, the service's scan span, before the next fix arrives.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// 0.009 degrees north of the start is about 1.00 km (0.009 × ~111 km per degree).
		fix(116.404, 39.924);
		waitFor(() -> text(charge, R.id.tvDistance).equals("1.00公里"));
		// 1.00 km over 2 minutes is metered at 13.20.
		assertEquals("13.20元 2分钟", text(charge, R.id.tvMoney) + " " + text(charge, R.id.tvMin));
		click(charge, R.id.btnOver);
		waitFor(charge::isFinishing);
		assertEquals("5 13.20", order("3005", "order_status", "total_fee"));

		// the service keeps each fix and sends it, until it is destroyed
		waitFor(() -> "39.924".equals(server.driver("1").getString("loc_y")));
		// The same fix is also kept on the phone.
		assertEquals("39.924", SharedPrefUtil.getLocInfo(context).lat);
		service.destroy();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// After destroy this fix is not kept, so the stored location stays at the previous one.
		fix(116.5, 40.0);
		LocInfo kept = SharedPrefUtil.getLocInfo(context);
		assertEquals("116.404 39.924", kept.lon + " " + kept.lat);
	}
}
