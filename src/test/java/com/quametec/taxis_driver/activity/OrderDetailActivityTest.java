/*
 * Checks the detail screen of finished orders: addresses, passenger phone, appointment and finish
 * times, distance, total fee and the rating list. openDetail logs in as driver 1 and opens the
 * screen for an order with car model 1. It keeps the window's root view in detail and returns the
 * rating list once its adapter is set.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quametec.taxis_driver.AppTest;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.util.DateUtil;

import org.junit.Test;

public class OrderDetailActivityTest extends AppTest {
	private View detail;

	/** The detail of a finished order as My orders opens it. */
	private ListView openDetail(String orderId) {
		loggedIn("1");
		detail = open(OrderDetailActivity.class, new Intent(context, OrderDetailActivity.class)
				.putExtra("order_id", orderId).putExtra("car_model", "1")).getWindow().getDecorView();
		ListView ratings = detail.findViewById(R.id.lvComment);
		waitFor(() -> ratings.getAdapter() != null);
		return ratings;
	}

	@Test
	public void showsTheOrderAndItsRatingsWithPhonesMasked() {
		ListView ratings = openDetail("1005");
		assertEquals("北京市朝阳区建国门外大街1号国贸商城", text(detail, R.id.tvStartAddr));
		assertEquals("北京首都国际机场T3航站楼", text(detail, R.id.tvEndAddr));
		// The header shows the phone in full. Each rating's phone keeps its first three and last
		// four digits with **** between.
		assertEquals("13912345675", text(detail, R.id.tvUserTel));
		// Times are compared through DateUtil.millToDate, so the test follows the app's own format
		// and time zone.
		assertEquals(DateUtil.millToDate(1792449600000L), text(detail, R.id.tvApptime));
		assertEquals(DateUtil.millToDate(1792452600000L), text(detail, R.id.tvOverTime));
		assertEquals("28.50", text(detail, R.id.tvDis));
		assertEquals("105.20", text(detail, R.id.tvTotalFee));
		assertEquals("评价列表", text(detail, R.id.tvContxt));
		assertEquals(2, ratings.getAdapter().getCount());
		View first = ratings.getAdapter().getView(0, null, ratings);
		assertEquals("139****5675", text(first, R.id.tvTel));
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.ratingbar)).getRating(), 0);
		assertEquals("帮忙搬行李，非常热心。", text(first, R.id.tvContent));
		assertEquals(DateUtil.millToDate(1792453500000L), text(first, R.id.tvTime));
		View second = ratings.getAdapter().getView(1, null, ratings);
		assertEquals("150****2222", text(second, R.id.tvTel));
		assertEquals(4f, ((RatingBar) second.findViewById(R.id.ratingbar)).getRating(), 0);
	}

	@Test
	public void anOrderWithoutRatingsSaysSo() {
		// Order 1004 has no ratings, so its heading reads 用户尚未评价 and the list is empty but still
		// set.
		ListView ratings = openDetail("1004");
		assertEquals("用户尚未评价", text(detail, R.id.tvContxt));
		assertEquals(0, ratings.getAdapter().getCount());
		assertEquals("19.44", text(detail, R.id.tvTotalFee));
	}
}
