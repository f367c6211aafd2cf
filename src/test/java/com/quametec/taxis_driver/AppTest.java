package com.quametec.taxis_driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.SharedPrefUtil;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import platform.PlatformServer;

/** The app under Robolectric against the server stand-in, started once on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static PlatformServer server;
	protected Context context;
	private AsyncHttpClient client;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = PlatformServer.start(0);
			System.setProperty("taxis_driver.server", "127.0.0.1:" + server.port());
		}
		server.reset();
		context = RuntimeEnvironment.getApplication();
		client = TaxisDriverHelper.client;
	}

	/** Puts back the app's HTTP client, where a test swapped it. */
	@After
	public void restoreClient() {
		TaxisDriverHelper.client = client;
	}

	/** Idles the main looper, where the replies come back, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The login that LoginActivity stores for this driver of the stand-in's data. */
	protected void loggedIn(String driverId) {
		SharedPrefUtil.setDriverId(context, driverId);
		SharedPrefUtil.setDriverType(context, server.driver(driverId).getString("type"));
		SharedPrefUtil.setTel(context, server.driver(driverId).getString("mobile"));
		SharedPrefUtil.setPwd(context, server.driver(driverId).getString("password"));
	}

	/** A location fix on the device's GPS. */
	protected void fix(double lng, double lat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lng);
		location.setLatitude(lat);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	/** The text a screen's view shows. */
	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the screen's views in turn. */
	protected static void click(Activity activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
	}

	/** The fields of an order in the stand-in, joined by spaces. */
	protected static String order(String id, String... fields) {
		return Arrays.stream(fields).map(server.order(id)::getString).collect(Collectors.joining(" "));
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The next screen the app started, opened as the system would. */
	protected <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf((android.app.Application) context).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + ", got " + intent);
		}
		return open(type, intent);
	}
}
