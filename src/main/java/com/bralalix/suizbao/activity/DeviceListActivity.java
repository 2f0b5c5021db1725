/*
 * Shows the vehicles for the phone number passed in the launching intent and opens the
 * live-location screen for a tapped one. onCreate sizes the title bar, reads the extra, starts a
 * background thread that fetches and parses the list, and sets the item click listener. The thread
 * hands a non-empty result to the handler, which stores it in carInfos, attaches the adapter and
 * hides the loading text; an empty result only shows a toast. Rows exist only after the handler
 * has run, so clicks always find carInfos set.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalix.suizbao.R;
import com.bralalix.suizbao.net.DataInteraction;
import com.bralalix.suizbao.utils.DataParse;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class DeviceListActivity extends Activity {
	private TextView get_device_dialog_TV;
	private ListView device_list_lv;
	private String phone_num;
	private DataInteraction dataInteraction;
	private HttpClient httpClient;
	private DataParse dataParse;
	/**
	 * Created on the main thread without a Looper argument, so handleMessage runs on the main
	 * thread, where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The unchecked cast relies on the worker thread putting only an ArrayList<String>
			// into msg.obj.
			carInfos = (ArrayList<String>) msg.obj;
			DeviceListAdapter adapter = new DeviceListAdapter(DeviceListActivity.this, carInfos);
			device_list_lv.setAdapter(adapter);
			get_device_dialog_TV.setVisibility(View.GONE);				
		}

	};
	// 用户的设备编号列表
	private ArrayList<String> carInfos;

	// 屏幕宽度
	private int screenWidth;
	// 屏幕高度
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏并将其设置为无标题的窗口
		setContentView(R.layout.device_list);
		initTitle();
		initData();
		getUserDevices();
		openRealLocationUI();
	}

	/**
	 * Casts to RelativeLayout.LayoutParams, so the view's parent must be a RelativeLayout; only
	 * the height changes.
	 */
	private void changView(View v, int height) { // 改变界面中控件
		RelativeLayout.LayoutParams v_layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		v_layoutParams.height = height;
		v.setLayoutParams(v_layoutParams);
	}

	private void initTitle() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels; // 获取屏幕宽度
		screenHeight = dm.heightPixels; // 获取屏幕高度

		// 设置标题栏大小
		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		RelativeLayout spacer = (RelativeLayout) findViewById(R.id.spacer);
		// Example: on a screen 1920 pixels high, both the title bar and the spacer become 160
		// pixels tall.
		changView(title, screenHeight / 12);
		changView(spacer, screenHeight / 12);
		// 初始化标题栏组件
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		TextView title_middle = (TextView) findViewById(R.id.title_middle);
		TextView title_right = (TextView) findViewById(R.id.title_right);
		title_middle.setText("设备列表");
		title_right.setVisibility(View.GONE);
		// 设置监听事件
		title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DeviceListActivity.this, Main_Activity.class);
				// Sends the phone number on to Main_Activity under the same key it was read from.
				intent.putExtra("phone_num", phone_num);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		// A missing phone_num key leaves the field null, and getUserDevices then starts no
		// request.
		phone_num = bundle.getString("phone_num");
		get_device_dialog_TV = (TextView) findViewById(R.id.get_device_dialog_TV);
		device_list_lv = (ListView) findViewById(R.id.device_listView);
		dataInteraction = new DataInteraction();
		// One client per activity instance; the worker thread shuts its connection manager down
		// after its single request.
		httpClient = new DefaultHttpClient();
		dataParse = new DataParse();
	}

	private void openRealLocationUI() {
		device_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes carInfos, the same list the adapter shows; each row is "id,plate".
				String[] carInfo = carInfos.get(position).split(",");
				// 进入实时的界面,传入该设备的编号
				Intent intent=new Intent(DeviceListActivity.this,RealLocationActivity.class);
				// The text before the first comma goes out as the id and the next part as the
				// name, e.g. "1001,A123" gives 1001 and A123.
				intent.putExtra("device_id", carInfo[0]);
				intent.putExtra("device_name", carInfo[1]);
				// This activity is not finished, so Back from the location screen returns to the
				// list.
				startActivity(intent);
			}
		});
	}
	// 获取用户所有车辆信息
	private void getUserDevices() {
		// With no phone number nothing is fetched and the loading text stays visible.
		if (phone_num != null) {
			// The network call runs off the main thread; results reach the views only through
			// runOnUiThread or the handler.
			new Thread() {
				public void run() {
					String jsonData = dataInteraction.getUserCarInfos(httpClient,
							phone_num);
					httpClient.getConnectionManager().shutdown();
					ArrayList<String> carInfos = dataParse.getUserCarInfos(
							jsonData, "data", "ciDevid");
					// Any empty result, whatever its cause, gets the same network toast and leaves
					// the list without an adapter.
					if (carInfos.size() == 0) {
						// Toast 只能在主线程中显示
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "获取列表失败,请检查您的网络是否通畅", Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						// The list travels in obj alone; handleMessage checks no other field and
						// treats every message as a result.
						Message msg = new Message();
						msg.obj = carInfos;
						handler.sendMessage(msg);
					}
				};
			}.start();			
		}
	}
	// 设备列表适配器
	public class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private ArrayList<String> names;
		private WindowManager wManage;

		/**
		 * @param context
		 *            Context 上下文
		 * @param names
		 *            ArrayList<String> 设备编号列表
		 */
		public DeviceListAdapter(Context context, ArrayList<String> names) {
			this.context = context;
			this.names = names;
			this.mInflater = LayoutInflater.from(context);
			wManage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}

		public int getCount() {
			return names.size();
		}

		public Object getItem(int position) {
			return names.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row, sets its height to a twelfth of the screen height
			// read in initTitle, and shows the whole list entry as text.
			convertView = mInflater.inflate(R.layout.device_list_item, null);
			RelativeLayout device_list_item = (RelativeLayout) convertView.findViewById(R.id.device_list_item); 
			changView(device_list_item, screenHeight / 12);
			TextView tv_name = (TextView) convertView.findViewById(R.id.device_name);
			tv_name.setText(names.get(position));
			return convertView;
		}
	}
}
