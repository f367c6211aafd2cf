package com.umeng.update;

import android.content.Context;
import android.util.Log;

// Stand-in for the Umeng update SDK (an update service, not available here): there is no network,
// so update() only logs that there is no update.
public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	private static boolean updateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		Log.i(TAG, "no update (onlyWifi=" + updateOnlyWifi + ")");
	}
}
