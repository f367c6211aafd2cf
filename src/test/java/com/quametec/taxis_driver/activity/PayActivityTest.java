/*
 * Checks the payment screen for order 1009. The code image shows only while the online option is
 * checked, and paying online returns to My orders with the order settled as status 6, pay type 2
 * and pay status 1.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.quametec.taxis_driver.AppTest;
import com.quametec.taxis_driver.R;

import org.junit.Test;

public class PayActivityTest extends AppTest {
	@Test
	public void onlinePaymentShowsTheCodeAndSettlesAsOnline() {
		loggedIn("1");
		// Prices arrive as intent extras, and total_price is shown as given with 元 added.
		PayActivity pay = open(PayActivity.class, new Intent(context, PayActivity.class).putExtra("order_id", "1009")
				.putExtra("start_price_string", "10.00").putExtra("total_price", "32.72"));
		assertEquals("32.72元", text(pay, R.id.tvTotalPrice));
		View code = pay.findViewById(R.id.ivCode);
		assertEquals(View.GONE, code.getVisibility());
		click(pay, R.id.rbPay);
		assertEquals(View.VISIBLE, code.getVisibility());
		click(pay, R.id.rbXian);
		assertEquals(View.GONE, code.getVisibility());
		// Choosing online again right before paying is what makes pay type 2.
		click(pay, R.id.rbPay, R.id.btnPay);
		waitFor(pay::isFinishing);
		next(MyOrderActivity.class);
		assertEquals("6 2 1", order("1009", "order_status", "pay_type", "pay_status"));
	}
}
