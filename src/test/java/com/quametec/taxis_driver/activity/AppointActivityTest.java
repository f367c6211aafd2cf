/*
 * Follows one appointment from the list to the driver's own orders. Driver 1 opens the list and
 * then the grab screen for its first order, and grabs it. The order then shows in MyOrderActivity
 * as taken, and a pull-down of the appointment list shows it gone.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quametec.taxis_driver.AppTest;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.bean.MyOrderBean;
import com.quametec.taxis_driver.util.DateUtil;
import com.quametec.taxis_driver.util.Tools;

import java.time.Duration;

import org.junit.Test;

public class AppointActivityTest extends AppTest {
	/**
	 * Positions count the list's added rows, as onItemClick does, so the order is taken from the
	 * list view itself.
	 */
	private static String id(ListView lv, int position) {
		return ((MyOrderBean.data) lv.getItemAtPosition(position)).order_id;
	}

	@Test
	public void anAppointmentTakenFromTheListShowsUpInMyOrders() {
		loggedIn("1");
		PullToRefreshListView appoint = open(AppointActivity.class, new Intent(context, AppointActivity.class))
				.findViewById(R.id.plistview);
		ListView lv = appoint.getRefreshableView();
		// The list fills only when the reply comes back, with the first order at position 1.
		waitFor(() -> lv.getCount() == 4);
		assertEquals("3002", id(lv, 1));
		assertEquals("3003", id(lv, 2));
		// lv.getAdapter() is the list's wrapping adapter, so position 1 here is the same row as
		// id(lv, 1).
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals(DateUtil.millToDate(1894062600000L), text(row, R.id.tvOrderTime));
		assertEquals("北京市海淀区中关村大街27号", text(row, R.id.tvStartAddr));
		assertEquals("待接单", text(row, R.id.tvOrderStatus));

		lv.performItemClick(row, 1, 1);
		GrabActivity grab = next(GrabActivity.class);
		assertEquals("3002", grab.getIntent().getStringExtra("order_id"));
		assertEquals("2", grab.getIntent().getStringExtra("order_type"));
		waitFor(() -> text(grab.getWindow().getDecorView(), R.id.tvStartAddr).endsWith("中关村大街27号"));
		grab.findViewById(R.id.btnGrab).performClick();
		waitFor(grab::isFinishing);
		// The grab is checked on the server's data: the order now belongs to driver 1.
		assertEquals("1", server.order("3002").getString("driver_id"));

		PullToRefreshListView orders = next(MyOrderActivity.class).findViewById(R.id.plistview);
		// Runs main-looper work that is due within one second before the wait begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView mine = orders.getRefreshableView();
		waitFor(() -> !orders.isRefreshing() && mine.getCount() > 2);
		assertEquals("3002", id(mine, 1));
		assertEquals("已接单", text(mine.getAdapter().getView(1, null, mine), R.id.tvOrderStatus));

		// doPullDown fakes the finger's pull, so onPullDownToRefresh runs; isRefreshing is already
		// true before any reply.
		Tools.doPullDown(appoint);
		assertTrue(appoint.isRefreshing());
		waitFor(() -> !appoint.isRefreshing());
		// One row fewer, and 3003 moves up to position 1, because the reply replaces the whole
		// list.
		assertEquals(3, lv.getCount());
		assertEquals("3003", id(lv, 1));
	}
}
