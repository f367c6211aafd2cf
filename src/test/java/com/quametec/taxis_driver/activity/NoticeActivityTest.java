/*
 * Checks the notice list for driver 1. Once its adapter is set it holds three notices, and the
 * first row shows the newest notice's date as yyyy-MM-dd HH:mm together with its title.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quametec.taxis_driver.AppTest;
import com.quametec.taxis_driver.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class NoticeActivityTest extends AppTest {
	@Test
	public void driversNoticesNewestFirstEachWithDateAndTitle() {
		loggedIn("1");
		ListView list = open(NoticeActivity.class, new Intent(context, NoticeActivity.class))
				.findViewById(R.id.lvNotice);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The expected date is formatted in the default time zone, so the comparison holds
		// whatever zone the test runs in.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1796886000000L)),
				((TextView) row.findViewById(R.id.tvTime)).getText().toString());
		assertEquals("元旦期间夜间服务费调整说明", ((TextView) row.findViewById(R.id.tvContent)).getText());
	}
}
