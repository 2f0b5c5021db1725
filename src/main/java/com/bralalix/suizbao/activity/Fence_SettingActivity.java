/*
 * Shows and edits the settings of one fence whose preferences file name arrives in the launching
 * intent under Constant.FENCE_SETTING. initUI reads the device ID from the user-info preferences,
 * records which of the four fence slots the name matches, sizes the rows to a twelfth of the
 * screen height and fills each row's hint from the fence preferences. Tapping a row opens an
 * editor screen with the same name and closes this one. The switch row flips the enable flag,
 * checks completeness with checkParameter when turning on, and sends everything through
 * uploadDataToServer. Back always goes to FenceCategoryListActivity.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalix.suizbao.R;
import com.bralalix.suizbao.net.FenceDataInteraction;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.FormatTools;

import java.util.ArrayList;

/**
 * The activity is its own click listener; onClick dispatches on the view ID for the back icon and
 * the six setting rows.
 */
public class Fence_SettingActivity extends Activity implements View.OnClickListener {
	private ImageView title_back;

	private TextView title_middle;
	private TextView title_right;

	/**
	 * Each setting row is a whole RelativeLayout made clickable, so the tap area spans the full
	 * row height.
	 */
	private RelativeLayout fence_on_off;// 打开关闭围栏
	private RelativeLayout fence_type;// 设置围栏类型
	private RelativeLayout fence_begin_time;// 设置围栏开始时间
	private RelativeLayout fence_continue_time;// 设置围栏持续时间
	private RelativeLayout fence_cycle;// 设置围栏循环

	private RelativeLayout fence_gps_point;// 设置围栏坐标点

	private TextView fence_type_alert_text;// 设置围栏类型的提示文字：圆形or 方形
	private TextView fence_begin_time_alert_text;// 设置围栏开始时间的提示文字
	private TextView fence_conitue_time_alert_text;// 设置围栏持续时间的提示文字
	private TextView fence_repeat_cycle_alert_text;// 设置围栏重复周期的提示文字

	private TextView fence_gps_point_alert_text;// 设置围栏坐标点的提示文字

	private ImageView on_off_image;
	private String device_ID;

	private int screenWidth;
	private int screenHeight;

	/**
	 * There are two stores: userinfo_shPreferences is the user-info file holding the device ID,
	 * and sharedPreferences is a file named after fence_setting, so each fence keeps its own
	 * enable, type, time, repeat, point and order values.
	 */
	private SharedPreferences userinfo_shPreferences;
	private SharedPreferences sharedPreferences;

	private String fence_setting;// 围栏的名称

