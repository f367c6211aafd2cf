/*
 * Loads one order by the order_id extra and shows its addresses, the user's mobile number,
 * appointment and end times, distance, total fee and user evaluations. onCreate reads the extra,
 * binds the views and then makes a single request. The success callback fills the fields and the
 * comment list only when the reply is ok, but shows the reply's message as a toast either way.
 * CommentAdapter renders each evaluation with a star rating, time, content and a partly masked
 * phone number.
 */
package com.quametec.taxis_driver.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.bean.CommentOrderBean;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.DateUtil;
import com.quametec.taxis_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
    private Button btnLeft;
    private TextView tvTitle;
    private TextView tvStartAddr, tvEndAddr, tvUserTel, tvAppTime, tvOverTime, tvDis, tvTotalFee, tvContxt;
    private CommentAdapter commentAdapter;
    private ListView lvComment;
    private Context context;
    private String order_id;
    private Button btnPay;
    private RadioButton rbPay, rbXian;
    private RadioGroup rgoup;
    private ImageView ivCode;
    private String startprice, kimprice, minprice, nightprice, totalprice;
    private String TAG = "OrderDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        context = OrderDetailActivity.this;
        // Read before getOrderInfo sends it as the order key; MyOrderActivity supplies it when a
        // status 6 order is tapped.
        order_id = getIntent().getStringExtra("order_id");
        findView();
        getOrderInfo();
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("订单详情");
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setBackgroundResource(R.drawable.ic_left);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
        tvStartAddr = (TextView) findViewById(R.id.tvStartAddr);
        tvEndAddr = (TextView) findViewById(R.id.tvEndAddr);
        tvUserTel = (TextView) findViewById(R.id.tvUserTel);
        tvAppTime = (TextView) findViewById(R.id.tvApptime);
        tvOverTime = (TextView) findViewById(R.id.tvOverTime);
        tvDis = (TextView) findViewById(R.id.tvDis);
        tvTotalFee = (TextView) findViewById(R.id.tvTotalFee);
        lvComment = (ListView) findViewById(R.id.lvComment);
        tvContxt = (TextView) findViewById(R.id.tvContxt);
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


    private void getOrderInfo() {
        showDialog();
        // Both callbacks hide the dialog. The failure path shows no toast and leaves every field
        // at its layout value.
        new TaxisDriverHelper().getOrderInfo(order_id, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hidDialog();
                String result = new String(responseBody);
                Log.i(TAG, "getOrderInfo:" + result);
                CommentOrderBean orderBean = JSON.parseObject(result, CommentOrderBean.class);
                if (orderBean.ok()) {

                    // The adapter wraps evaluateList directly, so the reply's list must not be
                    // null. Its size also picks which of the two fixed heading strings is shown.
                    commentAdapter = new CommentAdapter(context, orderBean.data.evaluateList);
                    lvComment.setAdapter(commentAdapter);
                    if (orderBean.data.evaluateList.size() == 0) {
                        tvContxt.setText("用户尚未评价");
                    } else {
                        tvContxt.setText("评价列表");
                    }

                    tvStartAddr.setText(orderBean.data.start_address);
                    tvEndAddr.setText(orderBean.data.end_address);
                    tvUserTel.setText(orderBean.data.user_mobile);
                    // subscribe_time and end_time are millisecond strings; each must be decimal
                    // for Long.parseLong before DateUtil formats it.
                    String appTime = DateUtil.millToDate(Long.parseLong(orderBean.data.subscribe_time));
                    String over = DateUtil.millToDate(Long.parseLong(orderBean.data.end_time));
                    tvAppTime.setText(appTime);
                    tvOverTime.setText(over);
                    // kim and total_fee are shown exactly as the server sent them, with no unit or
                    // formatting added.
                    tvDis.setText(orderBean.data.kim);
                    tvTotalFee.setText(orderBean.data.total_fee);
                }
                // Sits outside the ok check, so a rejected request still shows the server's msg.
                Tools.toast(context, orderBean.msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hidDialog();
            }
        });
    }


    /**
     * Renders the evaluation list from the reply, building rows on demand and recycling them
     * through ViewHolder tags.
     */
    private class CommentAdapter extends BaseAdapter {
        private Context context;
        private List<CommentOrderBean.data.evaluateList> commentList;


        public CommentAdapter(Context context, List<CommentOrderBean.data.evaluateList> list) {

            this.context = context;
            commentList = list;
        }

        @Override
        public int getCount() {
            return commentList.size();
        }


        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentOrderBean.data.evaluateList commentBean = commentList.get(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
                viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
                viewHolder.tvTel = (TextView) convertView.findViewById(R.id.tvTel);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // An empty star shows no stars, also in a recycled row. setIsIndicator(true) makes
            // the bar display-only.
            if (!TextUtils.isEmpty(commentBean.star)) {
                viewHolder.ratingBar.setRating(Float.valueOf(commentBean.star));
                viewHolder.ratingBar.setFocusable(false);
                viewHolder.ratingBar.setIsIndicator(true);
            } else
                viewHolder.ratingBar.setRating(0);

            // create_time goes through the same millisecond-to-date conversion as the order times.
            viewHolder.tvTime.setText(DateUtil.millToDate(Long.parseLong(commentBean.create_time)));
            viewHolder.tvContent.setText(commentBean.content);

            // Mask the middle digits of an 11-digit mobile number
            String tel = commentBean.user_mobile;
            // Example: 12345678901 has 11 characters, so substring(0,3) gives 123 and
            // substring(7,11) gives 8901, which shows as 123****8901. A number of any other
            // length, such as 10 digits, is shown as it is.
            if (tel.length() == 11) {
                String prefix = tel.substring(0, 3);
                String suffix = tel.substring(7, 11);
                tel = prefix + "****" + suffix;
                viewHolder.tvTel.setText(tel);
            } else
                viewHolder.tvTel.setText(commentBean.user_mobile);

            return convertView;
        }

        /**
         * Cached views for one evaluation row, found once when the row is inflated.
         */
        class ViewHolder {
            private RatingBar ratingBar;
            private TextView tvTime;
            private TextView tvTel;
            private TextView tvContent;
        }
    }
}
