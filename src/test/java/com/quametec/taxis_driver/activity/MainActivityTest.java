/*
 * Checks the main map screen. A location fix centres the map, nearby drivers appear as markers
 * after a delay, the header shows name, plate, status, rating and photo, and the side menu opens
 * each account screen. Other tests cover headers with missing status, rating or photo, an unknown
 * driver id, location listeners removed on destroy, a fix without longitude, the back-key confirm
 * dialog and the exit row. main() logs in and waits for the header and notice text, pause() waits
 * half a second of real time, and back() sends a back key press and answers the confirm dialog.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.quametec.taxis_driver.AppTest;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.util.SharedPrefUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	private MainActivity main(String driverId) {
		loggedIn(driverId);
		MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
		// The status and the notice line are filled by separate replies, so waiting on only one
		// could return with the other still empty.
		waitFor(() -> text(main, R.id.tvStatus).length() > 0 && text(main, R.id.tvNoticeMsg).length() > 0);
		return main;
	}

	private static void pause() {
		// This waits on real time rather than looper time, so a reply that should change nothing
		// has had its chance to arrive before the test checks.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private static void back(MainActivity main, int button) {
		// Both down and up are sent, as a real press would give, before the confirm dialog is
		// read.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(ask).getMessage());
		ask.getButton(button).performClick();
		// Idling runs what the button click posted, such as finishing screens.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void fixCentresTheMapThenNearbyDriversShowAndTheMenuOpensItsScreens() {
		MainActivity main = main("1");
		BaiduMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
		fix(116.404, 39.915);
		assertEquals(new LatLng(39.915, 116.404), map.getMapStatus().target);
		// At 1900 ms after the fix there are still no overlays. At 2000 ms the nearby-drivers
		// request has run and two markers are present, so the delay is two seconds.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		pause();
		assertTrue(map.getOverlays().isEmpty());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitFor(() -> map.getOverlays().size() == 2);
		assertEquals(new LatLng(39.9195, 116.4135), ((Marker) map.getOverlays().get(1)).getPosition()); // driver 3
		assertEquals("张建国 京B·T1234 空闲", text(main, R.id.tvName) + " " + text(main, R.id.tvNumber)
				+ " " + text(main, R.id.tvStatus));
		assertEquals(4.8f, ((RatingBar) main.findViewById(R.id.ratingbar)).getRating(), 0.25f); // half stars
		waitFor(() -> ((ImageView) main.findViewById(R.id.ivIcon)).getDrawable() != null);
		assertEquals("您有4个进行中的订单 您有3条公告", text(main, R.id.tvOrderMsg) + " " + text(main, R.id.tvNoticeMsg));
		View row = main.findViewById(R.id.llAppoint);
		// The left button toggles the side menu, seen by whether its appointment row is shown.
		main.findViewById(R.id.btnLeft).performClick();
		assertTrue(row.isShown());
		main.findViewById(R.id.btnLeft).performClick();
		assertFalse(row.isShown());
		// Rows and screens are paired by index, so both arrays must keep the same order and
		// length.
		int[] rows = { R.id.rlAccount, R.id.llMyOrder, R.id.llAppoint, R.id.llBudan, R.id.llSet, R.id.llNotice };
		Class<?>[] screens = { MyAccountActivity.class, MyOrderActivity.class, AppointActivity.class,
				CreateOrderActivity.class, SetActivity.class, NoticeActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			next(screens[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void headerOfBusyOrOfflineDriverWithoutRatingPhotoOrCurrentOrders() {
		// Driver 3 is made offline with a blank rating and photo. The header then shows 离线, 0
		// stars and no icon, and the order line is hidden.
		server.driver("3").fluentPut("work_status", "0").fluentPut("pingfen", "").put("images", "");
		MainActivity main = main("3");
		assertEquals("离线", text(main, R.id.tvStatus));
		assertEquals(0f, ((RatingBar) main.findViewById(R.id.ratingbar)).getRating(), 0);
		assertEquals(View.GONE, main.findViewById(R.id.tvOrderMsg).getVisibility());
		assertNull(((ImageView) main.findViewById(R.id.ivIcon)).getDrawable());
		// Driver 2's status reads 忙碌, and a missing work_status reads 离线, as "0" does.
		assertEquals("忙碌", text(main("2"), R.id.tvStatus));
		server.driver("1").remove("work_status");
		assertEquals("离线", text(main("1"), R.id.tvStatus));
	}

	@Test
	public void refusedRepliesAndAFixWithoutLongitudeChangeNothingAndLeavingStopsLocating() {
		// Driver id 99 is unknown to the server, so the header keeps 我的账户 with an empty status.
		SharedPrefUtil.setDriverId(context, "99");
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class,
				new Intent(context, MainActivity.class)).setup();
		pause();
		assertEquals("我的账户", text(left.get(), R.id.tvName) + text(left.get(), R.id.tvStatus));
		left.destroy();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Destroying the screen must leave no location listeners registered.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
		// A fix with longitude 0 is not passed to the map, so it has no location data.
		fix(0, 39.915);
		assertNull(((MapView) main.findViewById(R.id.mapView)).getMap().getLocationData());
	}

	@Test
	public void backAsksAndOkFinishesEveryScreenHeld() {
		SharedPrefUtil.setTel(context, "13800000001");
		SharedPrefUtil.setPwd(context, "123456");
		LoginActivity login = open(LoginActivity.class, new Intent(context, LoginActivity.class));
		waitFor(() -> !SharedPrefUtil.getDriverId(context).isEmpty());
		MainActivity main = next(MainActivity.class);
		// Cancelling the dialog keeps the screen. Confirming finishes both the main screen and the
		// login screen that opened it.
		back(main, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		back(main, AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing() && login.isFinishing());
	}

	@Test
	public void exitRowLogsOutAndExitsOnlyWhenTheServerAgrees() {
		MainActivity main = main("1");
		// The server refuses logout for id 99, so the screen stays and no toast shows. With id 1
		// the driver is marked not working and the screen closes.
		SharedPrefUtil.setDriverId(context, "99");
		main.findViewById(R.id.llExit).performClick();
		pause();
		assertFalse(main.isFinishing() || ShadowToast.getLatestToast() != null);
		SharedPrefUtil.setDriverId(context, "1");
		main.findViewById(R.id.llExit).performClick();
		waitFor(main::isFinishing);
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertEquals("0", server.driver("1").getString("work_status"));
	}
}
