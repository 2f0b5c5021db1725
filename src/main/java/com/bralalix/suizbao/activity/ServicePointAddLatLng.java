/*
 * Map screen for choosing where a new service point is. The Baidu map opens at zoom 16 over the
 * phone's last known location, or over a fixed fallback point when none is found. A long press
 * stores the pressed coordinates and replaces any earlier marker with a single new one. Confirming
 * without a choice only shows a hint; with one, it starts ServicePointAdd with the latitude and
 * longitude as extras and finishes. Back goes to Main_Activity, and onDestroy passes the destroy
 * call on to the MapView.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bralalix.suizbao.R;
import com.bralalix.suizbao.utils.GetPhoneLocation;

public class ServicePointAddLatLng extends Activity {

	@ViewInject(R.id.title_right)
	private TextView title_right;
	@ViewInject(R.id.service_point_add_latlng_title_back)
	private ImageView service_point_add_latlng_title_back;

	/**
	 * Stays null until the first long press; the confirm button tests it to require a choice.
	 */
	private LatLng point_latLng = null;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		// 界面无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_point_add_latlng);
		ViewUtils.inject(this);
		initUI();
	}

	private void initUI() {
		MapView mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 判断是否已经感知到位置坐标
		Location phoneLaLocation = new GetPhoneLocation(this).getPhoneLoction();
		LatLng phone_point;
		// A null location means no position is known yet; the map then centres on a built-in point
		// instead.
		if (phoneLaLocation != null) {
			phone_point = new LatLng(phoneLaLocation.getLatitude(), phoneLaLocation.getLongitude());
		} else {
			// 赋值省会郑州
			phone_point = new LatLng(34.752932, 113.666317);
		}
		// 设置地图中心点
		MapStatus mMapStatus = new MapStatus.Builder().target(phone_point).zoom(16).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// 改变地图
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		/*
		 * 设置监听器
		 */
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng latlng) {
				// A later long press overwrites the earlier choice, so only the last pressed point
				// is sent.
				point_latLng = latlng;
				// clear removes every overlay on the map, which keeps exactly one marker visible.
				mBaiduMap.clear();
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.new_location);
				OverlayOptions options = new MarkerOptions().position(latlng).icon(bitmap);
				mBaiduMap.addOverlay(options);
				Toast.makeText(getApplicationContext(), "您已经选择了维修点位置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@OnClick({ R.id.service_point_add_latlng_title_back, R.id.title_right })
	private void myClick(View view) {
		switch (view.getId()) {
		case R.id.title_right:
			// 检查是否选择了坐标
			if (point_latLng == null) {
				// Nothing is passed on until the user has long-pressed a point.
				Toast.makeText(getApplicationContext(), "请根据提示选择维修点坐标", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, ServicePointAdd.class);
				// These keys must match the getDouble keys in ServicePointAdd, including the
				// spelling "point_longtitude", or the form gets 0.0.
				intent.putExtra("point_latitude", point_latLng.latitude);
				intent.putExtra("point_longtitude", point_latLng.longitude);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.service_point_add_latlng_title_back:
			Intent intent = new Intent(this, Main_Activity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 重写返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is taken over; other keys keep their default handling.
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
		((MapView) findViewById(R.id.bmapView)).onDestroy();
		super.onDestroy();
	}
}
