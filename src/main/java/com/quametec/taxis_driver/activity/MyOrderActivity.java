/*
 * Shows the driver's orders in a pull-to-refresh list, loaded page by page from the server, and
 * opens a follow-up screen chosen by each order's status. A pull down or a pull up first cancels
 * any request still running for this activity, then asks the helper for the page that
 * mPageRecorder says comes next. A pull down also resets the recorder first, so the list starts
 * over. Replies are parsed with fastjson, and bindData clears the adapter only on the first page
 * before appending, so later pages extend the list. One second after creation the list triggers
 * its own pull down, so the first page loads without user action.
 */
package com.quametec.taxis_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.quametec.taxis_driver.help.PageRecorder;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.DateUtil;
import com.quametec.taxis_driver.util.SharedPrefUtil;
import com.quametec.taxis_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private Button btnLeft;
    private TextView tvTitle;
    private PullToRefreshListView plistview;
    private MyOrderAdapter myOrderAdapter;
    private Context context;
    private ListView mListView;

    private String TAG = "MyOrderActivity";
    /**
     * Holds the paging position: a pull down resets it, bindData advances it by the rows received,
     * and nextFrom supplies the start value for each request.
     */
    PageRecorder mPageRecorder = new PageRecorder();
    /**
     * Order type sent with every list request; nothing here changes it, so all pages use this
     * value.
     */
    String type = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint);
        context = MyOrderActivity.this;
        findView();
        initData();
        // Runs after initData so the adapter is already attached when the automatic refresh
        // returns rows.
        pullDownAuto();
        ((TaxisDriverApplication) getApplicationContext()).addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我的订单");
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setBackgroundResource(R.drawable.ic_left);
        btnLeft.setOnClickListener(this);
        plistview = (PullToRefreshListView) findViewById(R.id.plistview);
        mListView = plistview.getRefreshableView();
        plistview.setOnItemClickListener(this);
        plistview.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;

            default:
                break;
        }
    }

    private void initData() {

        myOrderAdapter = new MyOrderAdapter(MyOrderActivity.this);
        mListView.setAdapter(myOrderAdapter);
    }

    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        onPullDown();
    }

    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        onPullUp();
    }

    /**
     * The Handler is created on the main thread in onCreate, so the pull down runs there one
     * second later. Any exception from Tools.doPullDown is printed and swallowed, and the list
     * then stays empty until the user pulls.
     */
    private void pullDownAuto() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Tools.doPullDown(plistview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

    }


    /**
     * reset must come before nextFrom, so the request asks for the first page and bindData later
     * sees isFirstPage and clears the old rows.
     */
    private void onPullDown() {
        cancelOldRequest();
        mPageRecorder.reset();
        getMyorderList(type,mPageRecorder.nextFrom());

    }

    /**
     * Keeps the recorder's position, so the request continues after the rows already bound.
     */
    private void onPullUp() {
        cancelOldRequest();
        getMyorderList(type,mPageRecorder.nextFrom());

    }

    /**
     * Asks the shared client to cancel the requests tied to this activity as context, interrupting
     * any in flight, so a stale page does not land after a new pull.
     */
    private void cancelOldRequest() {
        TaxisDriverHelper.client.cancelRequests(this, true);
    }

    /**
     * Called from both callbacks to stop the refresh animation; the null check covers a reply that
     * arrives when the view was never found.
     */
    private void dismissRefreshImg() {
        if (plistview != null) {
            plistview.onRefreshComplete();
        }
    }

    /**
     * isFirstPage is checked before inc moves the recorder, so only a fresh first page clears the
     * list. inc gets the actual row count, so a page of 10 rows moves the recorder by 10 and the
     * next pull up asks from there.
     */
    private void bindData(List<MyOrderBean.data> data) {
        if (mPageRecorder.isFirstPage()) {
            myOrderAdapter.clear();
        }
        mPageRecorder.inc(data.size());
        myOrderAdapter.add(data);
        myOrderAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the progress dialog, then requests one page for the driver id stored in shared
     * preferences. Both callbacks hide the dialog and stop the refresh animation, so neither
     * outcome leaves a spinner running.
     */
    private void getMyorderList(String type,Integer first){
            showDialog();
        new TaxisDriverHelper().getMyOrderList(SharedPrefUtil.getDriverId(context), type, first, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hidDialog();
                dismissRefreshImg();
                // Decodes the body with the platform default charset before fastjson maps it onto
                // MyOrderBean.
                String result = new String(responseBody);
                Log.i(TAG, "myorderlist:" + result);
                MyOrderBean myOrderBean = JSON.parseObject(result, MyOrderBean.class);
                // A reply that is not ok leaves the rows and the recorder unchanged, so the next
                // pull up asks for the same page again.
                if (myOrderBean.ok())
                    bindData(myOrderBean.data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hidDialog();
                dismissRefreshImg();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped item through the list view, so the position and the row come from the
        // same adapter the list is showing.
        MyOrderBean.data order =  (MyOrderBean.data) parent.getItemAtPosition(position);
        String orderStatus = order.order_status;
        // Status 2 opens the pickup screen, 3 the charge screen with charge true, and 4 and 5 the
        // charge screen with charge false plus car_model. Statuses 2 to 4 also finish this list,
        // while 5 and 6 leave it on the back stack. Status 1, 99 and any other code do nothing.
        if (orderStatus.equals("1")) {
        } else if (orderStatus.equals("2")) {
            Intent intent = new Intent(context, PickActivity.class);
            intent.putExtra("order_id", order.order_id);
            this.startActivity(intent);
            finish();

        } else if (orderStatus.equals("3")) {
            Intent intent = new Intent(context, ChargeActivity.class);
            intent.putExtra("charge", true);
            intent.putExtra("order_id", order.order_id);
            this.startActivity(intent);
            finish();

        } else if (orderStatus.equals("4")) {
            Intent intent = new Intent(context, ChargeActivity.class);
            intent.putExtra("charge", false);
            intent.putExtra("car_model", order.car_model);
            intent.putExtra("order_id", order.order_id);
            this.startActivity(intent);
            finish();

        } else if (orderStatus.equals("5")) {

            Intent intent = new Intent(context, ChargeActivity.class);
            intent.putExtra("order_id", order.order_id);
            intent.putExtra("charge", false);
            intent.putExtra("car_model", order.car_model);
            this.startActivity(intent);

        } else if (orderStatus.equals("6")) {
            // Passes order_id, which OrderDetailActivity reads in onCreate to load that order.
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("order_id", order.order_id);
            intent.putExtra("car_model", order.car_model);
            this.startActivity(intent);

        } else if (orderStatus.equals("99")) {

        }
    }

    /**
     * Keeps every loaded row in its own list, which clear and add change in place. add also
     * notifies the view, so appended pages show at once.
     */
    private class MyOrderAdapter extends BaseAdapter {
        private Context context;
        private List<MyOrderBean.data> dataList;

        public MyOrderAdapter(Context context) {
            this.context = context;
            dataList = new ArrayList<MyOrderBean.data>();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        public void clear() {
            dataList.clear();
        }

        public void add(List<MyOrderBean.data> more) {
            dataList.addAll(more);
            myOrderAdapter.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a ViewHolder stored as the view's tag, so findViewById
            // runs only when a new row is inflated.
            MyOrderBean.data orderbean = dataList.get(position);


            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.my_order_item1, null);
                viewHolder.tvOrderTime = (TextView) convertView.findViewById(R.id.tvOrderTime);
                viewHolder.tvOrderstatus = (TextView) convertView.findViewById(R.id.tvOrderStatus);
                viewHolder.tvStartAddr = (TextView) convertView.findViewById(R.id.tvStartAddr);
                viewHolder.tvEndAddr = (TextView) convertView.findViewById(R.id.tvEndAddr);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // subscribe_time must hold a decimal millisecond count for Long.parseLong before
            // DateUtil formats it.
            String time = DateUtil.millToDate(Long.parseLong(orderbean.subscribe_time));
            viewHolder.tvOrderTime.setText(time);
            viewHolder.tvStartAddr.setText(orderbean.start_address);
            viewHolder.tvEndAddr.setText(orderbean.end_address);

            // Maps status codes 1 to 6 and 99 to fixed label text; any other code sets no label.
            String orderStatus = orderbean.order_status;
            if (orderStatus.equals("1")) {
                viewHolder.tvOrderstatus.setText("待接单");
            } else if (orderStatus.equals("2")) {
                viewHolder.tvOrderstatus.setText("已接单");
            } else if (orderStatus.equals("3")) {
                viewHolder.tvOrderstatus.setText("已到达");
            } else if (orderStatus.equals("4")) {
                viewHolder.tvOrderstatus.setText("执行中");
            } else if (orderStatus.equals("5")) {
                viewHolder.tvOrderstatus.setText("待支付");
            } else if (orderStatus.equals("6")) {
                viewHolder.tvOrderstatus.setText("已完成");
            } else if (orderStatus.equals("99")) {
                viewHolder.tvOrderstatus.setText("已取消");
            }
            return convertView;
        }

        /**
         * Caches the four row views found once per inflated row.
         */
        class ViewHolder {
            private TextView tvOrderTime;
            private TextView tvStartAddr;
            private TextView tvEndAddr;
            private TextView tvOrderstatus;
        }
    }
}
