package com.baidu.location;

// Stand-in for the Baidu location SDK's callback; LocationClient calls it on the main looper.
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
