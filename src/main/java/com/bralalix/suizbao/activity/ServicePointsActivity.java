/*
 * Lists repair points near the device. On create it starts a location client, and each non-null
 * fix goes through a Handler as a "lat,long" string. That fix is saved as the route start and
 * posted to the near-points URL. The parsed points fill the list; an empty result shows a message
 * and reveals title_right, which opens ServicePointAddLatLng. Tapping a row stores its
 * repairPointId for the detail screen and opens that screen. Back and the title back button return
 * to Main_Activity, and the location client is stopped in onDestroy.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bralalix.suizbao.R;
import com.bralalix.suizbao.adapter.ServicePointAdapter;
import com.bralalix.suizbao.bean.ServicePoint;
import com.bralalix.suizbao.parse.ParseServicePoint;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.MyDialog;
import com.bralalix.suizbao.utils.SharedPreUtils;
import com.bralalix.suizbao.utils.URLS;

import java.util.ArrayList;

/**
 * 维修点页面
 */

public class ServicePointsActivity extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * The annotated views are filled by ViewUtils.inject in onCreate and are null before that
	 * call.
	 */
	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.title_right)
	private TextView title_right;
	@ViewInject(R.id.service_points)
	private LinearLayout service_points;
	private SharedPreUtils sharedPreUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.service_points3);
		ViewUtils.inject(this);
		// Both helpers are created before initData, so they are ready when the first location fix
		// arrives.
		httpUtils = new HttpUtils();
		sharedPreUtils = new SharedPreUtils(this);
		initUI();
		initData();
	}

	private void initUI() {
		// The dialog is closed only in the HTTP callbacks of showServicePoints, so it stays up
		// until a fix has led to a response.
		MyDialog.show(this, "正在加载数据.....");
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		mLocationClient = new LocationClient(getApplicationContext());
		// 声明LocationClient类
		mLocationClient.registerLocationListener(myListener);
		// 注册监听函数
		mLocationClient.start();
	}

	private HttpUtils httpUtils;
	private String longitude, latitude;
	public LocationClient mLocationClient = null;
	/**
	 * Built when the field is set up, so it already exists when initData registers it.
	 */
	public BDLocationListener myListener = new MyLocationListener();

	/* 显示维修站点 */
	private void showServicePoints(double latitude, double longitude) {
		
		// Saved as strings that ServicePointsLoction parses back as the route start.
		sharedPreUtils.setShareByKeyAndValue(
				Constant.SERVICE_POINT_START_LATITUDE, latitude + "");
		sharedPreUtils.setShareByKeyAndValue(
				Constant.SERVICE_POINT_START_LONGTITUDE, longitude + "");
		RequestParams params = new RequestParams();
		// The coordinates travel as query parameters on a POST, written as decimal strings such as
		// "113.65".
		params.addQueryStringParameter("longitude", longitude + "");
		params.addQueryStringParameter("latitude", latitude + "");

		httpUtils.send(HttpRequest.HttpMethod.POST, URLS.URL_NEAR_POINTS, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "error  " + msg,
								Toast.LENGTH_SHORT).show();
						MyDialog.cancel();

					}

					@Override
					public void onSuccess(ResponseInfo<String> resinfo) {
						String result = resinfo.result;
						ParseServicePoint parseServicePoint = new ParseServicePoint(
								result);
						ArrayList<ServicePoint> servicePoints = parseServicePoint
								.parseData();
						// An empty list takes the no-points path; otherwise an adapter over the
						// parsed points fills the list.
						if (servicePoints.size() == 0) {
							Toast.makeText(getApplicationContext(), "附近没有维修站点",
									Toast.LENGTH_SHORT).show();
							MyDialog.cancel();
							// The add button is revealed only when no point is nearby.
							title_right.setVisibility(View.VISIBLE);
							service_points
									.setBackgroundResource(R.drawable.service_bg);
						} else {
							ServicePointAdapter adapter = new ServicePointAdapter(
									ServicePointsActivity.this, servicePoints);
							listView.setAdapter(adapter);
							MyDialog.cancel();
						}
					}
				});
	}

	@OnClick(value = { R.id.service_title_back, R.id.title_right })
	private void myClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.title_right:
			intent = new Intent(this, ServicePointAddLatLng.class);
			startActivity(intent);
			finish();
			break;
		case R.id.service_title_back:
			intent = new Intent(this, Main_Activity.class);
			startActivity(intent);
			finish();

			break;
		}
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are dropped, so they trigger no request.
			if (location != null) {

				// Encoded as "latitude,longitude", for example "34.75,113.65". A double's string
				// form never contains a comma, so the handler's split gives exactly two parts.
				StringBuffer sb = new StringBuffer(256);
				sb.append(location.getLatitude());
				sb.append(",");
				sb.append(location.getLongitude());
				// Passing the fix through the Handler, which was created on the main thread, makes
				// showServicePoints run there.
				Message msg = new Message();
				msg.obj = sb.toString();
				handler.sendMessage(msg);
			}

		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String info = (String) msg.obj;
			String[] infos = info.split(",");
			// infos[0] is the latitude and infos[1] the longitude, matching the order in which the
			// listener appended them.
			showServicePoints(Double.parseDouble(infos[0]),
					Double.parseDouble(infos[1]));
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's tag is cast to ServicePointAdapter.ViewHolder, so every row view must carry
		// such a tag or this cast fails.
		ServicePointAdapter.ViewHolder holder = (ServicePointAdapter.ViewHolder) view.getTag();
		String repairPointId = holder.repairPointId;
		// Written under the key that ServicePointDetailActivity.initData reads to choose which
		// point to fetch.
		sharedPreUtils.setShareByKeyAndValue(Constant.SERVICE_POINT_REPAIRPOINTID,
				repairPointId);
		Intent intent = new Intent(this, ServicePointDetailActivity.class);
		startActivity(intent);
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the main screen and is consumed; other keys go on as usual.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent intent = new Intent(this, Main_Activity.class);
		startActivity(intent);
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		// The location client is stopped before super.onDestroy, so no further fixes reach this
		// finished screen.
		mLocationClient.stop();
		super.onDestroy();
	}

}
