/*
 * Shows a wheel-style date and time picker that starts at the current moment and saves a chosen
 * start time for one fence. onCreate opens the SharedPreferences file named by the FENCE_SETTING
 * extra, sizes the title bar, then builds the picker through WheelMain. Tapping the title's right
 * button stores wheelMain.getStartTimeParameter() under FENCE_BEGINE_TIME_VALUE and returns to
 * Fence_SettingActivity. The back button and the back key return without saving.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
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

public class FenceTimeSettingActivity extends Activity implements View.OnClickListener{

	//Title
	private TextView title_middle;
	private ImageView title_back;
	private TextView title_right;

	WheelMain wheelMain;

	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:ss");

	private boolean hasTime = true; //如果为true则显示日期和时间控件，否则只有日期
	private Intent intent;
	private SharedPreferences sharedPreferences;
	private String fence_time;

	private String fence_setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.fence_time_setting);

		// The extra must be present; its value names the preferences file and is handed back to
		// the setting screen on every exit path.
		fence_setting = this.getIntent().getExtras().getString(Constant.FENCE_SETTING);
		sharedPreferences = getSharedPreferences(fence_setting, MODE_PRIVATE);
		
		initTitle();
		initDatePicker();
	}

	private void changView(View v, int height) {
		RelativeLayout.LayoutParams v_layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		v_layoutParams.height = height;
		v.setLayoutParams(v_layoutParams);
	}
	private void initTitle(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		RelativeLayout title = (RelativeLayout)findViewById(R.id.fence_time_setting_title);
		RelativeLayout spacer = (RelativeLayout)findViewById(R.id.fence_time_setting_spacer);
		changView(title, screenHeight / 12);
		changView(spacer, screenHeight / 12);
		title_middle = (TextView)findViewById(R.id.title_middle);
		title_back = (ImageView)findViewById(R.id.title_back);
		title_right = (TextView)findViewById(R.id.title_right);
		title_back.setOnClickListener(this);
		title_right.setOnClickListener(this);
		title_middle.setText("围栏时间设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			intent = new Intent(this,Fence_SettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();
			break;

		case R.id.title_right:
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Only the start time is written here, in whatever format WheelMain returns it.
			editor.putString(Constant.FENCE_BEGINE_TIME_VALUE, wheelMain.getStartTimeParameter());
			editor.commit();
			intent = new Intent(this,Fence_SettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void initDatePicker() {
		final   Calendar calendar   =   Calendar.getInstance();     

		// Built from today's year, month and day, with Calendar's zero-based month shifted up by
		// one.
		final String date = calendar.get(Calendar.YEAR) + "-"+( calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);

		LinearLayout timePicker1 = (LinearLayout)findViewById(R.id.timePicker1);

		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timePicker1,hasTime);

		// Assigned before either init call, so WheelMain already holds the screen height when the
		// wheels are set up.
		wheelMain.screenheight = screenInfo.getHeight();

		// The calendar is reset to the parsed value only when JudgeDate accepts the string; on a
		// ParseException the trace is printed and the calendar keeps the current time.
		if(JudgeDate.isDate(date, "yyyy-MM-dd hh:ss")){
			try {
				calendar.setTime(dateFormat.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		int year  = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is passed as 0, and the hour is taken from the
		// 24-hour field.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		// hasTime starts true and is never changed in this class, so the five-argument call with
		// hour and minute is the one taken.
		if(hasTime) {

			wheelMain.initDateTimePicker(year,month,day,hour,min);

		}else {

			wheelMain.initDateTimePicker(year,month,day);

		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent(this,Fence_SettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();
		}
		// Consumes the back key after reopening the setting screen; other keys fall through to the
		// superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}


}
