/*
 * Shows the pay layout under the meter title and binds the back button to onClick, whose btnLeft
 * case takes no action.
 */
package com.quametec.taxis_driver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quametec.taxis_driver.R;

public class ChargeDetailActivity extends Activity implements View.OnClickListener {

	// UI
	private Button btnLeft;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findView needs tvTitle and btnLeft in this layout; a missing id gives null, and the
		// first call on it throws.
		setContentView(R.layout.pay);
		findView();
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			break;

		default:
			break;
		}
	}
}
