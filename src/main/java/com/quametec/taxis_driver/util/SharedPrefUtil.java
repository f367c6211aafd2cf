/*
 * Keeps the login fields and the last location in one private preferences file, taxis_driver.
 * String getters read a missing key as "", so they never return null. The location fields are
 * written together, and the presence of loc_lon marks that a location was kept. clearUserBean
 * removes only the driver id and type; the phone and password stay, so checkLogin still holds
 * afterwards.
 */
package com.quametec.taxis_driver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quametec.taxis_driver.bean.LocInfo;

/**
 * The stored login (driver id, type, phone, password) and the last location.
 */
public class SharedPrefUtil {
	private static final String NAME = "taxis_driver";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, String value) {
		// apply updates the in-memory values at once and writes to disk later, so a get right
		// after a put sees the new value.
		prefs(context).edit().putString(key, value).apply();
	}

	private static String get(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void setDriverId(Context context, String driverId) {
		put(context, "driver_id", driverId);
	}

	public static String getDriverId(Context context) {
		return get(context, "driver_id");
	}

	public static void setDriverType(Context context, String type) {
		put(context, "driver_type", type);
	}

	public static String getDriverType(Context context) {
		return get(context, "driver_type");
	}

	public static void setTel(Context context, String tel) {
		put(context, "tel", tel);
	}

	public static String getTel(Context context) {
		return get(context, "tel");
	}

	public static void setPwd(Context context, String pwd) {
		put(context, "pwd", pwd);
	}

	public static String getPwd(Context context) {
		return get(context, "pwd");
	}

	/** A login is stored when both the phone and the password are. */
	public static boolean checkLogin(Context context) {
		return !TextUtils.isEmpty(getTel(context)) && !TextUtils.isEmpty(getPwd(context));
	}

	public static void clearUserBean(Context context) {
		// The phone and password are left in place, so checkLogin stays true after this.
		prefs(context).edit().remove("driver_id").remove("driver_type").apply();
	}

	public static void setLocInfo(Context context, LocInfo info) {
		prefs(context).edit().putString("loc_lon", info.lon).putString("loc_lat", info.lat)
				.putString("loc_addr", info.addr).putString("loc_city", info.city)
				.putLong("loc_time", info.time).apply();
	}

	/** The last location kept, or null before any. */
	public static LocInfo getLocInfo(Context context) {
		SharedPreferences prefs = prefs(context);
		// loc_lon is written with every other location field, so its absence means no location was
		// ever kept.
		if (!prefs.contains("loc_lon")) {
			return null;
		}
		LocInfo info = new LocInfo();
		info.lon = prefs.getString("loc_lon", null);
		info.lat = prefs.getString("loc_lat", null);
		info.addr = prefs.getString("loc_addr", null);
		info.city = prefs.getString("loc_city", null);
		// The time reads 0 if it was never stored.
		info.time = prefs.getLong("loc_time", 0);
		return info;
	}
}
