/*
 * Lets the user pick a fence's duration on a wheel date-time picker and stores it in that fence's
 * preference file. The file name arrives in the FENCE_SETTING extra and is used to open the file.
 * The picker starts at the current date and time. The title's right button saves the picker's
 * value and returns to Fence_SettingActivity; back, by button or key, returns there without
 * saving, and both pass on the same extra.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalix.suizbao.R;
import com.bralalix.suizbao.datePicker.JudgeDate;
import com.bralalix.suizbao.datePicker.ScreenInfo;
import com.bralalix.suizbao.datePicker.WheelMain;
import com.bralalix.suizbao.utils.Constant;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FenceContinueTimeActivity extends Activity implements
		View.OnClickListener {
	/**
	 * The preference file name for one fence, received on launch and handed back unchanged on
	 * every exit.
	 */
	private String fence_setting;
	// View
	private ImageView title_back;
	private TextView title_middle;
	private TextView title_right;
	// sharedPreferences
	private SharedPreferences sharedPreferences;
	// 提交数值
	private String fence_time;
	// Intent跳转
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fence_continue_time);
		// getExtras is null when the activity starts without extras, and onCreate then fails, so
		// callers must send FENCE_SETTING.
		Bundle bundle = getIntent().getExtras();
		fence_setting = bundle.getString(Constant.FENCE_SETTING);
		sharedPreferences = getSharedPreferences(fence_setting,
				Context.MODE_PRIVATE);
		initTitle();
		// initDatePicker sets wheelMain, which the save button in onClick relies on.
		initDatePicker();
	}

	private void changView(View v, int height) {
		RelativeLayout.LayoutParams v_layoutParams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		v_layoutParams.height = height;
		v.setLayoutParams(v_layoutParams);
	}

	private void initTitle() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		@SuppressWarnings("unused")
		int widthPixels = dm.widthPixels;// 宽
		int screenHeight = dm.heightPixels;// 高
		// 实例化
		RelativeLayout title = (RelativeLayout) findViewById(R.id.fence_time_setting_title);
		RelativeLayout spacer = (RelativeLayout) findViewById(R.id.fence_time_setting_spacer);
		// 设置
		changView(title, screenHeight / 12);
		changView(spacer, screenHeight / 12);
		// 实例化
		title_middle = (TextView) findViewById(R.id.title_middle);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_right = (TextView) findViewById(R.id.title_right);
		// 设置点击事件监听器
		title_back.setOnClickListener(this);
		// 设置右边按下的监听器
		title_right.setOnClickListener(this);
		// 设置文字内容
		title_middle.setText("围栏时间设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:// 返回
			intent = new Intent(FenceContinueTimeActivity.this,
					Fence_SettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();
			break;
		case R.id.title_right:
			// 获取相关参数并存储
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(Constant.FENCE_DURATION_VALUE,
					wheelMain.getEndTimeParameter());
			editor.commit();
			// 跳转
			intent = new Intent(FenceContinueTimeActivity.this,
					Fence_SettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	// 初始化时间
	WheelMain wheelMain;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:ss");
	/**
	 * True here, so initDatePicker takes the five-argument branch that includes hour and minute.
	 */
	private boolean hasTime = true; // 是否显示时间

	private void initDatePicker() {
		Calendar calendar = Calendar.getInstance();
		// Builds a date-only string with a 1-based month and no zero padding.
		String time = calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);

		LinearLayout timePickerView1 = (LinearLayout) findViewById(R.id.timePicker1);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timePickerView1, hasTime);
		// The screen height is given to the picker before initDateTimePicker runs.
		wheelMain.screenheight = screenInfo.getHeight();

		// 最少选择年月日
		if (JudgeDate.isDate(time, "yyyy-MM-dd hh:ss")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// MONTH is passed 0-based, as Calendar returns it, and HOUR_OF_DAY runs from 0 to 23.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}
	}

	// 返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent(FenceContinueTimeActivity.this,
					Fence_SettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();
		}
		// Returning true for back consumes the key, so this screen's own navigation replaces the
		// default.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
