/*
 * Runs the fare meter for one order. It reads order_id, the charge flag and car_model from the
 * Intent, sets up a Baidu LocationClient that asks for a fix every 10 seconds, and picks a mode.
 * With charge true, the start button posts the stored position, takes the rates from the reply,
 * swaps to the finish button and begins location updates. With charge false, rates come from a
 * fixed car_model table and updates begin at once. Each fix posts position and rates, and the
 * reply refreshes fee, distance and minutes. The finish button sends these back with the night and
 * extra fees, then opens PayActivity.
 */
package com.quametec.taxis_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.bean.ChargeBean;
import com.quametec.taxis_driver.bean.LocInfo;
import com.quametec.taxis_driver.bean.LocationBean;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.SharedPrefUtil;
import com.quametec.taxis_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ChargeActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "ChargeActivity";
	// UI
	private Button btnLeft;
	private TextView tvTitle;
	private Button btnStart;
	private Button btnOver;

	private TextView tvMoney;
	private TextView tvDistance;
	private TextView tvStartPrice;
	private TextView tvDisPrice;
	private TextView tvMin;
	private TextView tvMinPrice;
	private TextView tvNight;
	private TextView tvOther;

	private Button btnNightCut;
	private Button btnNightAdd;
	private Button btnOtherCut;
	private Button btnOtherAdd;

	// data
	private Context context;
	/**
	 * Replaced in onCreate by the stored location, which may be null; getStartCharge checks for
	 * that before sending anything.
	 */
	private LocInfo mLocInfo = new LocInfo();
	private LocationBean mLocationBean;
	/**
	 * These fee, distance and time fields start at "0" and change only on an ok charging reply, so
	 * finishing before any reply sends zeros.
	 */
	private String current_fee = "0";
	private String minute_fee = "0";
	private String kim_fee = "0";
	private String minute = "0"; // 计时间
	private String kim = "0";
	/**
	 * Rates are set by initCarType or by the start-charging reply, and each location fix sends
	 * them to the server as they stand.
	 */
	private String kim_price;// 每公里收费
	private String min_price; // 每分钟收费
	private String start_price; // 起步价
	private String order_id;

	/**
	 * True, the Intent default, shows the start button; false skips the start request and meters
	 * at once from the car_model table.
	 */
	private boolean isStart = true;
	/**
	 * Night and extra fees move in steps of 0.5 and never go below zero; they reach the server
	 * only through the text of tvNight and tvOther.
	 */
	double nightFee = 0;
	double otherFee = 0;

	private String car_model;

	private LocationClientOption option;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge);
		// Keeps the screen awake while the meter runs.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		order_id = getIntent().getStringExtra("order_id");
		isStart = getIntent().getBooleanExtra("charge", true);
		car_model = getIntent().getStringExtra("car_model");
		context = this;
		mLocInfo = SharedPrefUtil.getLocInfo(this);
		// initMap must run before findView, because in the charge-false branch findView registers
		// the listener on locationClient and starts it.
		initMap();
		findView();
		openGPSSettings();
	}

	/**
	 * 打开GPS的设置
	 */
	private void openGPSSettings() {
		LocationManager alm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(context, "GPS模块正常", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// When GPS is off, a toast asks for it and the system location settings screen opens
			// on top of the meter.
			Toast.makeText(context, "请开启GPS！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); // 此为设置完成后返回到获取界面
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 页面控件绑定
	 */
	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("计价器");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(this);
		btnLeft.setVisibility(View.INVISIBLE);

		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(this);
		btnOver = (Button) findViewById(R.id.btnOver);
		btnOver.setOnClickListener(this);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvStartPrice = (TextView) findViewById(R.id.tvStartPrice); // 起步价
		tvDisPrice = (TextView) findViewById(R.id.tvDisPrice); // 公里单价
		tvMin = (TextView) findViewById(R.id.tvMin);
		tvMinPrice = (TextView) findViewById(R.id.tvMinPrice); // 分钟计价
		tvNight = (TextView) findViewById(R.id.tvNight); // 费用
		tvOther = (TextView) findViewById(R.id.tvOther); // 费用
		btnNightCut = (Button) findViewById(R.id.btnNightCut);
		btnNightCut.setOnClickListener(this);
		btnNightAdd = (Button) findViewById(R.id.btnNightAdd);
		btnNightAdd.setOnClickListener(this);
		btnOtherCut = (Button) findViewById(R.id.btnOtherCut);
		btnOtherCut.setOnClickListener(this);
		btnOtherAdd = (Button) findViewById(R.id.btnOtherAdd);
		btnOtherAdd.setOnClickListener(this);

		// In start mode the rate labels stay as the layout sets them until the start reply
		// arrives; otherwise the car table rates load and updates begin without a start request.
		if (isStart) {
			btnStart.setVisibility(View.VISIBLE);
			btnOver.setVisibility(View.GONE);
		} else {
			initCarType();
			btnStart.setVisibility(View.GONE);
			btnOver.setVisibility(View.VISIBLE);
			locationClient.registerLocationListener(listener);
			locationClient.start();
		}
	}

	/**
	 * Fixed rates per car_model; for example "2" gives a start price of 15, 2.8 per km and 0.6 per
	 * minute. Only the start price label is updated. Any other value leaves all three rates null,
	 * and every location fix then sends those nulls.
	 */
	private void initCarType() {
		if (car_model.equals("1")) {
			start_price = "10";
			kim_price = "2.4";
			min_price = "0.4";
			tvStartPrice.setText("起步价：" + start_price + "元");
		}

		else if (car_model.equals("2")) {
			start_price = "15";
			kim_price = "2.8";
			min_price = "0.6";
			tvStartPrice.setText("起步价：" + start_price + "元");
		}
		else if (car_model.equals("3")) {
			start_price = "20";
			kim_price = "5";
			min_price = "0.6";
			tvStartPrice.setText("起步价：" + start_price + "元");
		}
		else if (car_model.equals("4")) {
			start_price = "25";
			kim_price = "5";
			min_price = "0.8";
			tvStartPrice.setText("起步价：" + start_price + "元");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNightCut:
			// Cut acts only above zero, so at 0 it just rewrites "0.0"; the value is a double, so
			// the text reads like "1.5".
			if (nightFee > 0) {
				nightFee -= 0.5;
			}
			tvNight.setText(String.valueOf(nightFee));
			break;

		case R.id.btnNightAdd:
			// Always true under the cut rule; two taps from 0 give 1.0, shown as "1.0".
			if (nightFee >= 0) {
				nightFee += 0.5;
			}
			tvNight.setText(String.valueOf(nightFee));
			break;
		case R.id.btnOtherCut:
			if (otherFee > 0) {
				otherFee -= 0.5;
			}
			tvOther.setText(String.valueOf(otherFee));
			break;

		case R.id.btnOtherAdd:
			if (otherFee >= 0) {
				otherFee += 0.5;
			}
			tvOther.setText(String.valueOf(otherFee));
			break;
		case R.id.btnStart:
			btnStart.setVisibility(View.VISIBLE);
			btnOver.setVisibility(View.GONE);
			getStartCharge();
			break;
		case R.id.btnOver:
			// Night and extra fees are read from the on-screen text; the other five values come
			// from fields last set by an ok charging reply.
			String night_service_fee = tvNight.getText().toString().trim();
			String extra_fee = tvOther.getText().toString().trim();
			// All values are the last ones the server reported, not computed here.
			getFinishOrder(kim, current_fee, minute_fee, kim_fee, minute,
					night_service_fee, extra_fee);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击开始计费
	 */
	private void getStartCharge() {
		// Before LocationService has kept a fix there is no start point, and nothing is sent.
		if (mLocInfo == null) {
			Tools.toast(context, "暂未定位到您的位置");
			return;
		}
		showDialog();
		// Phone time is in whole seconds: 12345 ms gives "12".
		String phone_time = String.valueOf(System.currentTimeMillis() / 1000);
		new TaxisDriverHelper().getStartCharging(order_id,
				SharedPrefUtil.getDriverId(context), mLocInfo.lon,
				mLocInfo.lat, phone_time, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						String startCharge = new String(responseBody);
						Log.i(TAG, "startcharge:" + startCharge);
						ChargeBean chargeBean = JSON.parseObject(startCharge,
								ChargeBean.class);
						// Rates are kept and updates start only on an ok reply. The server message
						// is toasted either way, and a failed request just closes the dialog, so
						// start can be pressed again.
						if (chargeBean.ok()) {
							start_price = chargeBean.data.start_price;
							kim_price = chargeBean.data.kim_price;
							min_price = chargeBean.data.minute_price;
							tvStartPrice.setText("起步价：" + start_price + "元");
							tvDisPrice
									.setText(kim_price + "元");
							tvMinPrice
									.setText(min_price + "元");
							btnStart.setVisibility(View.GONE);
							btnOver.setVisibility(View.VISIBLE);
							// Registering here means no charging request goes out before the
							// server has accepted the start.
							locationClient.registerLocationListener(listener);
							locationClient.start();
						}
						Tools.toast(context, chargeBean.msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hidDialog();
					}
				});

	}

	/**
	 * charging
	 * 
	 * @param loc_x
	 * @param loc_y
	 */
	private void getCharging(String loc_x, String loc_y, String kim_price,
			String minute_price, String start_price, String phone_time) {
		// The rate parameters shadow the fields of the same name, so the values the listener
		// passed are sent. The reply writes the unshadowed fee fields, which finishing later
		// reads.
		new TaxisDriverHelper().getCharging(order_id,
				SharedPrefUtil.getDriverId(context), loc_x, loc_y, kim_price,
				minute_price, start_price, phone_time,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String getCharge = new String(responseBody);
						Log.i(TAG, "getCharge:" + getCharge);
						ChargeBean chargeBean = JSON.parseObject(getCharge,
								ChargeBean.class);
						if (chargeBean.ok()) {
							current_fee = chargeBean.data.current_fee;
							kim_fee = chargeBean.data.kim_fee;
							minute_fee = chargeBean.data.minute_fee;
							tvMoney.setText(current_fee + "元");
							kim = chargeBean.data.kim;
							tvDistance.setText(chargeBean.data.kim + "公里");
							// Once charging replies arrive, the per-km and per-minute labels
							// switch from rates to accumulated fees.
							tvDisPrice.setText(kim_fee + "元");
							tvMinPrice
									.setText(minute_fee + "元");
							minute = chargeBean.data.minute;
							tvMin.setText(chargeBean.data.minute
									+ "分钟");
						}
					}

					// A failed update is silent and leaves the previous figures; the next fix,
					// about 10 seconds later, tries again.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	// 百度地图
	private LocationClient locationClient = null;
	/**
	 * Scan span in milliseconds: 10 * 1000 asks for a fix every 10 seconds.
	 */
	private int UPDATE_TIME = 10 * 1000;

	/**
	 * 百度地图初始化
	 */
	private void initMap() {
		locationClient = new LocationClient(this);
		option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll makes fixes arrive in Baidu's latitude/longitude frame, so the coordinates sent
		// to the server are in that frame.
		option.setCoorType("bd09ll");
		option.setPriority(1);
		option.setProdName("TaxisDriver");
		option.setScanSpan(UPDATE_TIME);
		locationClient.setLocOption(option);
	}

	BDLocationListener listener = new BDLocationListener() {

		@Override
		public void onReceivePoi(BDLocation arg0) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				String phone_time = String.valueOf(System.currentTimeMillis() / 1000);
				double loc_x = location.getLongitude();
				double loc_y = location.getLatitude();
				// Skips fixes whose longitude is 0 or Double.MIN_VALUE, the smallest positive
				// double; latitude isn't checked.
				if (loc_x != 0 && loc_x != Double.MIN_VALUE) {
					getCharging(String.valueOf(loc_x), String.valueOf(loc_y),
							kim_price, min_price, start_price, phone_time);
				}
			}
		}
	};

	/**
	 * 结束计费
	 * 
	 * @param kim
	 * @param current_fee
	 * @param minute_fee
	 * @param kim_fee
	 * @param minute
	 * @param night_service_fee
	 * @param extra_fee
	 */
	private void getFinishOrder(String kim, String current_fee,
			String minute_fee, String kim_fee, String minute,
			String night_service_fee, String extra_fee) {
		showDialog();
		new TaxisDriverHelper().getFinishOrder(order_id,
				SharedPrefUtil.getDriverId(context), kim, current_fee,
				minute_fee, kim_fee, minute, night_service_fee, extra_fee,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						String getfinish = new String(responseBody);
						Log.i(TAG, "getfinishorder:" + getfinish);
						ChargeBean chargeBean = JSON.parseObject(getfinish,
								ChargeBean.class);
						Intent intent;
						// On ok the payment screen gets the start price held here and the fees
						// from this reply. The meter then finishes, so back doesn't return to it.
						// The message is toasted either way.
						if (chargeBean.ok()) {
							intent = new Intent(context, PayActivity.class);
							intent.putExtra("order_id", order_id);
							intent.putExtra("start_price_string", start_price);
							intent.putExtra("kim_price",
									chargeBean.data.kim_fee);
							intent.putExtra("min_price",
									chargeBean.data.minute_fee);
							intent.putExtra("night_price",
									chargeBean.data.night_service_fee);
							intent.putExtra("total_price",
									chargeBean.data.total_fee);
							startActivity(intent);
							finish();
						}
						Tools.toast(context, chargeBean.msg);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure only the dialog closes; updates keep running and finish can
						// be pressed again.
						hidDialog();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Charge Ondestory");
		// Stops polling so that no charging request is sent after the screen is gone.
		locationClient.stop();
		locationClient.unRegisterLocationListener(listener);
	}
}
