package com.baidu.location;

import android.location.Location;
import android.os.Bundle;

// Stand-in for the Baidu location SDK's fix, made from an Android Location. A real device's SDK
// geocodes the fix; this one only passes on the address and city the fix carries in its extras
// ("addr", "city"), else null.
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String addrStr;
	private final String city;

	public BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		Bundle extras = location.getExtras();
		addrStr = extras != null ? extras.getString("addr") : null;
		city = extras != null ? extras.getString("city") : null;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
