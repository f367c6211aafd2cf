/*
 * Guides the driver to a passenger pickup and reports arrival. onCreate reads order_id, binds the
 * views, requests the order details and starts a single GPS fix that centers the map on the
 * driver. The order response fills the start and end addresses and the passenger phone used by the
 * call button. The pickup button reports arrival for this order and driver; on an ok response it
 * passes order_id on to ChargeActivity and closes this screen. onDestroy stops the location client
 * and the map view that initMap started.
 */
package com.quametec.taxis_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.TaxisDriverApplication;
import com.quametec.taxis_driver.bean.CommonBean;
import com.quametec.taxis_driver.bean.OrderBean;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.SharedPrefUtil;
import com.quametec.taxis_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class PickActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PickActivity";
	private Button btnLeft;
	private TextView tvTitle;
	private Button btnPick, btnTel;
	private Context context = null;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient = null;
	private MyLocationListener myListener = new MyLocationListener();
	private MyLocationData locData;
	boolean isFirstLoc = true;
	private float lng, lat;
	private TextView tvEndAddr, tvStartAddr;
	/**
	 * Set only by an ok order-info response; before that the call button would dial the URI
	 * "tel:null".
	 */
	private String tel;
	private LatLng ll;
	/**
	 * The default is replaced in onCreate by the Intent extra, which is null when the launcher did
	 * not supply one.
	 */
	private String order_id = "3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick);
		order_id = this.getIntent().getStringExtra("order_id");
		context = this;
		findView();
		// The request is asynchronous, so starting it before initMap does not delay map setup; its
		// results arrive later on the callback.
		getOrderInfo();
		initMap();
		((TaxisDriverApplication) getApplicationContext()).addActivity(this);
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("大兴打车");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setVisibility(View.INVISIBLE);
		btnPick = (Button) findViewById(R.id.btnPick);
		btnPick.setOnClickListener(this);
		btnTel = (Button) findViewById(R.id.btnTel);
		btnTel.setOnClickListener(this);
		tvStartAddr = (TextView) findViewById(R.id.tvStartAddr);
		tvEndAddr = (TextView) findViewById(R.id.tvEndAddr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTel:
			// ACTION_CALL places the call directly without the dialer's confirmation step, which
			// Android allows only with the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ tel));
			startActivity(intent);
			break;
		case R.id.btnPick:

			getArrive();
			break;

		default:
			break;
		}

	}

	private void getOrderInfo() {
		showDialog();
		new TaxisDriverHelper().getOrderInfo(order_id,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						String result = new String(responseBody);
						OrderBean orderBean = JSON.parseObject(result,
								OrderBean.class);
						// Addresses and phone are written only on an ok response; otherwise the
						// fields keep their layout defaults and tel stays unset.
						if (orderBean.ok()) {
							tvStartAddr
									.setText("从：" + orderBean.data.start_address);
							tvEndAddr.setText("到：" + orderBean.data.end_address);
							tel = orderBean.data.user_mobile;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hidDialog();
					}
				});
	}

	private void getArrive() {
		showDialog();
		new TaxisDriverHelper().getDriverArrive(order_id,
				SharedPrefUtil.getDriverId(context),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						String result = new String(responseBody);
						Log.i(TAG, "driverArrive" + result);
						CommonBean commonBean = JSON.parseObject(result,
								CommonBean.class);
						// On success order_id is forwarded so the next screen works on the same
						// order, and finish keeps the back button from returning here.
						if (commonBean.ok()) {
							Intent intent = new Intent(PickActivity.this,
									ChargeActivity.class);
							intent.putExtra("order_id", order_id);
							startActivity(intent);
							finish();
						}
						// The server message is toasted whether or not the arrival was accepted.
						Tools.toast(context, commonBean.msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hidDialog();
					}
				});
	}

	/**
	 * 地图初始化
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll coordinates match the Baidu map, so fixes can be placed on it without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 0 asks the SDK for one fix instead of periodic updates, so the listener
		// normally runs once per start.
		option.setScanSpan(0);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Zoom level 17 is animated right away, before any fix; later fixes only recenter and keep
		// this zoom.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17.0f);
		if (mMapView != null) {
			mBaiduMap.animateMapStatus(u);
		}
	}

	@Override
	protected void onDestroy() {
		// The client is stopped and the listener removed before the map is destroyed, so no late
		// fix reaches a destroyed map.
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {

			if (location != null) {
				Log.i(TAG, "定位经纬度：" + location.getLatitude()
						+ location.getLongitude());
				// A longitude of 0 or Double.MIN_VALUE is treated as no fix; the method returns
				// early and the map is left unchanged.
				if (location.getLongitude() != 0
						&& location.getLongitude() != Double.MIN_VALUE) {
					lng = (float) location.getLongitude();
					lat = (float) location.getLatitude();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

						}
					}, 1000 * 2);
				} else {
					return;
				}

				if (location != null && mMapView != null) {
					// Accuracy comes from the fix radius, while the heading is a fixed 100 rather
					// than a measured direction.
					locData = new MyLocationData.Builder()
							.accuracy(location.getRadius()).direction(100)
							.latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
					isFirstLoc = false;
					ll = new LatLng(location.getLatitude(), location.getLongitude());
					// Each accepted fix recenters the map on the driver's reported position.
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
