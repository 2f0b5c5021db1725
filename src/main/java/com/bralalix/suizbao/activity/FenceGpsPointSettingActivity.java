/*
 * Lets the user define a geofence on a Baidu map, either a circle (centre plus radius) or a
 * rectangle (two opposite corners), chosen by a fence type read from a preferences file whose name
 * arrives in the launching intent. On start it restores and draws any saved fence and, once the
 * map has loaded, zooms so the fence fits the screen. If nothing is saved, it fetches the device's
 * newest location on a worker thread and posts it to the handler, which centres the map there.
 * Long presses define a new fence: a rectangle takes two presses tracked by mark, and a circle
 * opens a popup asking for the radius. DrawCircle and DrawPolygon both clear the map, add the
 * overlay and write the fence string back to the same preferences file, so what is shown and what
 * is stored stay in step.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLongClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bralalix.suizbao.R;
import com.bralalix.suizbao.net.DataInteraction;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.DataParse;
import com.bralalix.suizbao.utils.MapZoom;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * Title           : 用于设置圆形和方形栏围栏的Gps及大小设置
 */
public class FenceGpsPointSettingActivity extends Activity implements OnClickListener {
	// 定位相关
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Compared directly with DistanceUtil distances in metres when fitting the zoom; restored from
	 * the third comma-separated field of FENCE_GPS_POINT.
	 */
	private int circle_radius;
	private double centerLatLng_circle_latitude;// 圆形的中心点纬度
	private double centerLatlng_circle_longtitude;// 圆形的中心点经度
	
	// 比较上次的值判断点击顺序
	private int mark = 0;

	// 设置矩形
	private double left_top_latlng_latitude;// 矩形左上角顶点纬度
	/**
	 * These four hold whichever corner was pressed first and second, not necessarily the top-left
	 * and bottom-right; nothing reorders them.
	 */
	private double left_top_latlng_longtitude;// 矩形左上角顶点经度
	private double right_bottom_latlng_latitude;// 矩形右下角顶点纬度
	private double right_bottom_latlng_longtitude;// 矩形右下角顶点经度
	/**
	 * Midpoint of the two stored corners, used only to centre the map when a saved rectangle is
	 * restored.
	 */
	private LatLng center_square_latlng;// 矩形中心点

	/**
	 * "1" selects the rectangle path; any other value, including the default "0", selects the
	 * circle path.
	 */
	private String fence_type;// 判断圆形围栏还是方形围栏
	/**
	 * Opened under the fence_setting name, so each fence setting keeps its own type and
	 * coordinates in a separate file.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Falls back to "0" when no device id is stored; sent with the newest-location request.
	 */
	private String ciDevid;

	// 表示设置后的值
	private String fence_circle_value;
	private String fence_setting;



	/**
	 * Set on restore or on the second long press, and read later by the onMapLoaded callback to
	 * fit the rectangle.
	 */
	private LatLng left_top_latLng;
	private LatLng right_bottom_latlng;
	/**
	 * These three are created anew on each getNewestLocation call and used only from its worker
	 * thread.
	 */
	private HttpClient httpClient;
	private DataInteraction dataInteraction;
	private DataParse dataParse;
	/**
	 * Set only when a saved circle is restored; onMapLoaded reads it to fit the zoom.
	 */
	private LatLng centerLatLng_circle;
	/**
	 * Re-inflated on each showPopWindow call; the confirm listener reads the radius EditText from
	 * whichever view is current.
	 */
	private View vPopWindow;// 引入自定义弹窗
	private PopupWindow popupWindow;// 引入自定义弹窗

