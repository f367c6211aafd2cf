/*
 * Checks the account screen for driver 1: its grab count, rating, this month's earnings and
 * balance. Logging out then sets work status 0 on the server, clears the stored login and opens
 * the login screen.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.quametec.taxis_driver.AppTest;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.util.SharedPrefUtil;

import org.junit.Test;

public class MyAccountActivityTest extends AppTest {
	@Test
	public void figuresThenLogoutClearsTheLoginAndOpensLogin() {
		loggedIn("1");
		// Giving order 1008 an end time of now puts it in the current month, so its fare counts
		// toward the month figure.
		server.order("1008").put("end_time", String.valueOf(System.currentTimeMillis()));
		MyAccountActivity account = open(MyAccountActivity.class, new Intent(context, MyAccountActivity.class));
		TextView money = account.findViewById(R.id.tvMoney);
		// Waiting for the balance text lets the account reply arrive before all four figures are
		// read.
		waitFor(() -> money.length() > 0);
		assertEquals("8 4.5 ￥ 44.48 ￥ 1268.50", ((TextView) account.findViewById(R.id.tvGrabCount)).getText() + " "
				+ ((TextView) account.findViewById(R.id.tvCommentCount)).getText() + " "
				+ ((TextView) account.findViewById(R.id.tvMonth)).getText() + " " + money.getText());
		account.findViewById(R.id.btnLoginOut).performClick();
		waitFor(account::isFinishing);
		assertEquals("0", server.driver("1").getString("work_status"));
		assertFalse(SharedPrefUtil.checkLogin(context));
		assertEquals("", SharedPrefUtil.getDriverId(context));
		next(LoginActivity.class);
	}
}
