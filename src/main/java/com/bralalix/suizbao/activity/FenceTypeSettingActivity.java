/*
 * Lets the user choose a fence shape, square or circle, stored as "1" or "0" under
 * FENCE_TYPE_VALUE in the SharedPreferences file named by the FENCE_SETTING extra. onCreate sizes
 * the title, then initFenceTypeList wires both rows and marks the saved choice. Tapping a row
 * commits the choice at once and returns to Fence_SettingActivity, so there is no separate save
 * button. The back button and the back key return without writing.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalix.suizbao.R;
import com.bralalix.suizbao.utils.Constant;

public class FenceTypeSettingActivity extends Activity implements View.OnClickListener{

	//Title
	private TextView title_middle;
	private ImageView title_back;
	private TextView title_right;
	//围栏单选选择
	private RelativeLayout fence_type_square;
	private RelativeLayout fence_type_circle;
	private ImageView square_duihao;
	private ImageView circle_duihao;
	private int screenWidth;
	private int screenHeight;
	private SharedPreferences sharedPreferences;
	private Intent intent;
	private String fence_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fence_type_setting);
		// Order matters: initTitle sets screenHeight, which initFenceTypeList then uses to give
		// each option row a twelfth of the screen height.
		initTitle();
		initFenceTypeList();
	}
	private void changView(View v, int height) {
		RelativeLayout.LayoutParams v_layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		v_layoutParams.height = height;
		v.setLayoutParams(v_layoutParams);
	}
	private void initTitle(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		RelativeLayout title = (RelativeLayout)findViewById(R.id.fence_type_setting_title);
		RelativeLayout spacer = (RelativeLayout)findViewById(R.id.fence_type_setting_spacer);
		changView(title, screenHeight / 12);
		changView(spacer, screenHeight / 12);
		title_back = (ImageView)findViewById(R.id.title_back);
		title_right = (TextView)findViewById(R.id.title_right);
		title_middle = (TextView)findViewById(R.id.title_middle);
		title_middle.setText("围栏类型设置");
		title_back.setOnClickListener(this);
		// The right title button is hidden because a choice is saved as soon as a row is tapped.
		title_right.setVisibility(View.GONE);
	}
	private void initFenceTypeList() {
		fence_type_square = (RelativeLayout)findViewById(R.id.fence_type_square);
		fence_type_circle = (RelativeLayout)findViewById(R.id.fence_type_circle);
		square_duihao = (ImageView)findViewById(R.id.square_duihao);
		circle_duihao = (ImageView)findViewById(R.id.circle_duihao);
		fence_type_square.setOnClickListener(this);
		fence_type_circle.setOnClickListener(this);
		changView(fence_type_square, screenHeight / 12);
		changView(fence_type_circle, screenHeight / 12);
		// Unlike the other fence screens, this one reads the extra here rather than in onCreate;
		// getExtras() must be non-null.
		fence_setting = this.getIntent().getExtras().getString(Constant.FENCE_SETTING);
		sharedPreferences = getSharedPreferences(fence_setting, MODE_PRIVATE);
		// A missing value falls back to "未设置", which matches neither branch, so both check marks
		// keep the layout's own visibility.
		String type_str = sharedPreferences.getString(Constant.FENCE_TYPE_VALUE, "未设置");
		if("1".equals(type_str)){
			square_duihao.setVisibility(View.VISIBLE);
			circle_duihao.setVisibility(View.GONE);
		}else if("0".equals(type_str)){
			circle_duihao.setVisibility(View.VISIBLE);
			square_duihao.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// An editor is opened on every click, but only the two row branches put a value and
		// commit; the back branch writes nothing.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (v.getId()) {
		case R.id.title_back://返回按钮
			openFenceSettingActivity();
			break;
		case R.id.fence_type_square:
			editor.putString(Constant.FENCE_TYPE_VALUE, "1");
			editor.commit();
			square_duihao.setVisibility(View.VISIBLE);
			circle_duihao.setVisibility(View.GONE);
			openFenceSettingActivity();
			break;
		case R.id.fence_type_circle:
			editor.putString(Constant.FENCE_TYPE_VALUE, "0");
			editor.commit();
			square_duihao.setVisibility(View.GONE);
			circle_duihao.setVisibility(View.VISIBLE);
			openFenceSettingActivity();
			break;

		default:
			break;
		}
	}
	/**
	 * Reopens the setting screen with the same preferences name, then finishes this one so it
	 * closes instead of staying open behind it.
	 */
	private void openFenceSettingActivity() {
		intent = new Intent(this,Fence_SettingActivity.class);
		intent.putExtra(Constant.FENCE_SETTING, fence_setting);
		startActivity(intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent(this,Fence_SettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();
		}
		// Returns true for the back key so the default back handling is skipped after the manual
		// navigation.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
