/*
 * Loads the open appointment orders into a pull-to-refresh list and opens the grab screen for the
 * one tapped. Each load shows the BaseActivity progress dialog and asks
 * TaxisDriverHelper.getAppointSubscribeRoom. The JSON reply is parsed into a MyOrderBean, and when
 * it reports ok() its data replaces the adapter's list outright. So a refresh shows only the
 * orders still open. Either reply, success or failure, hides the dialog and ends the refresh
 * spinner.
 */
package com.quametec.taxis_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.TaxisDriverApplication;
import com.quametec.taxis_driver.bean.MyOrderBean;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.DateUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The open appointment orders. It loads them on opening and on pull-down; a tap opens
 * GrabActivity for that order.
 */
public class AppointActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private Button btnLeft;
    private TextView tvTitle;
    private PullToRefreshListView plistview;
    private AppointAdapter appointAdapter;
    /**
     * The activity itself, used for the adapter's inflater and the intents it starts.
     */
    private Context context;
    /**
     * The ListView inside plistview; the adapter goes on this inner list, not on the wrapper.
     */
    private ListView mListView;

    private String TAG = "AppointActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint);
        context = AppointActivity.this;
        // findView must come first, because mListView is only set there.
        findView();
        // The adapter must exist before getAppointList, since the reply writes into
        // appointAdapter.dataList.
        appointAdapter = new AppointAdapter(context);
        mListView.setAdapter(appointAdapter);
        // Registered with the application, so that exiting the app can finish this screen.
        getAppointList();
        ((TaxisDriverApplication) getApplicationContext()).addActivity(this);
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("预约订单");
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setBackgroundResource(R.drawable.ic_left);
        btnLeft.setOnClickListener(this);
        plistview = (PullToRefreshListView) findViewById(R.id.plistview);
        // getRefreshableView returns the list the wrapper scrolls, which is where rows and the
        // adapter live.
        mListView = plistview.getRefreshableView();
        plistview.setOnItemClickListener(this);
        plistview.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            finish();
        }
    }

    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getAppointList();
    }

    /** The open orders come as one list, so there is no next page to append. */
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Ends the pull-up at once; without this the list would stay in its refreshing state.
        plistview.onRefreshComplete();
    }

    private void getAppointList() {
        // Both callbacks below hide this dialog and call onRefreshComplete, so neither a failed
        // nor a successful request leaves the spinner up.
        showDialog();
        new TaxisDriverHelper().getAppointSubscribeRoom(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hidDialog();
                plistview.onRefreshComplete();
                // Decoded with the platform's default charset.
                String result = new String(responseBody);
                Log.i(TAG, "subscribeRoom:" + result);
                MyOrderBean myOrderBean = JSON.parseObject(result, MyOrderBean.class);
                // When ok() is false the old list stays on screen unchanged.
                if (myOrderBean.ok()) {
                    // Replaced, not appended: an order taken since the last load drops out of the
                    // list.
                    appointAdapter.dataList = myOrderBean.data;
                    appointAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hidDialog();
                plistview.onRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the pull-to-refresh header, so the item is taken from the parent.
        MyOrderBean.data order = (MyOrderBean.data) parent.getItemAtPosition(position);
        // GrabActivity reads the order from the order_id and order_type extras, the same keys
        // PushReceiver sends.
        Intent intent = new Intent(context, GrabActivity.class);
        intent.putExtra("order_id", order.order_id);
        intent.putExtra("order_type", order.order_type);
        startActivity(intent);
    }

    private class AppointAdapter extends BaseAdapter {
        private Context context;
        /**
         * Starts empty, so getCount is 0 until the first reply arrives.
         */
        private List<MyOrderBean.data> dataList = new ArrayList<MyOrderBean.data>();

        public AppointAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is just its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyOrderBean.data orderbean = dataList.get(position);
            // A recycled row is reused, but every text view is set again below, so no old order's
            // text remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_order_item1, null);
            }
            ((TextView) convertView.findViewById(R.id.tvOrderTime))
                    .setText(DateUtil.millToDate(Long.parseLong(orderbean.subscribe_time)));
            ((TextView) convertView.findViewById(R.id.tvStartAddr)).setText(orderbean.start_address);
            ((TextView) convertView.findViewById(R.id.tvEndAddr)).setText(orderbean.end_address);
            ((TextView) convertView.findViewById(R.id.tvOrderStatus)).setText("待接单");
            return convertView;
        }
    }
}
