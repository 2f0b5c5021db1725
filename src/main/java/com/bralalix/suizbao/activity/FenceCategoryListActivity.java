/*
 * Shows whether each of four fences (family, company, other1, other2) is on for the current
 * device, and opens the setting screen for the row that is tapped. Each fence keeps its settings
 * in its own SharedPreferences file, named from the device ID and a fence constant. On a device's
 * first open, a background thread fetches the fence list from the server. The handler then writes
 * each row into the matching file, sets that device's first_open flag and refreshes the labels.
 * Later opens read only the local files, and back, by key or title button, returns to
 * CarManagerActivity.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalix.suizbao.R;
import com.bralalix.suizbao.net.FenceDataInteraction;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.DataParse;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 围栏设类型列表
 * 
 */
public class FenceCategoryListActivity extends Activity implements View.OnClickListener {
	// View
	private ImageView title_back;
	private TextView title_middle;
	private TextView title_right;
	private RelativeLayout fence_family;
	private RelativeLayout fence_company;
	private RelativeLayout fence_other1;
	private RelativeLayout fence_other2;
	/**
	 * Status labels for the four fence rows; initFenceSate rewrites their text and colour from the
	 * matching preference files.
	 */
	private TextView fence_family_on_off;
	private TextView fence_company_on_off;
	private TextView fence_other1_on_off;
	private TextView fence_other2_on_off;
	// sharedPreferences
	private SharedPreferences family_SharedPreferences;
	private SharedPreferences company_SharedPreferences;
	private SharedPreferences other1_SharedPreferences;
	private SharedPreferences other2_SharedPreferences;
	private Intent intent;
	private String device_ID;
	private DataParse dataParse;
	private HttpClient httpClient;
	private FenceDataInteraction fenceDataInteraction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fence_category_setting);
		// 网络
		fenceDataInteraction = new FenceDataInteraction();
		httpClient = new DefaultHttpClient();
		dataParse = new DataParse();
		// 全局
		ininUI();
		SharedPreferences sharedPreferences = getSharedPreferences(Constant.USER_INFO, Context.MODE_PRIVATE);
		// With no stored device the ID falls back to "0", and the four file names are then built
		// from that value.
		device_ID = sharedPreferences.getString(Constant.DEVICE_ID, "0");
		// Prefixing the device ID gives every device its own four files, so settings from
		// different devices never mix; onClick passes these same names to the setting screen.
		family_SharedPreferences = getSharedPreferences(device_ID + "_" + Constant.FENCE_SETTING_FAMILY,
				Context.MODE_PRIVATE);
		company_SharedPreferences = getSharedPreferences(device_ID + "_" + Constant.FENCE_SETTING_COMPANY,
				Context.MODE_PRIVATE);
		other1_SharedPreferences = getSharedPreferences(device_ID + "_" + Constant.FENCE_SETTING_OTHER1,
				Context.MODE_PRIVATE);
		other2_SharedPreferences = getSharedPreferences(device_ID + "_" + Constant.FENCE_SETTING_OTHER2,
				Context.MODE_PRIVATE);
		// The labels must be found before initFirstOpen runs, because initFenceSate writes to
		// them.
		fence_family_on_off = (TextView) findViewById(R.id.fence_family_on_off);
		fence_company_on_off = (TextView) findViewById(R.id.fence_company_on_off);
		fence_other1_on_off = (TextView) findViewById(R.id.fence_other1_on_off);
		fence_other2_on_off = (TextView) findViewById(R.id.fence_other2_on_off);
		// 初始化数据
		initFirstOpen();
	}

	/**
	 * 初始化围栏开关状态
	 */
	private void initFenceSate() {
		// A missing key reads as "0", so a fence that was never stored shows as closed; any other
		// stored string, not just "1", shows as opened.
		String family_enable = family_SharedPreferences.getString(Constant.FENCE_ENABLE_VALUE, "0");
		String company_enable = company_SharedPreferences.getString(Constant.FENCE_ENABLE_VALUE, "0");
		String other1_enable = other1_SharedPreferences.getString(Constant.FENCE_ENABLE_VALUE, "0");
		String other2_enable = other2_SharedPreferences.getString(Constant.FENCE_ENABLE_VALUE, "0");
		// Example: enable "1" in the family file gives black text 已打开, while "0" or no value gives
		// gray 关闭.
		if ("0".equals(family_enable)) {
			fence_family_on_off.setTextColor(getResources().getColor(R.color.gray));
			fence_family_on_off.setText("关闭");
		} else {
			fence_family_on_off.setTextColor(getResources().getColor(R.color.black));
			fence_family_on_off.setText("已打开");
		}
		if ("0".equals(company_enable)) {
			fence_company_on_off.setTextColor(getResources().getColor(R.color.gray));
			fence_company_on_off.setText("关闭");
		} else {
			fence_company_on_off.setTextColor(getResources().getColor(R.color.black));
			fence_company_on_off.setText("已打开");
		}
		if ("0".equals(other1_enable)) {
			fence_other1_on_off.setTextColor(getResources().getColor(R.color.gray));
			fence_other1_on_off.setText("关闭");
		} else {
			fence_other1_on_off.setTextColor(getResources().getColor(R.color.black));
			fence_other1_on_off.setText("已打开");
		}
		if ("0".equals(other2_enable)) {
			fence_other2_on_off.setTextColor(getResources().getColor(R.color.gray));
			fence_other2_on_off.setText("关闭");
		} else {
			fence_other2_on_off.setTextColor(getResources().getColor(R.color.black));
			fence_other2_on_off.setText("已打开");
		}
	}

	// 根据手机屏幕的高和宽，动态设置相应的值
	private void ininUI() {
		// Bar heights come from the screen height, not the layout: each gets one twelfth, so a
		// 1920-pixel-high screen gives 160 pixels, and integer division drops any remainder.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		@SuppressWarnings("unused")
		int widthPixels = dm.widthPixels;// 宽
		int screenHeight = dm.heightPixels;// 高
		// 实例化
		RelativeLayout title = (RelativeLayout) findViewById(R.id.fence_category_setting_title);
		RelativeLayout spacer = (RelativeLayout) findViewById(R.id.fence_category_setting_spacer);
		// 设置
		changView(title, screenHeight / 12);
		changView(spacer, screenHeight / 12);
		// 实例化
		title_back = (ImageView) findViewById(R.id.title_back);
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_right = (TextView) findViewById(R.id.title_right);
		// 设置监听器
		title_back.setOnClickListener(this);
		// With the right title button gone, only back and the four fence rows accept clicks.
		title_right.setVisibility(View.GONE);
		// 设置文字内容
		title_middle.setText("围栏类型设置");
		// 实例化
		fence_family = (RelativeLayout) findViewById(R.id.fence_family);
		fence_company = (RelativeLayout) findViewById(R.id.fence_company);
		fence_other1 = (RelativeLayout) findViewById(R.id.fence_other1);
		fence_other2 = (RelativeLayout) findViewById(R.id.fence_other2);
		// 设置点击监听器
		fence_company.setOnClickListener(this);
		fence_family.setOnClickListener(this);
		fence_other1.setOnClickListener(this);
		fence_other2.setOnClickListener(this);
		// 设置
		changView(fence_company, screenHeight / 12);
		changView(fence_family, screenHeight / 12);
		changView(fence_other1, screenHeight / 12);
		changView(fence_other2, screenHeight / 12);
	}

	/**
	 * The cast to RelativeLayout.LayoutParams needs each view passed here to sit in a
	 * RelativeLayout, or a ClassCastException is thrown; only the height is changed.
	 */
	private void changView(View v, int height) {
		RelativeLayout.LayoutParams v_layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		v_layoutParams.height = height;
		v.setLayoutParams(v_layoutParams);
	}

	/**
	 * 第一次打开应用
	 */
	private void initFirstOpen() {
		// A single first_open file holds one key per device, "first_open" plus the ID, so each
		// device triggers its own first fetch.
		SharedPreferences sharedPreferences_first = getSharedPreferences("first_open", Context.MODE_PRIVATE);
		String first_open = sharedPreferences_first.getString("first_open" + device_ID, "0");
		// A missing or "0" flag starts the fetch; handler writes "1" to stop later fetches.
		if ("0".equals(first_open)) {
			System.out.println("服务器获取配置信息");
			// 第一次打开从服务器获取围栏设置信息
			initOnOffStateFromNetwork();
			// The flag is written by handler once the server's fences are stored. Until then each
			// open for this device fetches again and shows the local values meanwhile.
			initFenceSate();
		} else {
			System.out.println("本地初始化配置信息");
			initFenceSate();
		}
	}

	/**
	 * 从服务器获取设置信息
	 */
	private void initOnOffStateFromNetwork() {
		// The request runs on a plain thread, away from the UI thread; results reach the views
		// only through handler, because views may be changed only on the thread that created them.
		new Thread() {
			@Override
			public void run() {
				// 获取返回参数
				String jsonData = fenceDataInteraction.getFenceInfoFromNetwork(httpClient, device_ID);
				// This client serves this one request and is shut down before the reply is parsed.
				httpClient.getConnectionManager().shutdown();
				// 解析返回参数
				ArrayList<ArrayList<String>> carInfos = dataParse.getFenceSettingFromNetwork(jsonData);
				// Only non-empty results are posted. On an empty list no message is sent and the
				// labels keep the local values.
				if (carInfos.size() != 0) {
					Message msg = new Message();
					msg.obj = carInfos;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 获取网络数据 后执行
	 * 
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ArrayList<ArrayList<String>> carInfos = (ArrayList<ArrayList<String>>) msg.obj;
			if (carInfos.size() == 0) {
				System.out.println("服务器无数据");
			} else {
				// 按围栏序号（第 2 项）分别存入对应的设置
				for (int i = 0; i < carInfos.size(); i++) {
					// Item 2 is the fence order: "0" goes to family, "1" to company, "2" to other1
					// and "3" to other2; rows with any other order are skipped. Example: a row
					// with item 2 "1" and item 1 "1" is stored in the company file, and the
					// company label then shows 已打开.
					if ("0".equals(carInfos.get(i).get(2))) {
						// Only the family branch prints items 0 to 6 to standard output.
						System.out.println(carInfos.get(i).get(0));
						System.out.println(carInfos.get(i).get(1));
						System.out.println(carInfos.get(i).get(2));
						System.out.println(carInfos.get(i).get(3));
						System.out.println(carInfos.get(i).get(4));
						System.out.println(carInfos.get(i).get(5));
						System.out.println(carInfos.get(i).get(6));
						// Items 0 to 5 go in order to the type, enable, order, begin-time,
						// duration and repeat keys.
						SharedPreferences.Editor editor = family_SharedPreferences.edit();
						editor.putString(Constant.FENCE_TYPE_VALUE, carInfos.get(i).get(0));
						editor.putString(Constant.FENCE_ENABLE_VALUE, carInfos.get(i).get(1));
						editor.putString(Constant.FENCE_ORDER, carInfos.get(i).get(2));
						editor.putString(Constant.FENCE_BEGINE_TIME_VALUE, carInfos.get(i).get(3));
						editor.putString(Constant.FENCE_DURATION_VALUE, carInfos.get(i).get(4));
						editor.putString(Constant.FENCE_REPEAT_VALUE, carInfos.get(i).get(5));
						// Type "0" stores FENCE_GPS_POINT as items 7, 6 and 10 joined with commas;
						// any other type stores FENCE_GPS_POINT_SQUARE as items 7, 6, 9 and 8. A
						// row therefore needs at least 11 items for type "0" and 10 otherwise, or
						// get throws IndexOutOfBoundsException on the main thread.
						if ("0".equals(carInfos.get(i).get(0))) {
							editor.putString(Constant.FENCE_GPS_POINT, carInfos.get(i).get(7) + "," + carInfos.get(i).get(6) + "," + carInfos.get(i).get(10));
						} else {
							editor.putString(Constant.FENCE_GPS_POINT_SQUARE, carInfos.get(i).get(7) + "," + carInfos.get(i).get(6) + "," + carInfos.get(i).get(9) + ","
									+ carInfos.get(i).get(8));
						}
						// commit writes synchronously, so the file is saved before initFenceSate
						// reads it below.
						editor.commit();
					} else if ("1".equals(carInfos.get(i).get(2))) {
						// Same field layout as the family branch, written to the company file.
						SharedPreferences.Editor editor = company_SharedPreferences.edit();
						editor.putString(Constant.FENCE_TYPE_VALUE, carInfos.get(i).get(0));
						editor.putString(Constant.FENCE_ENABLE_VALUE, carInfos.get(i).get(1));
						editor.putString(Constant.FENCE_ORDER, carInfos.get(i).get(2));
						editor.putString(Constant.FENCE_BEGINE_TIME_VALUE, carInfos.get(i).get(3));
						editor.putString(Constant.FENCE_DURATION_VALUE, carInfos.get(i).get(4));
						editor.putString(Constant.FENCE_REPEAT_VALUE, carInfos.get(i).get(5));
						if ("0".equals(carInfos.get(i).get(0))) {
							editor.putString(Constant.FENCE_GPS_POINT, carInfos.get(i).get(7) + "," + carInfos.get(i).get(6) + "," + carInfos.get(i).get(10));
						} else {
							editor.putString(Constant.FENCE_GPS_POINT_SQUARE, carInfos.get(i).get(7) + "," + carInfos.get(i).get(6) + "," + carInfos.get(i).get(9) + ","
									+ carInfos.get(i).get(8));
						}
						editor.commit();
					} else if ("2".equals(carInfos.get(i).get(2))) {
						// Same field layout, written to the other1 file.
						SharedPreferences.Editor editor = other1_SharedPreferences.edit();
						editor.putString(Constant.FENCE_TYPE_VALUE, carInfos.get(i).get(0));
						editor.putString(Constant.FENCE_ENABLE_VALUE, carInfos.get(i).get(1));
						editor.putString(Constant.FENCE_ORDER, carInfos.get(i).get(2));
						editor.putString(Constant.FENCE_BEGINE_TIME_VALUE, carInfos.get(i).get(3));
						editor.putString(Constant.FENCE_DURATION_VALUE, carInfos.get(i).get(4));
						editor.putString(Constant.FENCE_REPEAT_VALUE, carInfos.get(i).get(5));
						if ("0".equals(carInfos.get(i).get(0))) {
							editor.putString(Constant.FENCE_GPS_POINT, carInfos.get(i).get(7) + "," + carInfos.get(i).get(6) + "," + carInfos.get(i).get(10));
						} else {
							editor.putString(Constant.FENCE_GPS_POINT_SQUARE, carInfos.get(i).get(7) + "," + carInfos.get(i).get(6) + "," + carInfos.get(i).get(9) + ","
									+ carInfos.get(i).get(8));
						}
						editor.commit();
					} else if ("3".equals(carInfos.get(i).get(2))) {
						// Same field layout, written to the other2 file.
						SharedPreferences.Editor editor = other2_SharedPreferences.edit();
						editor.putString(Constant.FENCE_TYPE_VALUE, carInfos.get(i).get(0));
						editor.putString(Constant.FENCE_ENABLE_VALUE, carInfos.get(i).get(1));
						editor.putString(Constant.FENCE_ORDER, carInfos.get(i).get(2));
						editor.putString(Constant.FENCE_BEGINE_TIME_VALUE, carInfos.get(i).get(3));
						editor.putString(Constant.FENCE_DURATION_VALUE, carInfos.get(i).get(4));
						editor.putString(Constant.FENCE_REPEAT_VALUE, carInfos.get(i).get(5));
						if ("0".equals(carInfos.get(i).get(0))) {
							editor.putString(Constant.FENCE_GPS_POINT, carInfos.get(i).get(7) + "," + carInfos.get(i).get(6) + "," + carInfos.get(i).get(10));
						} else {
							editor.putString(Constant.FENCE_GPS_POINT_SQUARE, carInfos.get(i).get(7) + "," + carInfos.get(i).get(6) + "," + carInfos.get(i).get(9) + ","
									+ carInfos.get(i).get(8));
						}
						editor.commit();
					}
				}
				// 取到服务器的围栏后，以后打开只用本地设置
				getSharedPreferences("first_open", Context.MODE_PRIVATE).edit().putString("first_open" + device_ID, "1").commit();
			}
			// 更新本地设置信息
			initFenceSate();
		}
	};

	// 返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens CarManagerActivity and finishes this screen instead of returning down
		// the stack. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent(FenceCategoryListActivity.this, CarManagerActivity.class);
			startActivity(intent);
			finish();
		}
		// Returning true for back consumes the key, so the default back handling does not run as
		// well.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Each fence row sends its preference file name as the FENCE_SETTING extra;
		// FenceContinueTimeActivity opens a file by the name in that same extra. Every choice
		// finishes this screen, so coming back means a fresh launch, and onCreate reads the labels
		// again.
		switch (v.getId()) {
		case R.id.title_back:
			intent = new Intent(FenceCategoryListActivity.this, CarManagerActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.fence_family:
			intent = new Intent(FenceCategoryListActivity.this, Fence_SettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, device_ID + "_" + Constant.FENCE_SETTING_FAMILY);
			startActivity(intent);
			finish();
			break;
		case R.id.fence_company:
			intent = new Intent(FenceCategoryListActivity.this, Fence_SettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, device_ID + "_" + Constant.FENCE_SETTING_COMPANY);
			startActivity(intent);
			finish();
			break;
		case R.id.fence_other1:
			intent = new Intent(FenceCategoryListActivity.this, Fence_SettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, device_ID + "_" + Constant.FENCE_SETTING_OTHER1);
			startActivity(intent);
			finish();
			break;
		case R.id.fence_other2:
			intent = new Intent(FenceCategoryListActivity.this, Fence_SettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, device_ID + "_" + Constant.FENCE_SETTING_OTHER2);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
