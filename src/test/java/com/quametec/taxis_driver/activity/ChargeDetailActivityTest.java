/*
 * Opens the detail screen with a bare intent and checks its title and a start-price view, which
 * shows the layout it uses.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.quametec.taxis_driver.AppTest;
import com.quametec.taxis_driver.R;

import org.junit.Test;

public class ChargeDetailActivityTest extends AppTest {
	@Test
	public void opensOnThePayLayoutWithItsTitle() {
		ChargeDetailActivity detail = open(ChargeDetailActivity.class, new Intent(context, ChargeDetailActivity.class));
		assertEquals("计价器", ((TextView) detail.findViewById(R.id.tvTitle)).getText());
		assertNotNull(detail.findViewById(R.id.tvStartPrice));
	}
}
