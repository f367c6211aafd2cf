/*
 * Checks My orders. Pages of a driver's orders load into a pull-to-refresh list, pulling up adds
 * the next page, and pulling down starts over. Each row shows its time, addresses and status, and
 * tapping a row opens the screen that fits its status. The list field is set by openOrders and
 * used by loaded and pullUp, so openOrders must run first. The last test follows an order waiting
 * for payment from its row through the meter and payment screen to its settled server record.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
import org.robolectric.RuntimeEnvironment;

public class MyOrderActivityTest extends AppTest {
	private PullToRefreshListView list;

	/** My orders as the driver opens it: the first page comes by itself 1 s later. */
	private ListView openOrders(String driverId, int rows) {
		loggedIn(driverId);
		list = open(MyOrderActivity.class, new Intent(context, MyOrderActivity.class))
				.findViewById(R.id.plistview);
		// The screen fetches its first page one second after opening, so the looper is moved on
		// one second before waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return loaded(rows);
	}

	private ListView loaded(int rows) {
		waitFor(() -> !list.isRefreshing());
		// The adapter count includes the list's header and footer, so 2 is subtracted to count
		// orders.
		assertEquals(rows, list.getRefreshableView().getAdapter().getCount() - 2);
		return list.getRefreshableView();
	}

	/** A finger's pull up from the end of the list, as Tools.doPullDown pulls down. */
	private void pullUp() {
		ListView lv = list.getRefreshableView();
		// Selecting the second-to-last position brings the end of the list on screen, which a pull
		// up needs.
		lv.setSelection(lv.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		float slop = ViewConfiguration.get(context).getScaledTouchSlop();
		long t = SystemClock.uptimeMillis();
		// The down and first move go through onInterceptTouchEvent, so a move past the touch slop
		// starts a drag. The later moves and the up go to onTouchEvent, and a 10000-pixel pull
		// passes any release threshold, so lifting starts a refresh.
		list.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, -slop - 1, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, -slop - 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, -10000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, -10000, 0));
		assertTrue(list.isRefreshing());
	}

	/** The row at a position of the list (0 is its header). */
	private static View row(ListView lv, int position) {
		// Asking the adapter for a fresh view gives the row as it would be drawn, without
		// scrolling it into view.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String id(ListView lv, int position) {
		// getItemAtPosition counts the header, so position 1 is the first order.
		return ((MyOrderBean.data) lv.getItemAtPosition(position)).order_id;
	}

	@Test
	public void ordersComePageByPageAndPullDownStartsOver() {
		// Driver 1's first page holds the 10 newest orders, 1012 down to 1003, and a pull up adds
		// 1002 and 1001 for 12.
		ListView lv = openOrders("1", 10);
		assertEquals("1012", id(lv, 1));
		assertEquals("1003", id(lv, 10));
		View first = row(lv, 1);
		assertEquals(DateUtil.millToDate(1797395400000L), text(first, R.id.tvOrderTime));
		assertEquals("北京市东城区天安门广场东侧国家博物馆", text(first, R.id.tvStartAddr));
		assertEquals("北京市海淀区颐和园路5号北京大学东门", text(first, R.id.tvEndAddr));
		String[] labels = { "已接单", "已到达", "执行中", "待支付", "已完成" };
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], text(row(lv, i + 1), R.id.tvOrderStatus));
		pullUp();
		loaded(12);
		assertEquals("1002", id(lv, 11));
		assertEquals("1001", id(lv, 12));
		// Back at the top, a pull down replaces the list with the first page again: 10 rows
		// starting at 1012.
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		Tools.doPullDown(list);
		assertTrue(list.isRefreshing());
		loaded(10);
		assertEquals("1012", id(lv, 1));
	}

	@Test
	public void fewerThanAPageStayOnPullUp() {
		// Driver 2 has two orders, fewer than a page, so a pull up leaves the same two.
		ListView lv = openOrders("2", 2);
		pullUp();
		loaded(2);
		assertEquals("2002", id(lv, 1));
		assertEquals("2001", id(lv, 2));
	}

	private Intent tap(ListView lv, int position) {
		// The intent the tap starts must carry the tapped row's order id.
		lv.performItemClick(row(lv, position), position, position);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(id(lv, position), intent.getStringExtra("order_id"));
		return intent;
	}

	@Test
	public void eachStatusOpensItsScreen() {
		ListView lv = openOrders("1", 10);
		// Row 1 (已接单) opens pickup, and row 2 (已到达) opens the meter with charge true. Rows 3 and 4
		// reopen the meter with charge false and car model 1, and row 5 (已完成) opens the detail.
		Intent pick = tap(lv, 1);
		assertEquals(PickActivity.class.getName(), pick.getComponent().getClassName());
		Intent start = tap(lv, 2);
		assertEquals(ChargeActivity.class.getName(), start.getComponent().getClassName());
		assertTrue(start.getBooleanExtra("charge", false));
		for (int position = 3; position <= 4; position++) {
			Intent resume = tap(lv, position);
			assertEquals(ChargeActivity.class.getName(), resume.getComponent().getClassName());
			assertFalse(resume.getBooleanExtra("charge", true));
			assertEquals("1", resume.getStringExtra("car_model"));
		}
		Intent detail = tap(lv, 5);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void anOrderToPayIsTakenThroughTheMeterToSettled() {
		ListView lv = openOrders("1", 10);
		// A fix sent first gives the meter a current position when it opens.
		fix(116.385, 39.917);
		ChargeActivity charge = open(ChargeActivity.class, tap(lv, 4));
		// Resuming order 1009 shows 32.72元 for 6.30 km over 19 minutes, rather than starting from
		// zero.
		waitFor(() -> text(charge, R.id.tvMoney).equals("32.72元"));
		assertEquals("6.30公里 19分钟", text(charge, R.id.tvDistance) + " " + text(charge, R.id.tvMin));
		click(charge, R.id.btnOver);
		waitFor(charge::isFinishing);
		PayActivity pay = next(PayActivity.class);
		assertEquals("32.72元", text(pay, R.id.tvTotalPrice));
		click(pay, R.id.btnPay);
		waitFor(pay::isFinishing);
		// Settling leaves order 1009 with status 6, pay type 1 and the metered total.
		assertEquals("6 1 32.72", order("1009", "order_status", "pay_type", "total_fee"));
	}
}
