package com.quametec.taxis_driver.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.quametec.taxis_driver.TaxisDriverApplication;
import com.quametec.taxis_driver.service.LocationService;

public class AndroidUtil {
	/** The phone's device id, empty where the phone won't tell. */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** Leaves the app: every screen it holds is finished and the location service stopped. */
	public static void exitApp(Context context) {
		((TaxisDriverApplication) context.getApplicationContext()).finishActivities();
		context.stopService(new Intent(context, LocationService.class));
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
