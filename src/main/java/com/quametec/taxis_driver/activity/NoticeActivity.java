/*
 * Shows announcements for the driver in a plain list, fetched once when the screen is created,
 * with no paging or refresh. getNoticeList sends the stored driver id, a fixed type value, and the
 * first-page and page-size constants to the helper. A progress dialog shows until either callback
 * hides it. An ok reply's parsed list goes to a new NoticeAdapter, whose rows show each notice's
 * creation time and title.
 */
package com.quametec.taxis_driver.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.taxis_driver.Constants;
import com.quametec.taxis_driver.R;
import com.quametec.taxis_driver.TaxisDriverApplication;
import com.quametec.taxis_driver.bean.NoticeBean;
import com.quametec.taxis_driver.help.TaxisDriverHelper;
import com.quametec.taxis_driver.util.DateUtil;
import com.quametec.taxis_driver.util.SharedPrefUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {
	private Button btnLeft;
	private TextView tvTitle;
	private ListView plistview;
	private NoticeAdapter noticeAdapter;
	private Context context;
	private String TAG = "NoticeActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		context = NoticeActivity.this;
		findView();
		// Runs after findView, so the ListView field is set before the reply arrives and binds an
		// adapter.
		getNoticeList();
		((TaxisDriverApplication)getApplicationContext()).addActivity(this);
	}

	private void findView(){
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("公告");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(this);
		plistview = (ListView) findViewById(R.id.lvNotice);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnLeft:
			finish();
			break;

		default:
			break;
		}
	}



	private void getNoticeList(){
		showDialog();
		// Only one page of Constants.PAGE_SIZE notices starting at Constants.FIRST is requested,
		// and no later page is ever asked for.
		new TaxisDriverHelper().getNoticeList(SharedPrefUtil.getDriverId(context), "2",Constants.FIRST,Constants.PAGE_SIZE, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				hidDialog();
				// Decodes with the platform default charset before fastjson maps the text onto
				// NoticeBean.
				String result =new String(responseBody)  ;
				NoticeBean noticeBean = JSON.parseObject(result, NoticeBean.class);
				// A new adapter wraps the parsed list without copying it. A reply that is not ok
				// binds nothing, and the list stays empty.
				if (noticeBean.ok()) {
					noticeAdapter = new NoticeAdapter(context, noticeBean.data);
					plistview.setAdapter(noticeAdapter);
				}
				// Logs the raw body whether or not the reply was ok.
				Log.i(TAG, result);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				hidDialog();
			}
		});
	}




	/**
	 * getCount and getView index the given list directly, so the list passed in must not be null.
	 */
	private class NoticeAdapter extends BaseAdapter{
		private Context context;
		private List<NoticeBean.data> noticeBeans;

		public NoticeAdapter(Context context, List<NoticeBean.data> dataList) {
			this.context = context;
			this.noticeBeans=dataList;
		}

	
		@Override
		public int getCount() {
			return  noticeBeans.size() ;
		}

	
		@Override
		public Object getItem(int position) {
			return noticeBeans.get(position);
		}

	
		@Override
		public long getItemId(int position) {
			return position;
		}

	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoticeBean.data noticeBean= noticeBeans.get(position);

			ViewHolder viewHolder;
			// A row is inflated and its two text views are cached in a ViewHolder tag only when
			// there is no view to recycle.
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.notice_item, null);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// create_time must be a decimal millisecond string for Long.parseLong; the content
			// view shows the notice's title field.
			viewHolder.tvTime.setText(DateUtil.millToDate(Long.parseLong(noticeBean.create_time)));
			viewHolder.tvContent.setText(noticeBean.title);
			return convertView;
		}
		
		class ViewHolder{
			private TextView tvTime;
			private TextView tvContent;
		}
		
	}
	
}
