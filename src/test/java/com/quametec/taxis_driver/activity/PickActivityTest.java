/*
 * Checks the pickup screen's location handling: destroying it leaves no location listeners
 * registered, and a fix with longitude 0 puts no location data on its map.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.baidu.mapapi.map.MapView;
import com.quametec.taxis_driver.AppTest;
import com.quametec.taxis_driver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PickActivityTest extends AppTest {
	@Test
	public void leavingStopsLocatingAndAFixWithoutLongitudeIsNotShown() {
		loggedIn("1");
		Intent intent = new Intent(context, PickActivity.class).putExtra("order_id", "3001");
		// Building, setting up and destroying the screen at once checks that listeners registered
		// on setup are removed on teardown.
		Robolectric.buildActivity(PickActivity.class, intent).setup().destroy();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		// The same intent reopens the screen to see how it treats a fix with longitude 0.
		PickActivity pick = open(PickActivity.class, intent);
		fix(0, 39.915);
		assertNull(((MapView) pick.findViewById(R.id.mapView)).getMap().getLocationData());
	}
}
