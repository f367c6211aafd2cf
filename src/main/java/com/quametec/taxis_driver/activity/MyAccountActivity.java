/*
 * Account screen: on open it fetches the account figures for the stored driver id and shows
 * server_times, evaluate_rate, money and month_income, with a progress dialog while it waits. The
 * left button finishes the screen. The logout button calls the server, and on an ok reply it wipes
 * the stored user data and login fields, opens LoginActivity and closes this screen.
 */
package com.quametec.taxis_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.TaxisDriverApplication;
import com.quametec.taxis_driver.bean.AccountBean;
import com.quametec.taxis_driver.bean.CommonBean;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.SharedPrefUtil;
import com.quametec.taxis_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 
 * 我的账户
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "MyAccountActivity";
	private TextView tvTitle;
	private Button btnLeft;
	private Button btnLoginOut;
	private Context context;
	private TextView tvGrabCount;
	private TextView tvCommentCount;
	private TextView tvMoney;
	private TextView tvMonth;

	/**
	 * getMyAccount runs after findView because its callback writes into the views found there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		context = this;
		findView();
		getMyAccount();
		((TaxisDriverApplication) getApplicationContext()).addActivity(this);

	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的账户");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(this);
		btnLoginOut = (Button) findViewById(R.id.btnLoginOut);
		btnLoginOut.setOnClickListener(this);
		tvGrabCount = (TextView) findViewById(R.id.tvGrabCount);
		tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvMonth = (TextView) findViewById(R.id.tvMonth);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnLoginOut:
			getLoginOut();
			break;
		default:
			break;
		}

	}

	/**
	 * 获取司机账户信息
	 */
	private void getMyAccount() {
		// The dialog is hidden in both callbacks, so it closes on success and on failure. A non-ok
		// reply leaves the fields as laid out.
		showDialog();
		new TaxisDriverHelper().getMyAccount(
				SharedPrefUtil.getDriverId(context),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						String result = new String(responseBody);
						Log.i(TAG, "MyAccount:" + result);
						AccountBean accountBean = JSON.parseObject(result,
								AccountBean.class);
						if (accountBean.ok()) {
							tvGrabCount.setText(accountBean.data.server_times);
							tvCommentCount
									.setText(accountBean.data.evaluate_rate);
							// A missing month income shows "￥ 0" in place of the text null; for
							// example, a month_income of 1200.5 shows "￥ 1200.5".
							if (accountBean.data.month_income.month_income != null) {
								tvMonth.setText("￥ "
										+ accountBean.data.month_income.month_income);
							} else {
								tvMonth.setText("￥ 0");
							}
							tvMoney.setText("￥ " + accountBean.data.money);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hidDialog();
					}
				});
	}
	
	/**
	 * 退出登录
	 */
	private void getLoginOut(){
		// No dialog is shown here, and a failed or non-ok logout leaves everything as it was.
		new TaxisDriverHelper().getLogout(SharedPrefUtil.getDriverId(context), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				Log.i(TAG, result);
				CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
				if(commonBean.ok()){
					
					Tools.toast(context, commonBean.msg);
					// The stored user data, phone and password are cleared before LoginActivity
					// opens. finish then removes this screen from the back stack.
					SharedPrefUtil.clearUserBean(context);
					SharedPrefUtil.setTel(context, "");
					SharedPrefUtil.setPwd(context, "");
					Intent intent = new Intent(context,LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}
		});
	}

}
