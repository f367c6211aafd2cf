/*
 * Checks the settings screen. Driver 2 sees the version line and the direction and save rows, and
 * saving the second direction stores direction 2 on the server. Drivers 1 and 3 see none of these
 * rows.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quametec.taxis_driver.AppTest;
import com.quametec.taxis_driver.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SetActivityTest extends AppTest {
	private SetActivity set(String driverId) {
		loggedIn(driverId);
		return open(SetActivity.class, new Intent(context, SetActivity.class));
	}

	@Test
	public void typeThreeShowsTheVersionAndSavesTheChosenDirection() {
		SetActivity set = set("2");
		// The spaces are part of the shown text and must match exactly.
		assertEquals("检测更新     当前版本号V1.0", ((TextView) set.findViewById(R.id.tvVersion)).getText());
		assertEquals(View.VISIBLE, set.findViewById(R.id.llSet).getVisibility());
		assertEquals("下行", ((TextView) set.findViewById(R.id.rb2)).getText());
		// rb2 is 下行. Choosing it and saving sends direction "2", which the toast and the server
		// record confirm.
		set.findViewById(R.id.rb2).performClick();
		set.findViewById(R.id.btnSave).performClick();
		waitFor(set::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", server.driver("2").getString("direction"));
	}

	@Test
	public void typesOneAndTwoShowNoSettingRows() {
		for (String driverId : new String[] { "1", "3" }) {
			SetActivity set = set(driverId);
			for (int row : new int[] { R.id.llSet, R.id.llPeople, R.id.btnSave })
				assertEquals(View.GONE, set.findViewById(row).getVisibility());
		}
	}
}
