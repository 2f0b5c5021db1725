/*
 * Draws a driving route on a map from the start coordinates saved by the list screen to the end
 * coordinates saved by the detail screen. onCreate reads the four coordinate strings from shared
 * preferences. Only when all are non-empty does it centre the map on the end at zoom 15, add a
 * marker there and start an asynchronous driving search with this activity as listener.
 * onGetDrivingRouteResult draws the first route line with custom start and end icons and zooms to
 * fit it. Back returns to the detail screen, and onDestroy releases the search and the map view.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.baidu.mapapi.overlayutil.DrivingRouteOvelray;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bralalix.suizbao.R;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.MyDialog;
import com.bralalix.suizbao.utils.SharedPreUtils;

public class ServicePointsLoction extends Activity implements OnGetRoutePlanResultListener {
	/**
	 * Taken from mMapView in onCreate; both the marker and the route overlay are drawn on it.
	 */
	private BaiduMap mBaidumap;
	private MapView mMapView;
	boolean useDefaultIcon = false;
	/**
	 * The first route line of the last successful driving search.
	 */
	RouteLine route = null;
	RoutePlanSearch mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	/**
	 * The overlay currently drawn for that route.
	 */
	OverlayManager routeOverlay = null;
	private SharedPreUtils sharedPreUtils;
	
	@ViewInject(R.id.title_back)
	private ImageView title_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before setContentView inflates the layout, because the layout
		// holds the MapView found as bmapView.
		SDKInitializer.initialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_point_location);
		ViewUtils.inject(this);
		mMapView = (MapView)findViewById(R.id.bmapView);
		mBaidumap = mMapView.getMap();
		sharedPreUtils = new SharedPreUtils(this);
		MyDialog.show(this, "正在加载路线....");
		String start_latStr = sharedPreUtils.getShareValueByKey(Constant.SERVICE_POINT_START_LATITUDE, "");
		String start_longStr = sharedPreUtils.getShareValueByKey(Constant.SERVICE_POINT_START_LONGTITUDE, "");
		String end_latStr = sharedPreUtils.getShareValueByKey(Constant.SERVICE_POINT_END_LATITUDE, "");
		String end_longStr = sharedPreUtils.getShareValueByKey(Constant.SERVICE_POINT_END_LONGTITUDE, "");
		// A route is tried only when all four stored values are non-empty; each was written by
		// concatenating a double and is parsed back here.
		if (!TextUtils.isEmpty(start_latStr) && !TextUtils.isEmpty(start_longStr) && !TextUtils.isEmpty(end_latStr) && !TextUtils.isEmpty(end_longStr)) {
			double start_lat = Double.parseDouble(start_latStr);
			double start_long = Double.parseDouble(start_longStr);
			double end_lat = Double.parseDouble(end_latStr);
			double end_long = Double.parseDouble(end_longStr);
			LatLng start = new LatLng(start_lat, start_long);
			LatLng end = new LatLng(end_lat, end_long);
			if (start != null && end != null) {
				// 设置地图状态
				MapStatus mMapStatus = new MapStatus.Builder().target(end).zoom(15).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				mBaidumap.setMapStatus(mMapStatusUpdate);
				// 构建Marker图标
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.point);
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(end).icon(bitmap);
				// 在地图上添加Marker，并显示
				mBaidumap.addOverlay(option);
				// The search is created only on this branch, so mSearch stays null when
				// coordinates are missing, and onDestroy checks for that.
				mSearch = RoutePlanSearch.newInstance();//创建路线图
				//设置监听器
				mSearch.setOnGetRoutePlanResultListener(this);
				//创建起点
				stNode = PlanNode.withLocation(start);
				//创建终点
				enNode = PlanNode.withLocation(end);
				//依靠传过来的起点和终点开始画图
				mSearch.drivingSearch((new DrivingRoutePlanOption())
				.from(stNode)
				.to(enNode));
			}else {
				Toast.makeText(getApplicationContext(), "暂时无法获取路线信息", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(getApplicationContext(), "暂时无法获取位置信息", Toast.LENGTH_SHORT).show();
		}
		// The dialog closes once the search is started; the route itself arrives later in
		// onGetDrivingRouteResult.
		MyDialog.cancel();
	}

	@OnClick(R.id.title_back)
	private void MyClick(View view) {
		// The detail screen loads again from the repair point id still held in shared preferences.
		Intent intent = new Intent(this, ServicePointDetailActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

	}

	/**
	 * Start and end nodes kept from the search started in onCreate.
	 */
	PlanNode stNode;//开始点
	PlanNode enNode;//终点
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}
	
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		
		// A missing result or any error code shows a message and leaves only the end marker on the
		// map.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果",Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// The search may return several route lines; only the first is stored and drawn.
			route = result.getRouteLines().get(0);
			DrivingRouteOvelray overlay = new MyDrivingRouteOverlay(mBaidumap);
			routeOverlay = overlay;
			// The overlay is also registered as the map's marker click listener.
			mBaidumap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			// zoomToSpan replaces the zoom 15 set in onCreate with a view that fits the whole
			// route.
			overlay.zoomToSpan();
		}	
	}
	/**
	 * 定制RouteOverly
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOvelray {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		/**
		 * These overrides swap the overlay's start and end markers for icon_st and icon_en.
		 */
		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the detail screen and is consumed; other keys go on as usual.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent intent = new Intent(this, ServicePointDetailActivity.class);
		startActivity(intent);
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		// mSearch exists only when onCreate started a search, hence the null check.
		if (mSearch != null) {
			mSearch.destroy();
		}
		// The map view is destroyed before super.onDestroy, after the search has been released.
		mMapView.onDestroy();
		super.onDestroy();
	}
}
