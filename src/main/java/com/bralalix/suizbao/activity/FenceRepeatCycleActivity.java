/*
 * Lets the user pick which weekdays a fence repeats on, kept as a seven-character string of '0'
 * and '1' where index 0 is Monday and index 6 is Sunday. onCreate opens the SharedPreferences file
 * named by the FENCE_SETTING extra. initDataList then loads the string and hands it to the inner
 * adapter, which draws a check mark on rows holding '1'. Row taps change only the in-memory
 * string, which is committed when the title's right button is tapped. The back button and the back
 * key return to Fence_SettingActivity without saving.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalix.suizbao.R;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.FormatTools;

import java.util.ArrayList;

public class FenceRepeatCycleActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	//Title
	private TextView title_middle;
	private ImageView title_back;
	private TextView title_right;
	private ArrayList<String> names;
	
	/**
	 * Filled by initTitle and read later by the adapter to size each row, so initTitle must run
	 * before the list is built.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Pending weekday mask: rows read it when drawn and taps replace it, but it reaches
	 * SharedPreferences only through the right title button.
	 */
	private String fence_repeat_value;

	private SharedPreferences sharedPreferences;
	private String fence_setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fence_repeat_cycle);
		// getExtras() must be non-null; the extra names the preferences file, so each fence
		// setting has its own file, and the same name is passed back on every exit path.
		fence_setting = this.getIntent().getExtras().getString(Constant.FENCE_SETTING);
		sharedPreferences = getSharedPreferences(fence_setting, MODE_PRIVATE);
		initTitle();
		initDataList();
	}
	/**
	 * Sets a view's height in pixels; the cast requires the view to sit inside a RelativeLayout,
	 * otherwise it throws ClassCastException.
	 */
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
		RelativeLayout title = (RelativeLayout)findViewById(R.id.fence_repeat_setting_title);
		RelativeLayout spacer = (RelativeLayout)findViewById(R.id.fence_repeat_setting_spacer);
		// Title bar and spacer each take a twelfth of the screen height, e.g. 160 px on a 1920 px
		// tall display.
		changView(title, screenHeight / 12);
		changView(spacer, screenHeight / 12);
		title_middle = (TextView)findViewById(R.id.title_middle);
		title_back = (ImageView)findViewById(R.id.title_back);
		title_right = (TextView)findViewById(R.id.title_right);
		title_back.setOnClickListener(this);
		title_right.setOnClickListener(this);
		title_middle.setText("围栏周期设置");
	}
	private void initDataList(){
		
		// A missing key yields "0000000", meaning no day selected, so every row starts unchecked.
		fence_repeat_value = sharedPreferences.getString(Constant.FENCE_REPEAT_VALUE, "0000000");
		System.out.println("fence_repeat_value:"+fence_repeat_value);
		names = new ArrayList<String>();
		names.add("周一");
		names.add("周二");
		names.add("周三");
		names.add("周四");
		names.add("周五");
		names.add("周六");
		names.add("周日");
		// Row order must match the mask: position 0 (周一) reads chars[0] and position 6 (周日) reads
		// chars[6].
		RepeatCycleAdapter adapter = new RepeatCycleAdapter(getApplicationContext(),names);
		ListView cycle_listView = (ListView)this.findViewById(R.id.cycle_listView);
		cycle_listView.setAdapter(adapter);
		cycle_listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every position from 0 to 6 runs the same toggle; any other position is ignored.
		switch (position) {
		case 0:
			showDuihao(view,position);
			break;
		case 1:
			showDuihao(view,position);
			break;
		case 2:
			showDuihao(view,position);
			break;
		case 3:
			showDuihao(view,position);
			break;
		case 4:
			showDuihao(view,position);
			break;
		case 5:
			showDuihao(view,position);
			break;
		case 6:
			showDuihao(view,position);
			break;
		default:
			break;
		}
	}
	/**
	 * Flips the tapped row's check mark by reading the mask before it is updated: '1' hides the
	 * mark and '0' shows it. For mask "1000000" and position 0 the mark is hidden, and the result
	 * of FormatTools.FormatRepeatValue becomes the new mask. A mask that is not exactly seven
	 * characters long leaves both the view and the mask unchanged.
	 */
	private void showDuihao(View view, int position) {
		ImageView date_duihao = (ImageView)view.findViewById(R.id.date_duihao);
		
		char[] chars = fence_repeat_value.toCharArray();
		if(chars.length == 7){
			if('1' == chars[position]){
				date_duihao.setVisibility(View.GONE);
			}else if('0' == chars[position]){
				date_duihao.setVisibility(View.VISIBLE);
			}
			fence_repeat_value = FormatTools.FormatRepeatValue(fence_repeat_value, position);
		}
		
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_back:
			intent = new Intent(this,Fence_SettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();
			break;

		case R.id.title_right:
			// Only this branch persists the mask; commit writes synchronously before the setting
			// screen is reopened.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(Constant.FENCE_REPEAT_VALUE, fence_repeat_value);
			System.out.println("周期:"+fence_repeat_value);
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,Fence_SettingActivity.class);
			intent.putExtra(Constant.FENCE_SETTING, fence_setting);
			startActivity(intent);
			finish();
		}
		// Returning true for the back key consumes it, so the default back handling does not run
		// after this screen has already finished; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Must stay an inner class, because getView reads the activity's screenHeight,
	 * fence_repeat_value and changView.
	 */
	public class RepeatCycleAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private ArrayList<String> names;
		private Context context;
		public RepeatCycleAdapter(Context context,ArrayList<String> names) {
			super();
			this.context = context;
			this.names = names;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row shows
			// the current mask whenever it is redrawn.
			View view = mInflater.inflate(R.layout.fence_repeat_cycle_item, null);
			RelativeLayout date = (RelativeLayout)view.findViewById(R.id.date);
			changView(date, screenHeight / 12);
			TextView name_TV = (TextView)view.findViewById(R.id.date_name);
			ImageView date_duihao = (ImageView)view.findViewById(R.id.date_duihao);
			
			name_TV.setText(names.get(position));
			char[] chars = fence_repeat_value.toCharArray();
			// '1' shows the check mark, while '0' or any other character hides it; a mask of the
			// wrong length leaves the layout's default visibility.
			if(chars.length == 7){
				if('0' == chars[position]){
					date_duihao.setVisibility(View.GONE);
				}else if('1'== chars[position]){
					date_duihao.setVisibility(View.VISIBLE);
				}else{
					date_duihao.setVisibility(View.GONE);
				}
			}
			return view;
		}
		
	}

}
