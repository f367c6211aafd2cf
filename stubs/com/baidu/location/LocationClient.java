package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

// Stand-in for the Baidu location SDK (a device service, not available here): it hands the fixes
// of Android's own LocationManager (GPS_PROVIDER, from the application context) to its listeners
// as BDLocation on the main looper. On start() it requests GPS updates and also delivers the last
// known fix, if any. With a scan span under 1000 ms it delivers one fix and then removes its
// updates; otherwise every fix until stop(). Without location permission it stays quiet.
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean requesting;
	private boolean once;
	private boolean delivered;
	private int session;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null)
			this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		delivered = false;
		int span = option.getScanSpan();
		once = span < 1000;
		final int current = ++session;
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return;
		try {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					Math.max(span, 0), 0, gpsListener, Looper.getMainLooper());
			requesting = true;
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
			// no GPS provider here
		}
		try {
			final Location last = lm
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (current == session)
							deliver(last);
					}
				});
			}
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		}
	}

	public void stop() {
		started = false;
		session++;
		removeUpdates();
	}

	private void removeUpdates() {
		if (!requesting)
			return;
		requesting = false;
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			lm.removeUpdates(gpsListener);
		} catch (SecurityException e) {
		}
	}

	private void deliver(Location location) {
		if (!started || location == null)
			return;
		if (once) {
			if (delivered)
				return;
			delivered = true;
			removeUpdates();
		}
		BDLocation bd = new BDLocation(location);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
			l.onReceiveLocation(bd);
	}
}