	/**
	 * onClick uses jia to zoom in one level and jian to zoom out one level.
	 */
	private ImageView back, jia, jian;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the map. It expects the list built by getNewestLocation, with latitude at index 0 and
	 * longitude at index 1, both as strings.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ArrayList<String> data = (ArrayList<String>) msg.obj;
			// An empty list means no location was parsed, so the map keeps its default view.
			if (data.size() != 0) {
				Double newest_latitude = Double.parseDouble(data.get(0));
				Double newest_longitude = Double.parseDouble(data.get(1));

				LatLng newest_point = new LatLng(newest_latitude,
						newest_longitude);
				MapStatus mMapStatus = new MapStatus.Builder()
						.target(newest_point).zoom(18.0f).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				mBaiduMap.setMapStatus(mMapStatusUpdate);
			}
		};
	};

	/**
	 * Runs in order: SDK init, layout, preferences, restore or locate, then view setup. The
	 * fit-to-fence zoom is deferred to onMapLoaded, where the projection reflects the laid-out
	 * map.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());

		// 去掉窗口标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置主界面
		setContentView(R.layout.fence_gps_point_setting);

		// <-------------------------------------从上一个界面获取数据集合---------------------------------->
		fence_setting = getIntent().getExtras().getString(Constant.FENCE_SETTING);
		// getExtras() must be non-null here; the launching screen has to pass FENCE_SETTING.
		sharedPreferences = getSharedPreferences(fence_setting, MODE_PRIVATE);

		// 获取设备ID
		SharedPreferences sharedPreferences_user = getSharedPreferences(Constant.USER_INFO, MODE_PRIVATE);
		ciDevid = sharedPreferences_user.getString(Constant.DEVICE_ID, "0");
		// <------------------------------------初始化控件--------------------------------->
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// <-----------------------------------获得上次保存的值---------------------------------->
		// 获取fence_type，判断是圆形还是方形
		fence_type = sharedPreferences.getString(Constant.FENCE_TYPE_VALUE, "0");

		if ("1".equals(fence_type)) {
			// 获取保存的围栏的值
			fence_circle_value = sharedPreferences.getString(
					Constant.FENCE_GPS_POINT_SQUARE, "0");
			// "0" is the default for a missing key. Either it or the unset marker means no
			// rectangle is saved, so the map centres on the device's latest position instead.
			if ("0".equals(fence_circle_value) || "未设置".equals(fence_circle_value)) {
				getNewestLocation();
			} else {
				// Format is lat1,long1,lat2,long2, as DrawPolygon writes it. For example,
				// "30.0,120.0,30.2,120.4" gives the centre (30.1, 120.2).
				String[] square_datas = fence_circle_value.split(",");
				left_top_latlng_latitude = Double.parseDouble(square_datas[0]);
				left_top_latlng_longtitude = Double
						.parseDouble(square_datas[1]);
				right_bottom_latlng_latitude = Double
						.parseDouble(square_datas[2]);
				right_bottom_latlng_longtitude = Double
						.parseDouble(square_datas[3]);

				left_top_latLng = new LatLng(left_top_latlng_latitude,
						left_top_latlng_longtitude);
				right_bottom_latlng = new LatLng(right_bottom_latlng_latitude,
						right_bottom_latlng_longtitude);

				double lat_center = (left_top_latlng_latitude + right_bottom_latlng_latitude) / 2;
				double longt_center = (left_top_latlng_longtitude + right_bottom_latlng_longtitude) / 2;
				center_square_latlng = new LatLng(lat_center, longt_center);
				// Centres at zoom 18 first; onMapLoaded later replaces that zoom with one sized to
				// the fence.
				setMapCenterPoint(center_square_latlng);

				// DrawPolygon also writes this same string back to the preferences file.
				DrawPolygon(left_top_latlng_latitude,
						left_top_latlng_longtitude,
						right_bottom_latlng_latitude,
						right_bottom_latlng_longtitude);
			}
		} else {
			// Format is lat,long,radius, as DrawCircle writes it; the radius must parse as an int.
			String fence_gps_circle_value = sharedPreferences.getString(
					Constant.FENCE_GPS_POINT, "0");
			if ("0".equals(fence_gps_circle_value)
					|| "未设置".equals(fence_gps_circle_value)) {
				getNewestLocation();
			} else {
				// 获取之前的值
				String[] circle_datas = fence_gps_circle_value.split(",");
				centerLatLng_circle_latitude = Double
						.parseDouble(circle_datas[0]);
				centerLatlng_circle_longtitude = Double
						.parseDouble(circle_datas[1]);
				circle_radius = Integer.parseInt(circle_datas[2]);

				centerLatLng_circle = new LatLng(
						centerLatLng_circle_latitude,
						centerLatlng_circle_longtitude);
				// 设置地图中心点
				setMapCenterPoint(centerLatLng_circle);
				DrawCircle(centerLatLng_circle_latitude,
						centerLatlng_circle_longtitude, circle_radius);
			}
		}
		// <--------------------------------------初始化百度地图的参数------------------------------->
		// 隐藏LOGO
		mMapView.removeViewAt(1);
		// 隐藏缩放控件
		hiddenZoomController();
		// 初始化组件
		initView();
		// 长按地图绘制围栏范围
		LongClickToDraw();

		// <---------------------------------------地图加载完成后，调整地图位置---------------------------------->

		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			// Re-reads preferences rather than checking the fields, because the LatLng fields are
			// only filled when a saved fence exists.
			@Override
			public void onMapLoaded() {
				if ("1".equals(fence_type)) {
					String fence_square_value = sharedPreferences.getString(
							Constant.FENCE_GPS_POINT_SQUARE, "0");
					if (!("0".equals(fence_square_value) || "未设置"
							.equals(fence_square_value))) {
						// 调整地图位置
						fenceSizeAdapterPhoneForSquare(left_top_latLng,
								right_bottom_latlng);
					}
				} else {
					String fence_circle_value = sharedPreferences.getString(
							Constant.FENCE_GPS_POINT, "0");
					if (!("0".equals(fence_circle_value) || "未设置"
							.equals(fence_circle_value))) {
						// 调整地图位置
						fenceSizeAdapterPhoneForCircle(centerLatLng_circle,
								circle_radius);
					}
				}
			}
		});

	}

	/**
	 * 
	 * initView 初始化控件
	 * 
	 *
	 */
	private void initView() {
		// <-------------------------按钮设置------------------------->
		back = (ImageView) findViewById(R.id.back);
		jia = (ImageView) findViewById(R.id.jia);
		jian = (ImageView) findViewById(R.id.jian);

		back.setOnClickListener(this);
		jia.setOnClickListener(this);
		jian.setOnClickListener(this);
	}

	/**
	 * 
	 * LongClickToDraw 长按地图绘制范围
	 * 
	 *
	 */
	private void LongClickToDraw() {
		// Long presses are the only way to define a new fence on this screen.
		mBaiduMap.setOnMapLongClickListener(new OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng latLng) {

				final double latitude = latLng.latitude;
				final double longitude = latLng.longitude;

				// A rectangle takes two long presses: mark 0 waits for the first corner and mark 1
				// for the opposite one. Any two opposite corners work, because DrawPolygon builds
				// all four vertices from both latitudes and both longitudes. Each opening of this
				// screen starts at mark 0.
				if ("1".equals(fence_type)) {
					if (mark == 0) {
						Toast.makeText(getApplicationContext(), "请设置第二个点",
								Toast.LENGTH_SHORT).show();
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.baojing_icon);
						OverlayOptions options = new MarkerOptions()
								.position(latLng).icon(bitmap);// 地图上显示图标，标识选定的点
						// The corner marker is added without clearing the map, so it stays visible
						// until the second press.
						mBaiduMap.addOverlay(options);// 将标识展示在地图上

						// 记录坐标
						left_top_latlng_latitude = latitude;
						left_top_latlng_longtitude = longitude;
						mark = 1;
					} else if (mark == 1) {
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.baojing_icon);
						OverlayOptions options = new MarkerOptions()
								.position(latLng).icon(bitmap);// 地图上显示图标，标识选定的点
						mBaiduMap.addOverlay(options);// 将标识展示在地图上

						// 记录坐标
						right_bottom_latlng_latitude = latitude;
						right_bottom_latlng_longtitude = longitude;
						// DrawPolygon calls clear(), which removes both corner markers and any
						// earlier fence before drawing the new rectangle.
						DrawPolygon(left_top_latlng_latitude,
								left_top_latlng_longtitude,
								right_bottom_latlng_latitude,
								right_bottom_latlng_longtitude);

						left_top_latLng = new LatLng(
								left_top_latlng_latitude,
								left_top_latlng_longtitude);
						right_bottom_latlng = new LatLng(
								right_bottom_latlng_latitude,
								right_bottom_latlng_longtitude);
						// Refits the zoom around the new rectangle, measured from the map's
						// current zoom.
						fenceSizeAdapterPhoneForSquare(left_top_latLng,
								right_bottom_latlng);

						// Resetting lets the next long press start a fresh rectangle.
						mark = 0;

					}
				} else {
					// <---------------------弹出PopupWindow-------------------->
					showPopWindow(latitude, longitude);
				}
			}
		});

	}

	/**
	 * 
	 * getNewestLocation 获取最新的位置数据，为下面的设置范围初始定位做准备
	 * 
	 *
	 */
	private void getNewestLocation() {
		// A fresh client is made per request, and its connection manager is shut down on the
		// worker thread once the response is read.
		httpClient = new DefaultHttpClient();
		dataInteraction = new DataInteraction();
		dataParse = new DataParse();

		// The network call runs off the main thread; the parsed result is posted to the handler,
		// which updates the map on the main thread.
		new Thread() {
			public void run() {
				String newestLocationInfos = dataInteraction
						.getNewestLocationInfos(httpClient, ciDevid, "bd");
				httpClient.getConnectionManager().shutdown();
				ArrayList<String> data = dataParse
						.getNewestLocationInfos(newestLocationInfos);
				Message msg = new Message();
				// The what code is set, but handleMessage never reads it.
				msg.what = 101;
				msg.obj = data;
				handler.sendMessage(msg);
			};
		}.start();

	}


	/**
	 * 
	 * setMapCenterPoint 设置中心点
	 * 
	 * @param center_laLatLng
	 *
	 */
	private void setMapCenterPoint(LatLng center_laLatLng) {
		// Zoom 18 matches the level the handler uses when centring on the device location.
		MapStatus mMapStatus = new MapStatus.Builder().target(center_laLatLng)
				.zoom(18.0f).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * 
	 * showPopWindow PopupWindow弹窗
	 * 
	 * @param latitude
	 * @param longitude
	 *
	 */
	private void showPopWindow(final double latitude, final double longitude) {

		// Each long press inflates a new popup, and the popupWindow field is replaced by the
		// newest one.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		vPopWindow = inflater.inflate(R.layout.popwindous, null, false);
		TextView fence_location_cancle = (TextView) vPopWindow
				.findViewById(R.id.fence_location_cancle);
		TextView fence_location_confirm = (TextView) vPopWindow
				.findViewById(R.id.fence_location_confirm);

		fence_location_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		fence_location_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText radius_value_ET = (EditText) vPopWindow
						.findViewById(R.id.radius_value);
				String et_value = radius_value_ET.getText().toString();

				// Rejects empty input and the unit hint text, showing a toast and leaving the
				// popup open for another try.
				if ("".equals(et_value) || et_value == null
						|| "单位:米".equals(et_value)) {
					Toast.makeText(getApplicationContext(), "请输入围栏半径",
							Toast.LENGTH_SHORT).show();
				} else {

					int radius_value = Integer.parseInt(radius_value_ET
							.getText().toString());

					// DrawCircle, called below, writes FENCE_GPS_POINT again in the same
					// lat,long,radius form.
					Editor editor = sharedPreferences.edit();
					editor.putString(Constant.FENCE_GPS_POINT,
							latitude + "," + longitude + "," + radius_value);
					editor.commit();
					// The popup closes before the circle is drawn and the zoom is refitted.
					popupWindow.dismiss();

					// 绘制围栏
					DrawCircle(latitude, longitude, radius_value);

					LatLng claLatLng = new LatLng(latitude, longitude);

					// 调整地图位置
					fenceSizeAdapterPhoneForCircle(claLatLng, radius_value);

				}

			}
		});

		// Focusable is true so the radius EditText can take keyboard input.
		popupWindow = new PopupWindow(vPopWindow, LayoutParams.WRAP_CONTENT, // 指定宽度
				LayoutParams.WRAP_CONTENT, // 指定高度
				true); // 设置是否可以获得焦点

		// 显示PopupWindow
		popupWindow.showAtLocation(vPopWindow, Gravity.CENTER, 0, 0);

	}

	/**
	 * 
	 * fenceSizeAdapterPhoneForCircle 根据屏幕分辨率调整圆形范围
	 * 
	 * @param centerLatLng
	 * @param radius
	 *
	 */
	public void fenceSizeAdapterPhoneForCircle(LatLng centerLatLng, int radius) {
		// 获取手机的屏幕宽度和高度
		DisplayMetrics dm = new DisplayMetrics();
		// Fits a circle by comparing its radius with a screen-based reference distance. It then
		// moves the zoom up or down from the current level by MapZoom.getZoomValue, always passing
		// the larger distance first.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;

		// 获得地图转化
		Projection projection = mBaiduMap.getProjection();

		// 获得手机左侧中心点经纬度坐标*
		Point point = new Point();
		// This point is 30 px in from the left edge at mid-height. Its distance to the screen
		// centre, under the current projection, is the reference the radius is compared against.
		point.x = 30;
		point.y = heightPixels / 2;
		// The point 30 px in from the left at mid-height is projected; its distance to the current
		// map target is roughly half the visible width in metres.
		LatLng left_LatLng_phone = projection.fromScreenLocation(point);

		double left_distance = DistanceUtil.getDistance(mBaiduMap.getMapStatus().target,
				left_LatLng_phone);

		// The new zoom is relative to the present one. In onCreate the map was first set to zoom
		// 18, so the result builds on that level.
		float zoom_current_value = mBaiduMap.getMapStatus().zoom;
		float zoom_value;
		// Example: a radius of 500 against a reference of 250 zooms out by getZoomValue(500, 250);
		// a radius of 100 against 250 zooms in by getZoomValue(250, 100).
		if (radius > left_distance) {
			// 需要缩小
			zoom_value = (float) MapZoom.getZoomValue(radius,
					left_distance);
			zoom_current_value -= zoom_value;

		} else {
			// 需要放大
			zoom_value = (float) MapZoom.getZoomValue(left_distance,
					radius);
			zoom_current_value += zoom_value;
		}

		// The target moves to the fence centre in the same update as the zoom change.
		MapStatus mMapStatus = new MapStatus.Builder().target(centerLatLng)
				.zoom(zoom_current_value).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

	}

	/**
	 * 
	 * fenceSizeAdapterPhoneForSquare 根据屏幕分辨率调整矩形范围
	 * 
	 * @param left_top_latlng
	 * @param right_bottom_latlng
	 *
	 */
	public void fenceSizeAdapterPhoneForSquare(LatLng left_top_latlng,
			LatLng right_bottom_latlng) {

		// 矩形中心点
		double center_new_latitude = (left_top_latlng.latitude + right_bottom_latlng.latitude) / 2;
		// The rectangle's centre is the plain average of its corner coordinates, and it becomes
		// the new map target.
		double center_new_longitude = (left_top_latlng.longitude + right_bottom_latlng.longitude) / 2;

		LatLng center_new_latlng = new LatLng(center_new_latitude,
				center_new_longitude);

		// 获取手机的屏幕宽度和高度
		DisplayMetrics dm = new DisplayMetrics();
		// Three screen corners are projected so the visible height and width can be measured in
		// metres at the current zoom.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;

		// 获得地图转化
		Projection projection = mBaiduMap.getProjection();

		// 获得屏幕左上、左下、右上三个角的经纬度坐标
		Point point_left_top = new Point();
		point_left_top.x = 0;
		point_left_top.y = 0;
		Point point_left_bottom = new Point();
		point_left_bottom.x = 0;
		point_left_bottom.y = heightPixels;

		Point point_right_top = new Point();
		point_right_top.x = widthPixels;
		point_right_top.y = 0;

		LatLng point_left_top_latlng = projection
				.fromScreenLocation(point_left_top);

		LatLng point_left_bottom_latlng = projection
				.fromScreenLocation(point_left_bottom);

		LatLng point_right_top_latlng = projection
				.fromScreenLocation(point_right_top);

		// 手机高度
		double point_height_distance = DistanceUtil.getDistance(
				point_left_top_latlng, point_left_bottom_latlng);

		// 手机宽度
		double point_width_distance = DistanceUtil.getDistance(
				point_left_top_latlng, point_right_top_latlng);

		// 获取实际的宽，高
		LatLng right_top_latlng = new LatLng(left_top_latlng.latitude,
				right_bottom_latlng.longitude);
		double distance_width = DistanceUtil.getDistance(left_top_latlng,
				right_top_latlng);

		LatLng left_bottom_latlng = new LatLng(right_bottom_latlng.latitude,
				left_top_latlng.longitude);
		double distance_height = DistanceUtil.getDistance(left_top_latlng,
				left_bottom_latlng);

		double distance, point_distance;

		// 比较比例
		if (point_height_distance / point_width_distance < distance_height / distance_width) {
			distance = distance_height;
			point_distance = point_height_distance;
		} else {
			distance = distance_width;
			point_distance = point_width_distance;
		}
		float zoom_current_value = mBaiduMap.getMapStatus().zoom;
		float zoom_value;
		// Same zoom-out and zoom-in rule as the circle fit, with the larger distance passed first.
		if (distance > point_distance) {
			// 需要缩小
			zoom_value = (float) MapZoom.getZoomValue(distance,
					point_distance);
			zoom_current_value -= zoom_value;

		} else {
			// 需要放大
			zoom_value = (float) MapZoom.getZoomValue(point_distance,
					distance);
			zoom_current_value += zoom_value;
		}

		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(center_new_latlng)
						.zoom(zoom_current_value).build());
		mBaiduMap.setMapStatus(mMapStatusUpdate);

	}

	/**
	 * 
	 * DrawCircle 根据点击事件畫圓
	 * 
	 * @param lat1
	 * @param long1
	 * @param radius
	 *
	 */
	private void DrawCircle(double lat1, double long1, int radius) {
		// 定义Maker坐标点
		LatLng point = new LatLng(lat1, long1);

		// 清除之前的围栏
		mBaiduMap.clear();

		// 构建用户绘制圆
		CircleOptions circleOptions = new CircleOptions();
		// Colours are ARGB ints with alpha 0xAA, so both the outline and the fill are partly
		// transparent.
		circleOptions
				.center(point)
				.radius(radius)
				.stroke(new Stroke(2, 0xAA355ACA))
				.fillColor(0xAADEE7EF);

		// 在地图上画圆
		mBaiduMap.addOverlay(circleOptions);

		// 将围栏的值保存
		Editor editor = sharedPreferences.edit();
		// Persists the fence in the lat,long,radius form that onCreate splits back apart.
		editor.putString(Constant.FENCE_GPS_POINT,
				point.latitude + "," + point.longitude + "," + radius);

		editor.commit();

	}

	/**
	 * 
	 * DrawPolygon 根据两个顶点绘制矩形
	 * 
	 * @param lat1
	 * @param long1
	 * @param lat2
	 * @param long2
	 *
	 */
	private void DrawPolygon(double lat1, double long1, double lat2, double long2) {
		// 定义长方形的4个顶点
		LatLng l1 = new LatLng(lat1, long1);// 左上角
		// The vertices go around the rectangle in order, so the polygon never crosses itself,
		// whichever two opposite corners are given.
		LatLng l2 = new LatLng(lat1, long2);// 右上角
		LatLng l3 = new LatLng(lat2, long2);// 右下角
		LatLng l4 = new LatLng(lat2, long1);// 左下角

		// 清除之前的围栏
		mBaiduMap.clear();

		List<LatLng> pts = new ArrayList<LatLng>();
		pts.add(l1);
		pts.add(l2);
		pts.add(l3);
		pts.add(l4);

		// 构建用户绘制多边形的Option对象
		OverlayOptions polygonOption = new PolygonOptions().points(pts)
				.stroke(new Stroke(2, 0xAA355ACA))
				.fillColor(0xAADEE7EF);

		// 在地图上添加多边形Option，用于显示
		mBaiduMap.addOverlay(polygonOption);

		// 将围栏的值保存
		Editor editor = sharedPreferences.edit();
		// Persists the fence in the lat1,long1,lat2,long2 form that onCreate reads back.
		editor.putString(Constant.FENCE_GPS_POINT_SQUARE,
				lat1 + "," + long1 + "," + lat2 + "," + long2);

		editor.commit();

	}

	/**
	 * 
	 * hiddenZoomController 隐藏缩放组件
	 * 
	 *
	 */
	private void hiddenZoomController() {
		// Takes the first ZoomControls child among the MapView's children and hides it; on-screen
		// zooming is then left to the jia and jian buttons.
		int count = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);

	}

	// 当MapView所在的Acitivity被destroy的时候调用。
	protected void onDestroy() {
		// The MapView's onDestroy, onResume and onPause are forwarded from the matching activity
		// callbacks.
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}

	// 当MapView所在的Activity被resume的时候调用。
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView.onResume()，实现地图生命周期管理
		mMapView.onResume();

	}

	// 当MapView所在的Activity被pause的时候调用。
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

	/**
	 * Back returns to Fence_SettingActivity; other keys go to the default handling. fence_setting
	 * is passed on so that screen opens the same preferences file.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// 返回键直接返回到上一个设置界面
		Intent intent = new Intent(FenceGpsPointSettingActivity.this,
				Fence_SettingActivity.class);
		intent.putExtra(Constant.FENCE_SETTING, fence_setting);
		startActivity(intent);
		// finish() removes this screen, so returning from the settings screen does not land back
		// here.
		finish();
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Does the same as the Back key: reopens the settings screen with the same fence_setting
		// and finishes.
		case R.id.back:

			// 直接返回到上一个设置界面
			Intent intent1 = new Intent(FenceGpsPointSettingActivity.this,
					Fence_SettingActivity.class);
			intent1.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent1);
			finish();

			break;
		case R.id.jia:

			float max_value = mBaiduMap.getMapStatus().zoom;
			// Zooms in by one level with animation unless the current zoom already equals the
			// map's maximum, in which case a toast is shown instead.
			if (max_value == mBaiduMap.getMaxZoomLevel()) {
				Toast.makeText(getApplicationContext(), "无法再放大了,亲", Toast.LENGTH_LONG)
						.show();
			} else {
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.zoomIn();
				mBaiduMap.animateMapStatus(mapStatusUpdate);
			}

			break;

		case R.id.jian:

			float min_value = mBaiduMap.getMapStatus().zoom;
			// Zooms out by one level with animation unless the current zoom already equals the
			// map's minimum, in which case a toast is shown instead.
			if (min_value == mBaiduMap.getMinZoomLevel()) {
				Toast.makeText(getApplicationContext(), "无法再缩小了,亲", Toast.LENGTH_LONG)
						.show();
			} else {
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.zoomOut();
				mBaiduMap.animateMapStatus(mapStatusUpdate);
			}

			break;

		}
	}

}
