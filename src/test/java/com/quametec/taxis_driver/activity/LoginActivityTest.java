/*
 * Checks the login screen as launched from the home screen. Empty fields are refused locally. A
 * good phone and password pair stores the driver's id, type and phone, starts the location service
 * and opens the main screen. A wrong password shows the server's message, a failed request shows a
 * network error, and stored credentials log in without a tap. Each test starts from launch();
 * logIn fills both fields and clicks, and results are read from SharedPrefUtil, the started
 * intents and the server fixture.
 */
package com.quametec.taxis_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.quametec.taxis_driver.AppTest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.service.LocationService;
import com.quametec.taxis_driver.util.SharedPrefUtil;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {
	private LoginActivity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Resolving the MAIN/LAUNCHER intent for this package checks that the manifest makes login
		// the entry point; asSubclass throws ClassCastException if the launcher activity is not a
		// LoginActivity.
		ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
		Class<?> type = Class.forName(launcher.activityInfo.name);
		return (LoginActivity) Robolectric.buildActivity(type.asSubclass(LoginActivity.class), main)
				.setup().get();
	}

	private void logIn(LoginActivity login, String tel, String pwd) {
		((EditText) login.findViewById(R.id.edTel)).setText(tel);
		((EditText) login.findViewById(R.id.edPwd)).setText(pwd);
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void emptyPhoneIsRefusedAndNothingSent() throws Exception {
		LoginActivity login = launch();
		// The phone check comes before the password check, so each refusal needs its own attempt
		// to show its toast.
		logIn(login, "", "123456");
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000001", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// After pending work has had its turn, no screen was started and no driver id was stored,
		// so neither refusal reached the server.
		waitFor(() -> true);
		assertNull(shadowOf((Application) context).getNextStartedActivity());
		assertEquals("", SharedPrefUtil.getDriverId(context));
	}

	@Test
	public void goodPairStoresTheDriverAndOpensTheMainScreen() throws Exception {
		LoginActivity login = launch();
		logIn(login, "13800000001", "123456");
		// The reply comes asynchronously, so the test waits for the stored id instead of reading
		// it at once.
		waitFor(() -> !SharedPrefUtil.getDriverId(context).isEmpty());
		assertEquals("1", SharedPrefUtil.getDriverId(context));
		assertEquals("1", SharedPrefUtil.getDriverType(context));
		assertEquals("13800000001", SharedPrefUtil.getTel(context));
		assertTrue(SharedPrefUtil.checkLogin(context));
		assertEquals(LocationService.class.getName(),
				shadowOf((Application) context).getNextStartedService().getComponent().getClassName());
		next(MainActivity.class);
		// Driver 1's work_status on the server is now "1", so logging in also marks the driver as
		// working.
		assertEquals("1", server.driver("1").getString("work_status"));
	}

	@Test
	public void wrongPasswordStaysAndShowsTheServersMessage() throws Exception {
		LoginActivity login = launch();
		logIn(login, "13800000001", "654321");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((Application) context).getNextStartedActivity());
		assertEquals("", SharedPrefUtil.getDriverId(context));
	}

	@Test
	public void failedRequestClosesTheDialogAndSaysSo() throws Exception {
		// Replacing the shared static client makes every post fail at once with status 0 and an
		// IOException, without any network use.
		TaxisDriverHelper.client = new AsyncHttpClient() {
			@Override
			public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface handler) {
				handler.sendFailureMessage(0, null, null, new IOException("no network"));
				return null;
			}
		};
		logIn(launch(), "13800000001", "123456");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		// The progress dialog shown for the request must be dismissed when the request fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void storedLoginLogsInAgainByItself() throws Exception {
		// With a phone and password already stored, launching alone logs in. This second phone
		// belongs to driver 3, whose stored type is "3".
		SharedPrefUtil.setTel(context, "13800000002");
		SharedPrefUtil.setPwd(context, "123456");
		launch();
		waitFor(() -> !SharedPrefUtil.getDriverId(context).isEmpty());
		assertEquals("3", SharedPrefUtil.getDriverType(context));
		next(MainActivity.class);
	}
}
