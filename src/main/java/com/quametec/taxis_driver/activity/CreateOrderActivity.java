/*
 * Lets the driver open an order for a passenger. onCreate loads the stored location, fills the
 * start address from it and registers the screen with the application. The charge button reads the
 * phone and address, needs the stored location for coordinates, and posts them with the driver id.
 * An ok reply opens ChargeActivity in start mode with the returned order id, and a network failure
 * shows a toast.
 */
package com.quametec.taxis_driver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.TaxisDriverApplication;
import com.quametec.taxis_driver.bean.CommonBean;
import com.quametec.taxis_driver.bean.LocInfo;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.SharedPrefUtil;
import com.quametec.taxis_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class CreateOrderActivity extends Activity implements View.OnClickListener {

	private String TAG = "CreateOrderActivity";
	// UI
	private Button btnLeft;
	private TextView tvTitle;
	private Button btnCharge;
	private TextView tvTel;
	private EditText etLocation;

	// data
	private Context context;
	private LocInfo locInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_order);
		context = this;
		// May be null when no location has been stored; the address box then stays empty and
		// ordering is refused.
		locInfo = SharedPrefUtil.getLocInfo(context);
		findView();
		((TaxisDriverApplication) getApplicationContext()).addActivity(this);
	}

	/**
	 * 控件绑定
	 */
	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("创建订单");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(this);
		
		btnCharge = (Button) findViewById(R.id.btnCharge);
		btnCharge.setOnClickListener(this);
		etLocation = (EditText) findViewById(R.id.etLocation);
		tvTel = (TextView) findViewById(R.id.tvTel);
		
		if (locInfo != null) {
			etLocation.setText(locInfo.addr);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnCharge:
			// The passenger phone is typed into tvTel, an EditText in the layout.
			String user_mobile = tvTel.getText().toString().trim();
			String start_address = etLocation.getText().toString().trim();
			// Checked after reading the fields: a typed address alone isn't enough, since the
			// coordinates come only from the stored location.
			if (locInfo == null) {
				Tools.toast(context, "暂未定位到您的位置");
				break;
			}
			// lat is passed as loc_y and lon as loc_x.
			getFillOrder(user_mobile, start_address, locInfo.lat, locInfo.lon);
			break;
		default:
			break;
		}
	}
	/**
	 * 司机填写订单
	 * @param user_mobile
	 * @param start_address
	 * @param loc_y
	 * @param loc_x
	 */
	private void getFillOrder(String user_mobile, String start_address,
			String loc_y, String loc_x) {
		new TaxisDriverHelper().getFillOrder(
				SharedPrefUtil.getDriverId(context), user_mobile,
				start_address, loc_y, loc_x, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String getfill = new String(responseBody);
						Log.i(TAG, "getFillOrder" + getfill);
						CommonBean commonBean = JSON.parseObject(getfill,
								CommonBean.class);
						// A reply that isn't ok shows nothing to the driver.
						Intent intent;
						// Only an ok response opens the meter. "charge" true means ChargeActivity
						// needs no car_model. This screen stays on the back stack.
						if (commonBean.ok()) {
							intent = new Intent(context, ChargeActivity.class);
							intent.putExtra("charge", true);
							// This order_id is what ChargeActivity uses for every start, charging
							// and finish request.
							intent.putExtra("order_id", commonBean.order_id);
							startActivity(intent);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Only transport failures are reported here.
						Tools.toast(context, "网络连接失败");
					}
				});
	}
}
