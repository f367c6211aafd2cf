/*
 * Shows a fare breakdown received through the launching Intent and lets the driver pick one of two
 * payment types before settling the order. onCreate reads the order id and price strings, then
 * findView binds the views and writes those strings into them. The selected radio button sets the
 * shared pay_type field and toggles the code image. Tapping pay sends order_id, the stored driver
 * id and pay_type to the settlement request; on an ok response the screen opens MyOrderActivity
 * and closes itself.
 */
package com.quametec.taxis_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.bean.CommonBean;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.SharedPrefUtil;
import com.quametec.taxis_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class PayActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Button btnLeft;
	private TextView tvTitle;
	private Button btnPay;
	private RadioGroup rgoup;
	private RadioButton rbXian, rbPay;
	private Context context;
	private ImageView ivCode;
	private TextView tvStartPrice, tvMinPrice, tvKimPrice, tvNightPrice,
			tvTotalPrice;
	/**
	 * Filled only from Intent extras in onCreate; an absent extra stays null, and string
	 * concatenation then shows the word null before the unit suffix.
	 */
	private String startprice, kimprice, minprice, totalprice, nightprice;
	private String TAG = "PayActivity";
	private String order_id;
	/**
	 * Defaults to "1", the value the rbXian branch sets, so tapping pay without touching the radio
	 * buttons settles with type "1".
	 */
	private String pay_type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		context = this;
		order_id = this.getIntent().getStringExtra("order_id");
		startprice = this.getIntent().getStringExtra("start_price_string");
		kimprice = this.getIntent().getStringExtra("kim_price");
		minprice = this.getIntent().getStringExtra("min_price");
		totalprice = this.getIntent().getStringExtra("total_price");
		nightprice = this.getIntent().getStringExtra("night_price");
		// Must run after the extras are read, because findView writes those price strings into the
		// text views.
		findView();
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("支付");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setVisibility(View.INVISIBLE);
		btnLeft.setOnClickListener(this);

		btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setOnClickListener(this);
		rgoup = (RadioGroup) findViewById(R.id.rgoup);
		rbXian = (RadioButton) findViewById(R.id.rbXian);
		rbXian.setOnCheckedChangeListener(this);
		rbPay = (RadioButton) findViewById(R.id.rbPay);
		rbPay.setOnCheckedChangeListener(this);
		ivCode = (ImageView) findViewById(R.id.ivCode);
		// Hidden at start; only a check of rbPay shows it and a check of rbXian hides it again.
		ivCode.setVisibility(View.GONE);
		tvStartPrice = (TextView) findViewById(R.id.tvStartPrice);
		tvMinPrice = (TextView) findViewById(R.id.tvMinPrice);
		tvKimPrice = (TextView) findViewById(R.id.tvKimPrice);
		tvNightPrice = (TextView) findViewById(R.id.tvNightPrice);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		tvStartPrice.setText(startprice + "元");
		tvMinPrice.setText(minprice + "元");
		tvKimPrice.setText(kimprice + "元");
		tvNightPrice.setText(nightprice + "元");
		tvTotalPrice.setText(totalprice + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPay:
			getOrderSettlement(pay_type);

			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean check) {

		// Each selection change fires twice, once with false for the button losing its check and
		// once with true for the new one; only the true call acts, so exactly one branch runs per
		// change.
		if (check) {
			switch (buttonView.getId()) {
			case R.id.rbXian:
				pay_type="1";
				ivCode.setVisibility(View.GONE);
				rbXian.setTextColor(Color.WHITE);
				rbPay.setTextColor(Color.BLACK);
				break;
			case R.id.rbPay:
				pay_type="2";
				rbXian.setTextColor(Color.BLACK);
				rbPay.setTextColor(Color.WHITE);
				ivCode.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The parameter shadows the field; onClick passes the field's current value, for example "2"
	 * after rbPay was checked.
	 */
	private void getOrderSettlement(String pay_type) {
		showDialog();
		new TaxisDriverHelper().getOrderSettlement(order_id,
				SharedPrefUtil.getDriverId(context), pay_type,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						String result = new String(responseBody);
						Log.i(TAG, "ordersettlement:" + result);
						CommonBean commonBean = JSON.parseObject(result,
								CommonBean.class);
						// Only an ok response moves on to the order list and finishes this screen;
						// otherwise the driver stays here and can retry.
						if (commonBean.ok()) {
							Intent intent = new Intent(context,
									MyOrderActivity.class);
							startActivity(intent);
							finish();
						}
						// The server message is toasted on both outcomes, including after finish
						// has been called.
						Tools.toast(context, commonBean.msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed request only hides the progress dialog, with no message,
						// leaving the pay button available for another attempt.
						hidDialog();
					}
				});
	}

}
