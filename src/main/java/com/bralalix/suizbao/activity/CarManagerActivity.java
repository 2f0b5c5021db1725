/*
 * Lists the signed-in user's vehicles. It reads the stored user name, posts it to the device-list
 * URL, parses the reply into DeviceInfo records and inflates one car_list_item row per record into
 * the car_manager layout. The same reply is saved to shared preferences as two comma-joined lists,
 * device ids and plates, in matching order. Each row opens the fence settings or the
 * latest-location screen with the device id and plate as extras. Back and the title back image
 * return to Main_Activity. A progress dialog stays up from the request until its success or
 * failure callback.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.bralalix.suizbao.bean.DeviceInfo;
import com.bralalix.suizbao.parse.ParseDeviceList;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.MyDialog;
import com.bralalix.suizbao.utils.SharedPreUtils;
import com.bralalix.suizbao.utils.URLS;

import java.util.ArrayList;

public class CarManagerActivity extends Activity {
	/**
	 * Created in onCreate before showUserDeviceList runs; it supplies the user name and receives
	 * the device lists and the chosen DEVICE_ID.
	 */
	private SharedPreUtils sharedPreUtils;
	@ViewInject(R.id.title_back_detail)
	private ImageView title_back_detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置窗体无标题栏
		setContentView(R.layout.car_manager);
		// Injection binds the annotated field and click method to views that exist only after
		// setContentView, so it must follow that call.
		ViewUtils.inject(this);
		sharedPreUtils = new SharedPreUtils(this);
		ViewUtils.inject(this); // 注解xUtils Bind View
		//显示设备列表
		showUserDeviceList();
	}
	private void showUserDeviceList() {
		String username = sharedPreUtils.getShareValueByKey(Constant.USER_NAME, "");
		// An empty string is the default for a missing key, so with no stored user name no request
		// is sent and no rows appear.
		if (!"".equals(username)) {
			getUserDeviceList(username);
		}
	}
	private void getUserDeviceList(String username) {
		// The dialog is closed in both callbacks; on success only after the rows have been built.
		MyDialog.show(this, "正在获取设备列表.....");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 添加请求参数
		params.addQueryStringParameter("usersId", username);
		httpUtils.send(HttpRequest.HttpMethod.POST, URLS.URL_DEVICE_LIST, params,
				new RequestCallBack<String>() {
					// Nothing is stored or drawn on failure, so any lists saved by an earlier call
					// keep their values.
					public void onFailure(HttpException exception, String message) {
						// 请求失败后执行的方法
						MyDialog.cancel();
					}
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String resinfo = responseInfo.result;
						ParseDeviceList parseDeviceList = new ParseDeviceList(resinfo);
						ArrayList<DeviceInfo> devices = parseDeviceList.parseData();
						// UserInfoActivity lists these, matched by index
						ArrayList<String> ids = new ArrayList<String>(), names = new ArrayList<String>();
						for (DeviceInfo device : devices) {
							// Concatenating with an empty string turns each value into text; ids
							// and plates are added in the same loop, so index i in both lists is
							// the same device.
							ids.add(device.getCiDevid() + "");
							names.add(device.getCiPlate() + "");
						}
						// Example: devices with ids 11 and 12 and plates A1 and B2 store "11,12"
						// and "A1,B2"; an empty device list stores empty strings for both keys.
						sharedPreUtils.setShareByKeyAndValue(Constant.USER_DEVICE_ID_LIST, TextUtils.join(",", ids));
						sharedPreUtils.setShareByKeyAndValue(Constant.USER_DEVICE_NAME_LIST, TextUtils.join(",", names));
						showDeviceDetailList(devices);
						MyDialog.cancel();
					}
				});
	}
	/**
	 * Rows are appended to car_manager in list order; the layout is not cleared first, so each
	 * call adds rows after any already there.
	 */
	protected void showDeviceDetailList(ArrayList<DeviceInfo> devices) {
		LayoutInflater layoutInflater = this.getLayoutInflater();
		LinearLayout car_manager_LL = (LinearLayout) findViewById(R.id.car_manager);
		for (int i = 0; i < devices.size(); i++) {
			View view = layoutInflater.inflate(R.layout.car_list_item, null);
			setViewAttrs(view, devices, i);
			car_manager_LL.addView(view);
		}
	}
	private void setViewAttrs(View view, ArrayList<DeviceInfo> devices, int i) {
		final DeviceInfo deviceInfo = devices.get(i);
		// The row's tag carries the device id, so code holding only the row can still find its
		// device.
		view.setTag(deviceInfo.getCiDevid()); // 可以利用Tag存储信息
		// 初始化view中组件
		TextView device_name = (TextView) view.findViewById(R.id.device_name);
		TextView device_status = (TextView) view.findViewById(R.id.device_status);
		TextView device_gps = (TextView) view.findViewById(R.id.device_gps);
		TextView device_time = (TextView) view.findViewById(R.id.device_time);
		// 设置内容
		device_name.setText("车辆名称: " + deviceInfo.getCiPlate());
		// Only status "1" reads as online; any other value, null included, shows offline because
		// equals is called on the literal.
		if ("1".equals(deviceInfo.getStatus())) {
			device_status.setText("车辆状态: " + "在线");
		} else {
			device_status.setText("车辆状态: " + "离线");
		}
		// Only locate type "0" reads as base station; every other value, null included, is
		// labelled GPS.
		if ("0".equals(deviceInfo.getLocateType())) {
			device_gps.setText("定位类型: " + "基站");
		} else {
			device_gps.setText("定位类型: " + "GPS");
		}
		device_time.setText("定位时间: " + deviceInfo.getGpsTime());
		TextView enter_newest_locaiton = (TextView) view.findViewById(R.id.enter_newest_locaiton);
		TextView enter_fence_setting = (TextView) view.findViewById(R.id.enter_fence_setting);
		// 设置监听事件,进入围栏设置 FenceCategoryListActivity
		enter_fence_setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CarManagerActivity.this, FenceCategoryListActivity.class);
				intent.putExtra("device_id", deviceInfo.getCiDevid() + "");
				intent.putExtra("device_name", deviceInfo.getCiPlate() + "");
				// the fence screens read the vehicle from here
				sharedPreUtils.setShareByKeyAndValue(Constant.DEVICE_ID, deviceInfo.getCiDevid() + "");
				startActivity(intent);
				// Finishing removes this screen, so opening it again rebuilds the rows and fetches
				// the list anew.
				finish();
			}
		});
		// 设置监听事件,进入最新位置界面 RealLocationActivity
		enter_newest_locaiton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CarManagerActivity.this, RealLocationActivity.class);
				intent.putExtra("device_id", deviceInfo.getCiDevid() + "");
				intent.putExtra("device_name", deviceInfo.getCiPlate() + "");
				// Unlike the fence path, no DEVICE_ID is stored; the location screen gets the
				// vehicle only through the extras.
				startActivity(intent);
				finish();
			}
		});
	}
	
	@OnClick(R.id.title_back_detail)
	public void myClick(View view) {
		// Only title_back_detail is handled; any other id reaches default and does nothing.
		switch (view.getId()) {
		case R.id.title_back_detail :	
			Intent intent = new Intent(this, Main_Activity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Back reopens the main screen and finishes this one; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent intent = new Intent(CarManagerActivity.this, Main_Activity.class);
		startActivity(intent);
		finish();
		return true;
	}
}
