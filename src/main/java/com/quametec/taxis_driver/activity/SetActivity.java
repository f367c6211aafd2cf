/*
 * Settings screen whose contents depend on the driver type read from shared preferences. Type "1"
 * hides the mode row, the seat row and the save button; type "2" also hides them but relabels the
 * two radio buttons as shuttle and custom car modes; any other type shows the mode row with upward
 * and downward direction labels. The radio group writes special_type or direct, and save sends
 * whichever of the two change requests matches the type, closing the screen once a response
 * arrives. A logout request can clear the stored user and exit the app on an ok response.
 */
package com.quametec.taxis_driver.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.TaxisDriverApplication;
import com.quametec.taxis_driver.bean.CommonBean;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.AndroidUtil;
import com.quametec.taxis_driver.util.SharedPrefUtil;
import com.quametec.taxis_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class SetActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private TextView tvTitle;
	private Button btnLeft;
	private Button btnRight;
	private Context mContext;
	private EditText etPeople;
	private RadioGroup rgroup;
	private RadioButton rb1, rb2;
	/**
	 * The default is replaced in onCreate by the stored driver type before findView reads it.
	 */
	private String type = "1";
	private LinearLayout llSet, llPeople;
	private Button btnSave;
	/**
	 * Both defaults are "1", the values rb1 selects, so saving without changing the selection
	 * sends "1".
	 */
	private String direct = "1";
	String special_type = "1";
	private  TextView tvVersion;
	private  LinearLayout llUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		mContext = this;
		type = SharedPrefUtil.getDriverType(mContext);
		findView();
		((TaxisDriverApplication) getApplicationContext()).addActivity(this);		
	}
	
	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("设置");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.GONE);
		rgroup = (RadioGroup) findViewById(R.id.rgroup);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rgroup.setOnCheckedChangeListener(this);
		llSet = (LinearLayout) findViewById(R.id.llSet);
		llSet.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		llPeople = (LinearLayout) findViewById(R.id.llPeople);
		etPeople = (EditText) findViewById(R.id.etPeople);
		llUpdate=(LinearLayout) findViewById(R.id.llUpdate);
		llUpdate.setOnClickListener(this);
		tvVersion=(TextView) findViewById(R.id.tvVersion);
		String version=AndroidUtil.getAppVersionName(mContext);
		tvVersion.setText("检测更新     当前版本号V"+version);
		// type must be non-null here, since equals is called on it directly.
		if (type.equals("1")) {
			llSet.setVisibility(View.GONE);
			llPeople.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
		} else if (type.equals("2")) {
			llSet.setVisibility(View.GONE);
			llPeople.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
			rb1.setText("接驳车模式");
			rb2.setText("定制车模式");
		} else {
			llSet.setVisibility(View.VISIBLE);
			llPeople.setVisibility(View.GONE);
			rb1.setText("上行");
			rb2.setText("下行");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			getLoginOut();
			break;
		case R.id.btnSave:
			// The trimmed seat count is sent only for type "2"; type "3" ignores it, and type "1"
			// sends nothing.
			String people = etPeople.getText().toString().trim();
			if (type.equals("2")) {
				getchangeShuttleBusType(special_type, people);
			} else if (type.equals("3")) {
				getchangeDirection(direct);
			}
			break;
			
		}
		
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The mapping depends on type: for "2", rb1 gives special_type "1" and rb2 gives "0"; for
		// "3", rb1 gives direct "1" and rb2 gives "2"; for "1" nothing changes.
		switch (checkedId) {
		case R.id.rb1:
			if (type.equals("2")) {
				special_type = "1";
			} else if (type.equals("3")) {
				direct = "1";
			}
			break;
		case R.id.rb2:
			if (type.equals("2")) {
				special_type = "0";
			} else if (type.equals("3")) {
				direct = "2";
			}
			break;
			
		}
	}
	
	private void getLoginOut() {

		new TaxisDriverHelper().getLogout(
				SharedPrefUtil.getDriverId(mContext),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						CommonBean commonBean = JSON.parseObject(result,
								CommonBean.class);
						// Only an ok response clears the stored user and exits; the server message
						// is toasted either way.
						if (commonBean.ok()) {
							SharedPrefUtil.clearUserBean(mContext);
							AndroidUtil.exitApp(SetActivity.this);
						}
						Tools.toast(mContext, commonBean.msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}
	private void getchangeDirection(String direct) {

		new TaxisDriverHelper().getChangeDirection(
				SharedPrefUtil.getDriverId(mContext),direct,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						CommonBean commonBean = JSON.parseObject(result,
								CommonBean.class);
						// The screen closes on any successful HTTP response, even when the server
						// reports the change as not ok; the toast carries the server message.
						Tools.toast(mContext, commonBean.msg);
						SetActivity.this.finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure a network error toast is shown and the screen stays open, so
						// the driver can save again.
						Tools.toast(mContext, "网络连接失败");
					}
				});
	}
	
	//专车接送驳模式
	private void getchangeShuttleBusType(String special_type,
			String has_seat) {
		// Only this request shows the progress dialog, and both callbacks hide it.
		showDialog();
		new TaxisDriverHelper().getChangeShuttleBusType(
				SharedPrefUtil.getDriverId(mContext), special_type, has_seat,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						hidDialog();
						String result = new String(responseBody);
						Log.i("tag", "getchangeShuttleBusType" + result);
						CommonBean commonBean = JSON.parseObject(result,
								CommonBean.class);

						Tools.toast(mContext, commonBean.msg);
						// As with the direction change, the screen closes regardless of whether
						// the server accepted the new mode.
						SetActivity.this.finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						// A failure hides the dialog without a message and keeps the screen open.
						hidDialog();
					}
				});
	}
}
