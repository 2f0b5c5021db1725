/*
 * Lists the user's device names from SharedPreferences and lets a long press rename one.
 * Confirming writes the new name into the list, refreshes the adapter, and sends the rename to the
 * server on a background thread. A reply whose JSON "return" is "0" counts as success. When the
 * renamed device is the current one, the stored current-device name is then updated. The back key
 * and both title buttons return to Main_Activity.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalix.suizbao.R;
import com.bralalix.suizbao.net.UserInfoDataInteraction;
import com.bralalix.suizbao.utils.Constant;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity implements View.OnClickListener,AdapterView.OnItemLongClickListener{
	private ImageView title_back;
	private TextView title_confirm;
	private ListView user_device_list;
	/**
	 * Names and ids are split from comma-joined preference strings and kept parallel: index i of
	 * the names matches index i of the ids, e.g. "A,B" and "1,2" pair A with 1.
	 */
	private String[] user_device_lists;
	private String[] user_device_id_lists;
	private MyAdapter adapter;
	private PopupWindow popupWindow;
	private EditText radius_value;
	private TextView user_device_name;
	private String phone_num;
	/**
	 * Set by onItemLongClick and read later by the popup's confirm listener to find the row and
	 * its id.
	 */
	private int current_postion;
	private SharedPreferences sharedPreferences;
	private String device_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info);
		title_confirm=(TextView) findViewById(R.id.title_right);
		title_back=(ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_confirm.setOnClickListener(this);
		sharedPreferences=this.getSharedPreferences(Constant.USER_INFO, MODE_PRIVATE);
		String user_device_list_str=sharedPreferences.getString(Constant.USER_DEVICE_NAME_LIST, "");
		String user_device_id_list_str=sharedPreferences.getString(Constant.USER_DEVICE_ID_LIST, "");
		// An empty stored string still splits into a one-element array holding "", so the list
		// then shows one blank row.
		user_device_lists=user_device_list_str.split(",");
		user_device_id_lists=user_device_id_list_str.split(",");
		user_device_list=(ListView) findViewById(R.id.user_device_list);
		// Sent as phoneNum with every rename request.
		phone_num=sharedPreferences.getString(Constant.USER_NAME, "获取用户名失败");
		// Compared with the renamed device's id to decide whether CURRENT_DEVICE_NAME must change.
		device_id=sharedPreferences.getString(Constant.CURRENT_DEVICE_ID, "");
		
		adapter=new MyAdapter(UserInfoActivity.this, user_device_lists);
		user_device_list.setAdapter(adapter);
		
		user_device_list.setOnItemLongClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			Intent intent=new Intent(this, Main_Activity.class);
			startActivity(intent);
			finish();
			break;
		
		case R.id.title_right:
			Intent intent2=new Intent(this, Main_Activity.class);
			startActivity(intent2);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Back goes to Main_Activity; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent(this, Main_Activity.class);
			startActivity(intent);
			finish();
		}
		// Returning true for back consumes the key, so the default back handling does not also run
		// after the manual finish.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps a reference to user_device_lists rather than a copy, so the confirm listener's write
	 * shows up after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context context;
		private String[] datas;
		public MyAdapter(Context context, String[] datas) {
			this.context=context;
			mInflater=LayoutInflater.from(context);
			this.datas=datas;
		}
		@Override
		public int getCount() {
			return datas.length;
		}
		@Override
		public Object getItem(int position) {
			return datas[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView.
			View view=mInflater.inflate(R.layout.user_device_list_item, null);
			TextView user_device_name=(TextView) view.findViewById(R.id.user_device_name);
			user_device_name.setText(datas[position]);
			return view;
		}

	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		current_postion = position;
		user_device_name=(TextView) view.findViewById(R.id.user_device_name);
		//==========自定义对话框来实现修改单设备名称的功能============
		LayoutInflater mLayoutInflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View vPopWindow = mLayoutInflater.inflate(R.layout.popwindous_userinfo,null, false);// 获得布局文件，通过vPopWindow
		// Alpha 100 out of 255 makes the popup background partly see-through.
		vPopWindow.getBackground().setAlpha(100);//设置对话框的透明度，此值还可以根据需求更改
		TextView radius_text=(TextView) vPopWindow.findViewById(R.id.radius_text);
		radius_value=(EditText) vPopWindow.findViewById(R.id.radius_value);
		radius_text.setText("请输入新的设备名称");
		radius_value.setHint("设备名称");
		// Focusable is true so the popup receives key input for the name EditText.
		popupWindow = new PopupWindow(vPopWindow,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);// 创建对话框
		
		popupWindow.showAtLocation(vPopWindow, Gravity.CENTER, 0, 0);//显示对话框，无论此对话框是否为应用的子对话框，都会相当于充满了屏幕一般；
		
		TextView fence_location_cancle=(TextView) vPopWindow.findViewById(R.id.fence_location_cancle);
		fence_location_cancle.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();		
			}
			
		});
		TextView fence_location_confirm=(TextView) vPopWindow.findViewById(R.id.fence_location_confirm);
		fence_location_confirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The list entry changes right away, before the server has replied.
				user_device_lists[current_postion]=radius_value.getText().toString();
				adapter.notifyDataSetChanged();
				CommitUserInfoToService(radius_value.getText().toString(), user_device_id_lists[current_postion], phone_num);
			}
			
		});
		return true;
	}


	/**
	 * The request blocks, so it runs on a new thread; runOnUiThread brings the reply back for
	 * toasts and preference writes.
	 */
	protected void CommitUserInfoToService(final String newName,final String deviceId,final String phoneNum) {
		// 网络请求在子线程中进行，结果回到主线程显示
		new Thread() {
			public void run() {
				HttpClient httpClient=new DefaultHttpClient();
				UserInfoDataInteraction userInfoDataInteraction=new UserInfoDataInteraction();
				final String msg=userInfoDataInteraction.modifyDeviceName(httpClient, newName, deviceId, phoneNum);
				runOnUiThread(new Runnable() {
					public void run() {
						// An empty reply from modifyDeviceName gets its own toast and is never
						// parsed.
						if ("".equals(msg)) {
							Toast.makeText(getApplicationContext(), "返回值为空", Toast.LENGTH_SHORT).show();
						}else {
							try {
								JSONObject jsobj=new JSONObject(msg);
								String return_value=jsobj.getString("return");
								if ("0".equals(return_value)){
									Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
									// Only the currently selected device's stored name is
									// refreshed; renaming another device leaves
									// CURRENT_DEVICE_NAME untouched.
									if (deviceId.equals(device_id)) {
										SharedPreferences.Editor editor=sharedPreferences.edit();
										editor.putString(Constant.CURRENT_DEVICE_NAME, newName);
										editor.commit();
									}
					
								}else {
									Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
			};
		}.start();
	}
	
}
