/*
 * Form for a new service point. It receives the chosen coordinates from ServicePointAddLatLng as
 * extras and shows them in read-only text views. On the right-hand title button it sends the typed
 * name, phone and address together with the coordinates in one POST request, then toasts the
 * server's reply or a failure notice. Back, by arrow or key, starts Main_Activity and finishes
 * this screen.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class ServicePointAdd extends Activity {

	@ViewInject(R.id.title_right)
	private TextView title_right;
	@ViewInject(R.id.service_title_back)
	private ImageView service_title_back;
	@ViewInject(R.id.service_point_add_name)
	private EditText service_point_add_name;
	@ViewInject(R.id.service_point_add_phone)
	private EditText service_point_add_phone;
	@ViewInject(R.id.service_point_add_latitude)
	private TextView service_point_add_latitude;
	@ViewInject(R.id.service_point_add_longtitude)
	private TextView service_point_add_longtitude;
	@ViewInject(R.id.service_point_add_address)
	private EditText service_point_add_address;
	/**
	 * Kept as the doubles that were received, so the request sends the exact values the previous
	 * screen passed, not the text shown.
	 */
	private double point_latitude;
	private double point_longtitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_point_add);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		// 获取上个画面传过来的坐标数据
		point_latitude = bundle.getDouble("point_latitude");
		// getDouble returns 0.0 for a missing key, so the keys, including the spelling
		// "point_longtitude", must match what the sender puts.
		point_longtitude = bundle.getDouble("point_longtitude");
		service_point_add_latitude.setText(point_latitude + "");
		service_point_add_longtitude.setText(point_longtitude + "");
	}

	@OnClick({ R.id.service_title_back, R.id.title_right })
	private void myClick(View view) {
		switch (view.getId()) {
		case R.id.title_right:
			//提交告诉后台，需要添加一个维修点
			addServicePoint();
			break;
		case R.id.service_title_back:
			Intent intent = new Intent(this, Main_Activity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 告诉后台需要添加一个维修点
	 */
	private void addServicePoint() {
		// send returns at once; the result only arrives later in the callback.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		
		// Every field goes in as a query-string parameter, so the values travel in the URL even
		// though the method is POST; empty fields are sent as empty strings.
		params.addQueryStringParameter("name", service_point_add_name.getText().toString());//维修点名称
		params.addQueryStringParameter("phone", service_point_add_phone.getText().toString());//维修点号码
		params.addQueryStringParameter("address", service_point_add_address.getText().toString());//维修点地址
		params.addQueryStringParameter("longitude", point_longtitude+"");//维修点经度
		params.addQueryStringParameter("latitude", point_latitude+"");//维修点纬度
		// Host and port come from the system property suizbao.repairpoint.server, with a built-in
		// default when it is unset.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://" + System.getProperty("suizbao.repairpoint.server", "172.16.0.173:8080") + "/vms/repairPoint!executeAdd.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resInfo) {
						// Shows the raw response body as it is; its content is never checked to
						// tell success from rejection.
						Toast.makeText(getApplicationContext(), resInfo.result, Toast.LENGTH_SHORT).show();
						
					}
		});		
	}
	/**
	 * 重写返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is taken over; every other key keeps its default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent intent = new Intent(this, Main_Activity.class);
		startActivity(intent);
		finish();
		return true;
	}
}
