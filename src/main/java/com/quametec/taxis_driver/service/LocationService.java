/*
 * Runs the Baidu location client from onCreate until onDestroy, with GPS on and a fix asked for
 * every 10 000 ms. Each non-null fix becomes a LocInfo, stamped with the phone's current time, and
 * is stored through SharedPrefUtil.setLocInfo. It is then posted with the stored driver id to
 * getUploadDriverLocation, whose reply is ignored. onBind returns null, so the service is started
 * rather than bound, and AndroidUtil.exitApp stops it.
 */
package com.quametec.taxis_driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quametec.taxis_driver.bean.LocInfo;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.SharedPrefUtil;

import org.apache.http.Header;

/**
 * While it runs, keeps each location fix as the LocInfo that SharedPrefUtil.getLocInfo returns and
 * sends it to the server.
 */
public class LocationService extends Service {
	private LocationClient locationClient;

	private BDLocationListener listener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			LocInfo info = new LocInfo();
			// The coordinates are kept as decimal strings, e.g. a latitude of 39.924 becomes
			// "39.924".
			info.lon = String.valueOf(location.getLongitude());
			info.lat = String.valueOf(location.getLatitude());
			info.addr = location.getAddrStr();
			info.city = location.getCity();
			// This is the time the fix arrived, not the fix's own time.
			info.time = System.currentTimeMillis();
			// It is stored before the upload, so the kept location does not depend on the server's
			// reply.
			SharedPrefUtil.setLocInfo(LocationService.this, info);
			new TaxisDriverHelper().getUploadDriverLocation(
					SharedPrefUtil.getDriverId(LocationService.this), info.lon, info.lat,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// The scan span is in milliseconds, so this is 10 seconds.
		option.setScanSpan(10 * 1000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(listener);
		locationClient.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Stopping and unregistering here means a fix after destroy is neither kept nor sent.
		locationClient.stop();
		locationClient.unRegisterLocationListener(listener);
		super.onDestroy();
	}
}