	private boolean on_off;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because window features can no longer be requested
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.fence_setting);
		// 设置界面的基本组件
		initUI();
	}

	private void initUI() {
		// 获取screen的宽度和高度
		DisplayMetrics dm = new DisplayMetrics();
		// Row heights below are screenHeight / 12 with integer division, e.g. 1920 px gives 160 px
		// for the title bar, the spacer and each of the six rows.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		userinfo_shPreferences = getSharedPreferences(Constant.USER_INFO,
				MODE_APPEND);
		device_ID = userinfo_shPreferences.getString(Constant.DEVICE_ID, "0");

		// getExtras() must be non-null here: the launching intent has to carry FENCE_SETTING,
		// since its value names the preferences file opened next.
		fence_setting = getIntent().getExtras().getString(
				Constant.FENCE_SETTING);
		sharedPreferences = this.getSharedPreferences(fence_setting, Context.MODE_PRIVATE);
		// 获取title bar 对象
		RelativeLayout fence_setting_title = (RelativeLayout) findViewById(R.id.fence_setting_title);
		RelativeLayout fence_setting_spacer = (RelativeLayout) findViewById(R.id.fence_setting_spacer);
		changHeight(fence_setting_title, screenHeight / 12);
		changHeight(fence_setting_spacer, screenHeight / 12);

		title_back = (ImageView) findViewById(R.id.title_back);
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_right = (TextView) findViewById(R.id.title_right);
		title_right.setVisibility(View.GONE);
		title_back.setOnClickListener(this);

		// 设置界面的标题
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Each of the four checks builds deviceID_slot and tests whether it ends with the passed
		// name. On a match it sets the title and stores FENCE_ORDER 0 to 3, the slot index later
		// sent as the second upload field. If several match, the last one's order wins, because
		// they all write the same key before one commit.
		String temp_device_fence_family = device_ID + "_"
				+ Constant.FENCE_SETTING_FAMILY;
		if (temp_device_fence_family.endsWith(fence_setting)) {
			title_middle.setText("家庭围栏设置");
			editor.putString(Constant.FENCE_ORDER, "0");
		}
		String temp_device_fence_company = device_ID + "_"
				+ Constant.FENCE_SETTING_COMPANY;
		if (temp_device_fence_company.endsWith(fence_setting)) {
			title_middle.setText("公司围栏设置");
			editor.putString(Constant.FENCE_ORDER, "1");
		}
		String temp_device_fence_other1 = device_ID + "_"
				+ Constant.FENCE_SETTING_OTHER1;
		if (temp_device_fence_other1.endsWith(fence_setting)) {
			title_middle.setText("其他1围栏设置");
			editor.putString(Constant.FENCE_ORDER, "2");

		}
		String temp_device_fence_other2 = device_ID + "_"
				+ Constant.FENCE_SETTING_OTHER2;
		if (temp_device_fence_other2.endsWith(fence_setting)) {
			title_middle.setText("其他2围栏设置");
			editor.putString(Constant.FENCE_ORDER, "3");
		}
		// Committing here keeps FENCE_ORDER stored for later uploads even if nothing else is
		// changed on this screen.
		editor.commit();
		// 获取设置列表对象
		fence_on_off = (RelativeLayout) findViewById(R.id.fence_on_off);
		on_off_image = (ImageView) findViewById(R.id.on_off_image);

		fence_type = (RelativeLayout) findViewById(R.id.fence_type);
		fence_type_alert_text = (TextView) findViewById(R.id.fence_type_alert_text);
		fence_begin_time = (RelativeLayout) findViewById(R.id.fence_begin_time);
		fence_begin_time_alert_text = (TextView) findViewById(R.id.fence_begin_time_alert_text);
		fence_continue_time = (RelativeLayout) findViewById(R.id.fence_continue_time);
		fence_conitue_time_alert_text = (TextView) findViewById(R.id.fence_conitue_time_alert_text);
		fence_cycle = (RelativeLayout) findViewById(R.id.fence_cycle);
		fence_repeat_cycle_alert_text = (TextView) findViewById(R.id.fence_repeat_cycle_alert_text);

		fence_gps_point = (RelativeLayout) findViewById(R.id.fence_gps_point);
		fence_gps_point_alert_text = (TextView) findViewById(R.id.fence_gps_point_alert_text);

		changHeight(fence_on_off, screenHeight / 12);
		changHeight(fence_type, screenHeight / 12);
		changHeight(fence_begin_time, screenHeight / 12);
		changHeight(fence_continue_time, screenHeight / 12);
		changHeight(fence_cycle, screenHeight / 12);
		changHeight(fence_gps_point, screenHeight / 12);

		// 监听控件
		fence_on_off.setOnClickListener(this);

		fence_type.setOnClickListener(this);
		fence_begin_time.setOnClickListener(this);
		fence_continue_time.setOnClickListener(this);
		fence_cycle.setOnClickListener(this);
		fence_gps_point.setOnClickListener(this);

		// 从sharedPreferences中获取状态参数

		String fence_enable_value = sharedPreferences.getString(
				Constant.FENCE_ENABLE_VALUE, "0");

		// A missing enable flag defaults to "0", so a fence never saved shows the off switch; any
		// value other than "0" shows on.
		if ("0".equals(fence_enable_value)) {// 围栏关闭
			on_off_image.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.layer_switch_off));
		} else {// 围栏开启
			on_off_image.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.layer_switch_on));
		}

		String fence_type_value = sharedPreferences.getString(
				Constant.FENCE_TYPE_VALUE, Constant.FENCE_NO_SETTING);

		// Type "0" is circular and reads FENCE_GPS_POINT, while "1" is square and reads
		// FENCE_GPS_POINT_SQUARE. Any other value, including the FENCE_NO_SETTING default, shows
		// 未设置 in both the type and point rows.
		if ("0".equals(fence_type_value)) { // 圆形围栏
			fence_type_alert_text.setText("圆形");

			String fence_gps_point = sharedPreferences.getString(
					Constant.FENCE_GPS_POINT, Constant.FENCE_NO_SETTING);
			fence_gps_point_alert_text.setText(fence_gps_point);
		} else if ("1".equals(fence_type_value)) {// 方形围栏
			String fence_gps_point_square = sharedPreferences.getString(
					Constant.FENCE_GPS_POINT_SQUARE, Constant.FENCE_NO_SETTING);
			fence_gps_point_alert_text.setText(fence_gps_point_square);
			fence_type_alert_text.setText("方形");
		} else {
			fence_type_alert_text.setText("未设置");
			fence_gps_point_alert_text.setText("未设置");
		}

		// Begin time, duration and repeat are stored raw and only converted for display by
		// FormatTools, with FENCE_NO_SETTING passed in when a key is absent.
		FormatTools formatTools = new FormatTools();
		String fence_begin_time_value = sharedPreferences.getString(
				Constant.FENCE_BEGINE_TIME_VALUE, Constant.FENCE_NO_SETTING);
		fence_begin_time_alert_text.setText(formatTools
				.FormatBegintime(fence_begin_time_value));

		String fence_duration_value = sharedPreferences.getString(
				Constant.FENCE_DURATION_VALUE, Constant.FENCE_NO_SETTING);
		fence_conitue_time_alert_text.setText(formatTools
				.FormatDuration(fence_duration_value));

		String fence_repeat_value = sharedPreferences.getString(
				Constant.FENCE_REPEAT_VALUE, Constant.FENCE_NO_SETTING);
		fence_repeat_cycle_alert_text.setText(formatTools
				.FormatRepeat(fence_repeat_value));

	}

	/**
	 * Only the height of v's existing layout params is rewritten. The cast requires v to sit in a
	 * RelativeLayout, and setLayoutParams is called so the new height is laid out.
	 */
	private void changHeight(View v, int height) {
		RelativeLayout.LayoutParams v_layoutParams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		v_layoutParams.height = height;
		v.setLayoutParams(v_layoutParams);
	}

	@Override
	public void onClick(View v) {
		// One editor is created per click, but only the switch branch uses it.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (v.getId()) {
		case R.id.title_back:// 顶部的返回按钮

			// Back opens the category list explicitly instead of returning to the previous screen,
			// then finishes this activity.
			Intent intent = new Intent(this, FenceCategoryListActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.fence_on_off:// 打开或关闭围栏设置

			// Turning off always succeeds. Turning on happens only when checkParameter finds the
			// type, begin time, duration and the point for the chosen type all set. Otherwise the
			// image and flag stay unchanged, and checkParameter's toast names what is missing.
			String fence_enable_value = sharedPreferences.getString(
					Constant.FENCE_ENABLE_VALUE, "0");

			// 当前是开启状态，将状态改为关闭
			if ("1".equals(fence_enable_value)) {
				on_off_image.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.layer_switch_off));
				// 将状态存入sharedPreferences

				editor.putString(Constant.FENCE_ENABLE_VALUE, "0");
				// The commit runs before the upload because uploadDataToServer rereads
				// FENCE_ENABLE_VALUE from the same preferences to build its last field.
				editor.commit();
				uploadDataToServer();

			} else {
				// 判断信息是否完整
				if (checkParameter()) {
					on_off_image.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.layer_switch_on));
					// 将状态存入sharedPreferences

					editor.putString(Constant.FENCE_ENABLE_VALUE, "1");
					editor.commit();
					uploadDataToServer();

				}
			}

			break;

		case R.id.fence_type:// 设置围栏类型
			// Each row launches its editor with the same fence_setting name and finishes this
			// screen, so a fresh instance runs onCreate and reloads all hints when this screen is
			// started again.
			intent = new Intent(this, FenceTypeSettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();
			break;
		case R.id.fence_begin_time:// 设置开始时间
			intent = new Intent(this, FenceTimeSettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();
			break;
		case R.id.fence_continue_time:// 设置持续时间
			intent = new Intent(this, FenceContinueTimeActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();
			break;
		case R.id.fence_cycle:// 设置重复周期
			intent = new Intent(this, FenceRepeatCycleActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();
			break;
		case R.id.fence_gps_point:// 设置坐标点

			intent = new Intent(this, FenceGpsPointSettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * Collects the fence from preferences into an ordered list and hands it to
	 * FenceDataInteraction. The order is device ID, FENCE_ORDER, type, begin time, duration,
	 * repeat, then the point fields, and finally the enable flag. Defaults fill any missing key,
	 * e.g. begin time "0000".
	 */
	private void uploadDataToServer() {

		FenceDataInteraction fenceDataInteraction = new FenceDataInteraction();
		// The device ID is reread from the user-info file rather than taken from the field set in
		// initUI.
		SharedPreferences sharedPreferences_user = getSharedPreferences(
				Constant.USER_INFO, Context.MODE_PRIVATE);
		String device_ID = sharedPreferences_user.getString(Constant.DEVICE_ID,
				"0");
		String ef_enable = sharedPreferences.getString(
				Constant.FENCE_ENABLE_VALUE, "0");

		String ef_type = sharedPreferences.getString(Constant.FENCE_TYPE_VALUE,
				"0");
		String ef_begin_time = sharedPreferences.getString(
				Constant.FENCE_BEGINE_TIME_VALUE, "0000");
		String ef_duration_time = sharedPreferences.getString(
				Constant.FENCE_DURATION_VALUE, "0");
		String ef_repeat = sharedPreferences.getString(
				Constant.FENCE_REPEAT_VALUE, "0");

		String ef_order = sharedPreferences.getString(
				Constant.FENCE_ORDER, "0");

		ArrayList<String> datas = new ArrayList<String>();
		datas.add(device_ID);
		datas.add(ef_order);
		datas.add(ef_type);
		datas.add(ef_begin_time);
		datas.add(ef_duration_time);
		datas.add(ef_repeat);

		// Square fences need a point value with four comma-separated parts. Each adjacent pair is
		// swapped when added, so "a,b,c,d" is sent as b, a, d, c, giving an 11-entry list.
		if ("1".equals(ef_type)) {
			String ef_gps_point = sharedPreferences.getString(
					Constant.FENCE_GPS_POINT_SQUARE, "0,0,0,0");
			String[] datas_square = ef_gps_point.split(",");
			datas.add(datas_square[1]);
			datas.add(datas_square[0]);
			datas.add(datas_square[3]);
			datas.add(datas_square[2]);
			datas.add(ef_enable);
			fenceDataInteraction.uploadSquareFenceData(datas);
		} else {
			// Circular fences use three parts: the first two are swapped and the third is kept, so
			// "a,b,c" is sent as b, a, c, giving a 10-entry list.
			String ef_gps_point = sharedPreferences.getString(
					Constant.FENCE_GPS_POINT, "0,0,0");
			String[] datas_circle = ef_gps_point.split(",");
			datas.add(datas_circle[1]);
			datas.add(datas_circle[0]);
			datas.add(datas_circle[2]);
			datas.add(ef_enable);
			fenceDataInteraction.uploadFenceData(datas);
			// Prints the circular upload list to standard output, one entry per line.
			for (int i = 0; i < datas.size(); i++) {
				System.out.println(datas.get(i));
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the category list, as the title back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, FenceCategoryListActivity.class);
			startActivity(intent);
			finish();
		}

		// Returning true for back consumes the key, so the default back handling does not also run
		// after finish; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	/**
	 * Checks the type, begin time, duration, then the point key matching the type, in that order.
	 * It stops at the first one still equal to FENCE_NO_SETTING and shows a toast naming it.
	 * Repeat is not checked. It returns true, and shows 设置成功, only when all the checks pass.
	 */
	private boolean checkParameter() {

		boolean result = false;
		String fence_type_value = sharedPreferences.getString(
				Constant.FENCE_TYPE_VALUE, Constant.FENCE_NO_SETTING);
		// 判断围栏类型是否设置
		if (Constant.FENCE_NO_SETTING.equals(fence_type_value)) {
			Toast.makeText(this.getApplicationContext(), "围栏类型未设置",
					Toast.LENGTH_LONG).show();

		} else {
			// 判断开始时间是否设置
			String fence_begin_time_value = sharedPreferences.getString(
					Constant.FENCE_BEGINE_TIME_VALUE, Constant.FENCE_NO_SETTING);
			if (Constant.FENCE_NO_SETTING.equals(fence_begin_time_value)) {
				Toast.makeText(this.getApplicationContext(), "开始时间未设置",
						Toast.LENGTH_LONG).show();
			} else {
				// 判断持续时间是否设置
				String fence_duration_value = sharedPreferences.getString(
						Constant.FENCE_DURATION_VALUE, Constant.FENCE_NO_SETTING);

				if (Constant.FENCE_NO_SETTING.equals(fence_duration_value)) {
					Toast.makeText(this.getApplicationContext(), "持续时间未设置",
							Toast.LENGTH_LONG).show();
				} else {
					// 判断坐标点是否设置
					fence_type_value = sharedPreferences.getString(
							Constant.FENCE_TYPE_VALUE, Constant.FENCE_NO_SETTING);
					if ("0".equals(fence_type_value)) {
						String fence_gps_point = sharedPreferences.getString(
								Constant.FENCE_GPS_POINT, Constant.FENCE_NO_SETTING);
						if (Constant.FENCE_NO_SETTING.equals(fence_gps_point)) {
							Toast.makeText(this.getApplicationContext(), "坐标点未设置",
									Toast.LENGTH_LONG).show();
						} else {// 所有参数设置完整
							Toast.makeText(this.getApplicationContext(), "设置成功",
									Toast.LENGTH_LONG).show();
							result = true;
						}
					} else {
						String fence_gps_point_square = sharedPreferences
								.getString(Constant.FENCE_GPS_POINT_SQUARE,
										Constant.FENCE_NO_SETTING);
						if (Constant.FENCE_NO_SETTING.equals(fence_gps_point_square)) {
							Toast.makeText(this.getApplicationContext(),
									"坐标点未设置", Toast.LENGTH_LONG).show();

						} else {// 所有参数设置完整
							Toast.makeText(this.getApplicationContext(), "设置成功",
									Toast.LENGTH_LONG).show();
							result = true;
						}

					}

				}
			}
		}

		return result;

	}
}
