/*
 * Shows one tracked device on a Baidu map in three modes chosen from the bottom buttons. The modes
 * are its newest position fetched over HTTP, a live track built from broadcasts, and a history
 * track for a range picked in a wheel picker. Every mode clears the shared map and redraws markers
 * and a red polyline. The info window, the live list and the history list depend on fields set by
 * earlier calls. onCreate must finish window setup, layout inflation and view injection before
 * initUI. Leaving by the back button or the back key sends a cancel broadcast, then returns to
 * CarManagerActivity.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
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
import com.bralalix.suizbao.bean.DeviceHistoryInfo;
import com.bralalix.suizbao.bean.DeviceLocationInfo;
import com.bralalix.suizbao.datePicker.JudgeDate;
import com.bralalix.suizbao.datePicker.ScreenInfo;
import com.bralalix.suizbao.datePicker.WheelMain;
import com.bralalix.suizbao.parse.ParseDeviceHistoryInfo;
import com.bralalix.suizbao.parse.ParseDeviceLocationInfo;
import com.bralalix.suizbao.utils.GetPhoneLocation;
import com.bralalix.suizbao.utils.HiddenMapZoomController;
import com.bralalix.suizbao.utils.LocationUtils;
import com.bralalix.suizbao.utils.MyDialog;
import com.bralalix.suizbao.utils.SharedPreUtils;
import com.bralalix.suizbao.utils.URLS;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RealLocationActivity extends Activity {
	@ViewInject(R.id.back)
	private ImageView back_IM;// 退出按钮
	@ViewInject(R.id.real_location_3d)
	private TextView real_location_3d_TV;// 2D/3D 切换按钮
	@ViewInject(R.id.gj_huifang)
	private TextView gj_huifang_TV;// 轨迹回放按钮
	@ViewInject(R.id.jia)
	private ImageView jia_IM;// 放大按钮
	@ViewInject(R.id.jian)
	private ImageView jian_IM;// 缩小按钮
	@ViewInject(R.id.device_id)
	private TextView device_id_TV;// 设备名称

	@ViewInject(R.id.newest_location)
	private LinearLayout newest_location_LL;// 最新位置按钮
	@ViewInject(R.id.shishi_gz)
	private LinearLayout shishi_gz_LL;// 实时轨迹按钮
	@ViewInject(R.id.history_gj)
	private LinearLayout history_gj_LL;// 历史轨迹按钮
	// 轨迹图片
	@ViewInject(R.id.newest_location_image)
	private ImageView newest_location_image;// 最新位置图片
	@ViewInject(R.id.shishi_gz_image)
	private ImageView shishi_gz_image;// 实时轨迹图片
	@ViewInject(R.id.history_gj_image)
	private ImageView history_gj_image;// 历史轨迹图片

	// 百度地图相关
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * Points of the last drawn history track, already filtered and converted with gpsToBD; each
	 * successful history query replaces it, and the replay thread and handler read it.
	 */
	private List<LatLng> latLngs;
	private SharedPreferences userInfoShared;
	private SharedPreUtils sharedPreUtils;
	private HttpUtils httpUtils;
	/**
	 * Live-track points in drawing order; a new list is made on every real-time tracking click,
	 * seeded with the last fetched device position when there is one, and MyReceiver appends each
	 * valid fix.
	 */
	private List<LatLng> shishi_latLngs;
	/**
	 * Assigned only when the subscription-success broadcast arrives, from the last fetched device
	 * position.
	 */
	private LatLng newestLatLng;
	/**
	 * Stays non-null after the first registration, so registerBroadRece returns early from then
	 * on; onDestroy unregisters it.
	 */
	private MyReceiver receiver;// 实时跟踪广播接收者，只注册一次

	private String currentDeviceID;
	private String currentDeviceName;
	/**
	 * Result of the last newest-location parse, null until one succeeds; showDeviceInfo, the
	 * live-track seed and the success broadcast all read it.
	 */
	private DeviceLocationInfo deviceLocationInfo = null;

	@ViewInject(R.id.main_RL)
	private LinearLayout main_RL;

	/**
	 * Used only to reparse the picker's initial date text in initStartDatePicker.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:ss");
	@ViewInject(R.id.timePicker)
	private LinearLayout timePicker_LL;// 时间选择器容器
	/**
	 * Built anew each time the history button opens the picker; queryHistoryTrajector reads the
	 * chosen begin and end times from it, so the picker must have been opened first.
	 */
	private WheelMain wheelMain;
	/**
	 * Always true here, so the picker is always built with hour and minute wheels.
	 */
	private boolean hasTime = true;

	@ViewInject(R.id.history_query_cancle)
	private TextView history_query_cancle;// 时间选择器取消按钮
	@ViewInject(R.id.history_query_confirm)
	private TextView history_query_confirm;// 时间选择器确定按钮
	@ViewInject(R.id.timePicker_RL)
	private RelativeLayout timePicker_RL;// 时间选择器最外层容器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		// Inflating the layout creates the MapView, so the SDK initialization above has to come
		// first.
		setContentView(R.layout.real_location);
		// Fills the @ViewInject fields and binds MyClick; it needs the layout in place, and initUI
		// needs these fields.
		ViewUtils.inject(this); // ViewUtils 注入控件
		httpUtils = new HttpUtils();// xutils 异步请求
		sharedPreUtils = new SharedPreUtils(this);// sharedPreferences 请求
		initUI();
		subscribePushServer();
	}

	/**
	 * 拉取 手机位置信息的服务
	 */
	private void subscribePushServer() {
		// 获取 手机 GPS 信息的服务
		Intent intent = new Intent();
		// setPackage limits the action-based intent to this app's own service, as Android requires
		// for starting services by action.
		intent.setAction("com.bralalix.service.GETGPSINFOS_SERVICE");
		intent.setPackage(getPackageName());
		startService(intent);
	}

	private void initUI() {
		// 这里需要判断 一下 Intent 来的数据：deviceID, 设备名称
		Bundle bundle = getIntent().getExtras();
		// device_id and device_name come from the launching intent's extras; an empty ID skips the
		// first fetch and shows only a toast.
		currentDeviceID = bundle.getString("device_id");
		currentDeviceName = bundle.getString("device_name");
		device_id_TV.setText(currentDeviceName);

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 隐藏缩放控件
		HiddenMapZoomController hiddenMapZoomController = new HiddenMapZoomController();
		hiddenMapZoomController.hiddenZoomController(mMapView);
		// 隐藏百度的 LOGO
		mMapView.removeViewAt(1);

		if (!TextUtils.isEmpty(currentDeviceID)) {
			// 获取当前设备 最新的位置，自动定义中心点
			getNewestLocation(this.currentDeviceID);
		} else {
			Toast.makeText(getApplicationContext(), "无法获取识别当前设备，从返回重新打开此页面",
					Toast.LENGTH_SHORT).show();
		}
		// 标注点击监听
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// 获取标注信息
				showDeviceInfo();
				// Returning true consumes the tap; every marker, whatever it marks, opens the same
				// window for deviceLocationInfo.
				return true;
			}
		});

	}

	/**
	 * 标记该设备的具体信息
	 */
	protected void showDeviceInfo() {
		// Still null if no newest-location parse has succeeded, including when a failed parse
		// overwrote an earlier result.
		if (deviceLocationInfo == null) {
			Toast.makeText(getApplicationContext(), "获取设备详细信息失败",
					Toast.LENGTH_SHORT).show();
		} else {
			// Builds a multi-line label of signal, GPS time, coordinates, speed, direction and
			// status, each printed as its getter returns it.
			String device_datas = " 编号: "
					+ deviceLocationInfo.getDevSignal() + " \n 时间: "
					+ deviceLocationInfo.getGpsTime() + " \n 纬度: "
					+ deviceLocationInfo.getLatLng().latitude + " \n 经度: "
					+ deviceLocationInfo.getLatLng().longitude + " \n 速度: "
					+ deviceLocationInfo.getSpeed() + " \n 方向: "
					+ deviceLocationInfo.getDirection() + " \n 状态: "
					+ deviceLocationInfo.getStatus();
			final InfoWindow mInfoWindow;
			// 点击 InfoWindow 时将其隐藏
			InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
				public void onInfoWindowClick() {
					mBaiduMap.hideInfoWindow();
				}
			};
			// 生成一个Button用于在地图中显示InfoWindow
			Button button = new Button(getApplicationContext());
			button.setTextColor(getResources().getColor(R.color.black));
			button.setTextSize(12);
			button.setGravity(Gravity.LEFT);
			button.setText(device_datas);
			button.setBackgroundResource(R.drawable.map_device_bg);
			// This later size call is the one that takes effect, so the label shows at 18.
			button.setTextSize(18);
			// The window is anchored at deviceLocationInfo's position, not at the tapped marker;
			// tapping the window hides it through the listener.
			mInfoWindow = new InfoWindow(button,
					deviceLocationInfo.getLatLng(), listener);
			// 显示InfoWindow
			mBaiduMap.showInfoWindow(mInfoWindow);

		}
	}

	@OnClick({ R.id.back, R.id.jia, R.id.jian, R.id.gj_huifang,
			R.id.real_location_3d, R.id.newest_location, R.id.shishi_gz,
			R.id.history_gj, R.id.history_query_cancle,
			R.id.history_query_confirm })
	private void MyClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 退出之前发送，取消订阅 实时位置的广播
			sendCancleBroadcast();
			// Opens CarManagerActivity explicitly and finishes, the same path the hardware back
			// key takes in onKeyDown.
			Intent intent = new Intent(RealLocationActivity.this,
					CarManagerActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.jia:
			zoomJia();
			break;
		case R.id.jian:
			zoomJian();
			break;
		case R.id.gj_huifang:
			showHuifang();
			break;
		case R.id.real_location_3d:
			map_3d();
			break;
		// 选择了 新的跟踪方式，则取消订阅 实时跟踪
		case R.id.newest_location:
			// The replay button is hidden whenever a mode other than history is chosen.
			gj_huifang_TV.setVisibility(View.GONE);
			sendCancleBroadcast();
			getNewestLocation(currentDeviceID);
			changeBgImage(R.id.newest_location);
			break;
		case R.id.shishi_gz:
			gj_huifang_TV.setVisibility(View.GONE);
			// 注册接受实时位置的广播
			registerBroadRece();
			// A fresh list on each click drops the previous live track; the receiver always
			// appends to whichever list is current.
			shishi_latLngs = new ArrayList<LatLng>();
			shishi_latLngs.clear();
			if (deviceLocationInfo != null) {
				shishi_latLngs.add(deviceLocationInfo.getLatLng());
			}
			// Shows a progress dialog that stays up until the receiver gets the success broadcast.
			subscribeShiShiGz();
			changeBgImage(R.id.shishi_gz);
			break;
		case R.id.history_gj:
			sendCancleBroadcast();
			// Both the outer container and the picker container must be shown; cancel and confirm
			// hide both.
			timePicker_RL.setVisibility(View.VISIBLE);
			timePicker_LL.setVisibility(View.VISIBLE);
			// Rebuilds wheelMain at the current date and time each time the picker opens.
			initStartDatePicker();
			changeBgImage(R.id.history_gj);
			break;
		case R.id.history_query_cancle:
			timePicker_RL.setVisibility(View.GONE);
			timePicker_LL.setVisibility(View.GONE);
			break;
		case R.id.history_query_confirm:
			timePicker_RL.setVisibility(View.GONE);
			timePicker_LL.setVisibility(View.GONE);
			// Reached only through the picker's confirm button, so wheelMain has been built by
			// then.
			queryHistoryTrajector();
			break;
		}
	}

	/**
	 * 地图 2D 和 3D 的切换
	 */
	private void map_3d() {
		// Toggles on the label text: while it reads 3D, a tap applies overlook -90 and shows 2D;
		// otherwise a tap applies overlook 0 and shows 3D.
		if ("3D".equals(real_location_3d_TV.getText())) {
			// 小于等于0时，表示俯视地图
			MapStatus mapStatus = new MapStatus.Builder().overlook(-90).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			real_location_3d_TV.setText("2D");
		} else {
			MapStatus mapStatus = new MapStatus.Builder().overlook(0).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			real_location_3d_TV.setText("3D");
		}
	}

	/**
	 * 地图缩小
	 */
	private void zoomJian() {
		float zoomLevel = mBaiduMap.getMapStatus().zoom;
		// Zooming out is refused only when the level exactly equals the minimum; otherwise one
		// zoomOut step is animated.
		if (zoomLevel == mBaiduMap.getMinZoomLevel()) {
			Toast.makeText(getApplicationContext(), "无法再缩小了,亲", Toast.LENGTH_LONG)
					.show();
		} else {
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomOut();
			mBaiduMap.animateMapStatus(mapStatusUpdate);
		}
	}

	/**
	 * 地图放大
	 */
	private void zoomJia() {
		float zoom = mBaiduMap.getMapStatus().zoom;
		// Zooming in is refused once the level reaches or passes the maximum.
		if (zoom >= mBaiduMap.getMaxZoomLevel()) {
			Toast.makeText(getApplicationContext(), "无法再放大了,亲", Toast.LENGTH_LONG)
					.show();
		} else {
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomIn();
			mBaiduMap.animateMapStatus(mapStatusUpdate);
		}
	}

	/**
	 * Highlights the chosen mode's icon in blue and greys the other two; any other id changes
	 * nothing.
	 */
	private void changeBgImage(int id) {
		switch (id) {
		case R.id.newest_location:
			newest_location_image.setImageDrawable(getResources().getDrawable(
					R.drawable.new_location_blue));
			shishi_gz_image.setImageDrawable(getResources().getDrawable(
					R.drawable.guiji_gray));
			history_gj_image.setImageDrawable(getResources().getDrawable(
					R.drawable.history_gj_gray));
			break;
		case R.id.shishi_gz:
			newest_location_image.setImageDrawable(getResources().getDrawable(
					R.drawable.new_location_gray));
			shishi_gz_image.setImageDrawable(getResources().getDrawable(
					R.drawable.guiji_blue));
			history_gj_image.setImageDrawable(getResources().getDrawable(
					R.drawable.history_gj_gray));
			break;
		case R.id.history_gj:
			newest_location_image.setImageDrawable(getResources().getDrawable(
					R.drawable.new_location_gray));
			shishi_gz_image.setImageDrawable(getResources().getDrawable(
					R.drawable.guiji_gray));
			history_gj_image.setImageDrawable(getResources().getDrawable(
					R.drawable.history_gj_blue));
			break;
		}
	}

	/**
	 * Created on the main thread, so messages from the replay thread are drawn on the UI thread.
	 * msg.what is how many leading points of latLngs to draw: what = 3 draws the first three
	 * points as a line, while the start and end markers always sit at the full track's ends.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int count = msg.what;
			List<LatLng> data = new ArrayList<LatLng>();
			for (int i = 0; i < count; i++) {
				data.add(latLngs.get(i));
			}
			// Clearing first removes the previous, shorter frame, so only the growing line and the
			// two markers remain.
			mBaiduMap.clear();
			setMapPointIcon(mBaiduMap, latLngs.get(0), R.drawable.start);
			setMapPointIcon(mBaiduMap, latLngs.get(latLngs.size() - 1),
					R.drawable.end);
			OverlayOptions polylineOption = new PolylineOptions()
					.points(data)
					.color(RealLocationActivity.this.getResources().getColor(
							R.color.red)).width(10);
			// 在地图上添加折线
			mBaiduMap.addOverlay(polylineOption);
		};
	};

	/**
	 * 演示轨迹回放
	 */
	private void showHuifang() {
		// Sends what = 2 up to latLngs.size(), one every 100 ms; a five-point track gives messages
		// 2, 3, 4 and 5, so the line grows by one point per frame until it covers the whole track.
		new Thread() {
			@Override
			public void run() {
				// Starting at 2 makes the first frame a single segment, and the bound size + 1
				// lets the last message cover every point.
				for (int i = 2; i < latLngs.size() + 1; i++) {
					try {
						sleep(100);
						Message msg = new Message();
						msg.what = i;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * 实时跟踪 GPS 数据
	 */
	private void subscribeShiShiGz() {
		MyDialog.show(RealLocationActivity.this, "正在订阅实时跟踪服务");
		sendBrodcastToServer();
	}

	/**
	 * 获取当前设备最新的数据
	 */
	private void getNewestLocation(String deviceId) {
		// The dialog is closed in both callbacks, on every branch.
		MyDialog.show(RealLocationActivity.this, "正在获取设备最新位置");
		// 访问接口 获取 当前位置，设备最新数据
		RequestParams params = new RequestParams();
		// The device ID is sent as the marker parameter, together with mapType bd.
		params.addQueryStringParameter("marker", deviceId);
		params.addQueryStringParameter("mapType", "bd");
		httpUtils.send(HttpRequest.HttpMethod.POST, URLS.URL_LOCATION, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						MyDialog.cancel();
						Toast.makeText(getApplicationContext(), "获取设备位置失败1",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resInfo) {
						String result = resInfo.result;
						ParseDeviceLocationInfo parseDeviceLocationInfo = new ParseDeviceLocationInfo();
						// Overwrites deviceLocationInfo even with a null result, after which
						// marker taps show the failure toast.
						deviceLocationInfo = parseDeviceLocationInfo
								.parse(result);
						if (deviceLocationInfo != null) {
							LatLng currentLatlng = deviceLocationInfo
									.getLatLng();
							// Only a position that passes LocationUtils.latLngValidity is drawn.
							if (LocationUtils.latLngValidity(currentLatlng)) {
								mBaiduMap.clear();
								// Clears the map, centers at zoom 15 and marks the device; any
								// earlier track or markers are gone.
								setMapCenterPoint(mBaiduMap, currentLatlng, 15);
								setMapPointIcon(mBaiduMap, currentLatlng,
										R.drawable.location_mark);
							} else {
								Toast.makeText(getApplicationContext(),
										"获取设备位置失败2", Toast.LENGTH_SHORT).show();
								// Both failure cases fall back to centering on the phone's
								// position.
								showPhoneLocationInMap();
							}
						} else {
							Toast.makeText(getApplicationContext(), "获取设备位置失败3",
									Toast.LENGTH_SHORT).show();
							showPhoneLocationInMap();
						}
						MyDialog.cancel(); // 关闭菊花
					}
				});
	}

	/**
	 * 显示 手机的位置信息 到地图
	 */
	protected void showPhoneLocationInMap() {
		// Centers on the phone's last location converted with gpsToBD, or on a fixed coordinate
		// when there is none; the map is not cleared first, so earlier overlays stay.
		GetPhoneLocation getPhoneLocation = new GetPhoneLocation(this);
		LatLng phoneLatLng;
		Location phoneLocation = getPhoneLocation.getPhoneLoction();
		if (phoneLocation != null) {
			phoneLatLng = LocationUtils.gpsToBD(new LatLng(phoneLocation
					.getLatitude(), phoneLocation.getLongitude()));
		} else {
			phoneLatLng = new LatLng(34.751865, 113.638433);
		}
		// 地图中心位置设置为 当前手机的经纬度信息
		setMapCenterPoint(mBaiduMap, phoneLatLng, 15);
		// 手机位置点标志
		setMapPointIcon(mBaiduMap, phoneLatLng, R.drawable.point);
	}

	/**
	 * 查询历史轨迹数据
	 */
	private void queryHistoryTrajector() {
		MyDialog.show(RealLocationActivity.this, "正在获取设备历史轨迹");
		// Begin and end reach the request as the picker's own strings.
		String start_time = wheelMain.getTime();
		String end_time = wheelMain.getEndTime();
		// 前提：选择了时间之后，再发起请求，获取要显示的信息.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("deviceId", currentDeviceID);
		params.addQueryStringParameter("beginTime", start_time);
		params.addQueryStringParameter("endTime", end_time);
		System.out.println("");
		httpUtils.send(HttpRequest.HttpMethod.POST, URLS.URL_HISTORY, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						MyDialog.cancel();
						Toast.makeText(getApplicationContext(), "获取历史轨迹数据失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						ParseDeviceHistoryInfo parseDeviceHistoryInfo = new ParseDeviceHistoryInfo();
						ArrayList<DeviceHistoryInfo> rawHistoryInfos = parseDeviceHistoryInfo
								.parse(result);
						// 首先进行经纬度的有效性验证
						// 存储 所有经纬度都有效的点 的集合
						ArrayList<DeviceHistoryInfo> validHistoryInfos = new ArrayList<DeviceHistoryInfo>();
						// Keeps only points that pass latLngValidity, in their original order.
						for (int i = 0; i < rawHistoryInfos.size(); i++) {
							// 经纬度校验 通过
							if (LocationUtils.latLngValidity(rawHistoryInfos
									.get(i).getLatLng())) {
								// 将经纬度有效的点 存入到 validHistoryInfos 集合中
								validHistoryInfos.add(rawHistoryInfos.get(i));
							}
						}

						// With no valid points, the dialog closes, a toast shows, and the view
						// falls back to the device's newest location.
						if (validHistoryInfos.size() != 0) {
							// 去掉相距过近的点
							ArrayList<DeviceHistoryInfo> filteredHistoryInfos = new ArrayList<DeviceHistoryInfo>();
							// 先添加第一个点，与上一个保留的点距离超过15米时才添加后一个点
							filteredHistoryInfos.add(validHistoryInfos.get(0));
							// Each candidate is measured against the last kept point, not its raw
							// neighbour, so slow drift still adds a point once it totals more than
							// 15 m. Example: for A, then B 10 m from A, then C 20 m from A, the
							// filter keeps A and C.
							for (int i = 0; i < validHistoryInfos.size() - 1; i++) {
								if (DistanceUtil.getDistance(filteredHistoryInfos
										.get(filteredHistoryInfos.size() - 1).getLatLng(),
										validHistoryInfos.get(i + 1).getLatLng()) > 15) {
									filteredHistoryInfos.add(validHistoryInfos
											.get(i + 1));
								}
							}

							// Conversion with gpsToBD comes after filtering, so the 15 m test
							// above runs on the unconverted coordinates.
							latLngs = new ArrayList<LatLng>();
							for (int i = 0; i < filteredHistoryInfos.size(); i++) {
								// 注： 调用 GPS 转 百度经纬度方法
								latLngs.add(LocationUtils
										.gpsToBD(filteredHistoryInfos.get(i)
												.getLatLng()));
							}

							// Only 3 to 9999 kept points are drawn, centered on index size/2, e.g.
							// index 3 of 7. With one or two points, the dialog closes but the map
							// and replay button are left as they were.
							if (filteredHistoryInfos.size() > 2
									&& filteredHistoryInfos.size() < 10000) { // 折线点数
																				// 限制在
																				// 10000个点以内
								mBaiduMap.clear();
								// 设置 地图中心点
								setMapCenterPoint(mBaiduMap,
										latLngs.get(latLngs.size() / 2), 15);
								// 设置地图 起点，终点
								setMapPointIcon(mBaiduMap, latLngs.get(0),
										R.drawable.start);
								setMapPointIcon(mBaiduMap,
										latLngs.get(latLngs.size() - 1),
										R.drawable.end);
								OverlayOptions polylineOption = new PolylineOptions()
										.points(latLngs)
										.color(RealLocationActivity.this
												.getResources().getColor(
														R.color.red)).width(10);
								// 在地图上添加折线
								mBaiduMap.addOverlay(polylineOption);
								// The replay button is shown here after a track is drawn; replay
								// then uses whatever latLngs holds when tapped.
								gj_huifang_TV.setVisibility(View.VISIBLE);
							}
							MyDialog.cancel();
						} else {
							MyDialog.cancel();
							Toast.makeText(getApplicationContext(), "没有获取到历史轨迹信息",
									Toast.LENGTH_SHORT).show();
							getNewestLocation(currentDeviceID);
						}
					}
				});
	}

	/**
	 * 初始化选择器
	 */
	private void initStartDatePicker() {
		Calendar calendar = Calendar.getInstance();
		// 初始化的时间
		String text = calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
		LinearLayout timePickerController = (LinearLayout) findViewById(R.id.timePicker);
		ScreenInfo screenInfo = new ScreenInfo(RealLocationActivity.this);
		wheelMain = new WheelMain(timePickerController, hasTime);
		// WheelMain is given the screen height from ScreenInfo.
		wheelMain.screenheight = screenInfo.getHeight();
		// text is today's date as year-month-day without zero padding. The calendar is reset from
		// the parsed value only if JudgeDate.isDate accepts text against this pattern; otherwise
		// it stays at the current date and time.
		if (JudgeDate.isDate(text, "yyyy-MM-dd hh:ss")) {
			try {
				calendar.setTime(dateFormat.parse(text));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// month is zero-based, and hour comes from the 24-hour field, as handed to WheelMain.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}
	}

	/**
	 * 地图划线
	 */
	public void drawLine(BaiduMap mBaiduMap, List<LatLng> shishi_latLngs) {
		// Draws the whole live list as one polyline, only for 3 to 9999 points; the receiver
		// clears the map before calling, so each call replaces the previous line.
		if (shishi_latLngs.size() > 2 && shishi_latLngs.size() < 10000) {
			OverlayOptions polylineOption = new PolylineOptions()
					.points(shishi_latLngs)
					.color(RealLocationActivity.this.getResources().getColor(
							R.color.red)).width(10);
			// 在地图上添加折线
			mBaiduMap.addOverlay(polylineOption);
		}
	}

	/**
	 * 发送广播 启动 实时轨迹
	 */
	private void sendBrodcastToServer() {
		// 启动gps数据
		Intent intent = new Intent();
		// Only the tag value tells this broadcast apart from the one in sendCancleBroadcast: both
		// use the same action and ciDevid extra, with gps here and cance_gps there.
		intent.putExtra("tag", "gps");
		intent.putExtra("ciDevid", currentDeviceID);
		intent.setAction("com.renmai.service.unsubscribe");
		sendBroadcast(intent);
	}

	/**
	 * 发送 取消订阅的广播
	 */
	private void sendCancleBroadcast() {
		// 取消gps数据
		Intent intent = new Intent();
		intent.putExtra("tag", "cance_gps");
		intent.putExtra("ciDevid", currentDeviceID);
		intent.setAction("com.renmai.service.unsubscribe");
		sendBroadcast(intent);
	}

	/**
	 * Handles broadcasts carrying a baiduGPS extra: the value success confirms the subscription,
	 * and any other value is read as a pipe-separated record.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getExtras() is read without a check, so every broadcast on this action must carry
			// extras, including baiduGPS.
			String baiduGPS = intent.getExtras().getString("baiduGPS");
			if ("success".equals(baiduGPS)) {
				// Clears the map, closes the subscribe dialog and marks the last fetched device
				// position as the start of the live track.
				mBaiduMap.clear();
				MyDialog.cancel(); // 关闭dialog
				System.out.println("baiduGps:" + "success");
				// 这里需要显示出 第一个点的图标
				if (deviceLocationInfo != null) {
					newestLatLng = deviceLocationInfo.getLatLng();
					setMapPointIcon(mBaiduMap, newestLatLng, R.drawable.guiji);
				}
			} else {
				System.out.println("baiduGps:" + baiduGPS); // 实时获取 设备的位置
				// Splits on a literal pipe; a record needs exactly five fields, field 1 must equal
				// currentDeviceID, and fields 4 and 3 go to stringToLatlng in that order.
				String[] strings = baiduGPS.split("\\|");
				if (strings.length == 5) { // 如果五个 数据不完整，舍弃不处理
					if (currentDeviceID.equals(strings[1])) { // 如果订阅的设备ID
																// 和当前的设备ID
																// 一致，则
																// 显示 该 设备ID
																// 的数据
						LatLng newest_latlng = LocationUtils.stringToLatlng(
								strings[4], strings[3]);
						// Valid fixes are converted with gpsToBD, centered through the overload
						// that passes no zoom level, marked, appended to shishi_latLngs, and the
						// whole line is redrawn; invalid ones are dropped.
						if (LocationUtils.latLngValidity(newest_latlng)) { // 如果
																			// 经纬度
																			// 信息
																			// 不规则，则
																			// 舍弃
							mBaiduMap.clear();
							newest_latlng = LocationUtils
									.gpsToBD(newest_latlng);
							setMapCenterPoint(mBaiduMap, newest_latlng); // 显示
																			// 到
																			// 地图中心
							setMapPointIcon(mBaiduMap, newest_latlng,
									R.drawable.guiji);
							// The list keeps growing while tracking runs; drawLine stops drawing
							// once it holds 10000 points.
							shishi_latLngs.add(newest_latlng);
							drawLine(mBaiduMap, shishi_latLngs);
						}
					}
				}
			}
		}
	}

	/**
	 * 注册实时跟踪 GPS 接受广播
	 */
	private void registerBroadRece() {
		if (receiver != null) {
			return; // 已注册，再注册会把每个点重复添加
		}
		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bralalix.activity.GpsInfoService");
		// From API 33, a receiver for non-system broadcasts must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED accepts broadcasts only from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters only if live tracking was ever started, since the receiver is registered on
		// demand.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * 设置地图中心点，缩放级别
	 */
	private void setMapCenterPoint(BaiduMap mBaiduMap, LatLng latLng, int level) {
		// 设置地图中心点
		MapStatus mMapStatus = new MapStatus.Builder().target(latLng)
				.zoom(level).build();
		// Sets the target and the zoom in one status update; used for fetched and fallback
		// positions at zoom 15.
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * 只设置地图中心点
	 */
	private void setMapCenterPoint(BaiduMap mBaiduMap, LatLng latLng) {
		// 设置地图中心点
		MapStatus mMapStatus = new MapStatus.Builder().target(latLng).build();
		// Used by live tracking, so each fix moves only the target without passing a zoom level.
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * 设置地图显示点，以及样式
	 */
	private void setMapPointIcon(BaiduMap mBaiduMap, LatLng latLng, int id) {
		// 点的图标 设置
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
				.fromResource(id);
		// 借助 OverlayOptions 在地图添加标 每个 OverlayOptions 标志一个地图上的点
		OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
				.icon(bitmapDescriptor);
		// Markers pile up until the next clear() call, and tapping any of them calls
		// showDeviceInfo.
		mBaiduMap.addOverlay(overlayOptions);
	}

	/**
	 * 屏蔽物理 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same exit path as the back button: cancel broadcast, open
		// CarManagerActivity, finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出之前发送，取消订阅 实时位置的广播
			sendCancleBroadcast();
			Intent intent = new Intent(RealLocationActivity.this,
					CarManagerActivity.class);
			startActivity(intent);
			this.finish();
		}
		// Returns true for the back key so it is consumed here and the default back handling does
		// not also run; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
