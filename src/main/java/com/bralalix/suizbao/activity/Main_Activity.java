/*
 * Home screen that shows the login state in the title bar, the push connection status, a
 * three-image banner that turns itself, and a grid of entries that either open another screen or
 * show a toast. onCreate injects the views, then initUI reads the saved user name and password,
 * and initAd builds the banner pager. Between onStart and onStop a single-thread scheduler wakes
 * every 5 seconds and posts to the main-thread handler, which moves the pager on. The page
 * listener keeps the caption, the dots and currentItem in step, so manual swipes and automatic
 * turns share one position. The status receiver lives from onCreate to onDestroy.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bralalix.suizbao.R;
import com.bralalix.suizbao.adapter.AdAdapter2;
import com.bralalix.suizbao.utils.ConnStatusUtils;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.MyAlertDialog;
import com.bralalix.suizbao.utils.ScreenAdapter;
import com.bralalix.suizbao.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Main_Activity extends Activity {

	@ViewInject(R.id.title_right)
	private TextView title_right;
	@ViewInject(R.id.body)
	private LinearLayout body;
	@ViewInject(R.id.renmai_news)
	private LinearLayout renmai_news;
	@ViewInject(R.id.service_point)
	private LinearLayout service_point;
	@ViewInject(R.id.device_location)
	private LinearLayout device_location;
	@ViewInject(R.id.Remote_fortification)
	private LinearLayout Remote_fortification;
	@ViewInject(R.id.parms_query)
	private LinearLayout parms_query;
	@ViewInject(R.id.user_info)
	private LinearLayout user_info;
	@ViewInject(R.id.about)
	private LinearLayout about;

	@ViewInject(R.id.title_middle)
	private TextView title_middle;
	@ViewInject(R.id.image_cscx)
	private LinearLayout image_cscx;
	@ViewInject(R.id.image_czxx)
	private LinearLayout image_czxx;
	@ViewInject(R.id.image_fwwd)
	private LinearLayout image_fwwd;
	@ViewInject(R.id.image_gyrm)
	private LinearLayout image_gyrm;
	@ViewInject(R.id.image_rmxw)
	private LinearLayout image_rmxw;
	@ViewInject(R.id.image_ycsf)
	private LinearLayout image_ycsf;
	@ViewInject(R.id.image_zxwz)
	private LinearLayout image_zxwz;
	@ViewInject(R.id.connect_state)
	private TextView connect_state;
	@ViewInject(R.id.line1)
	private LinearLayout line1;
	@ViewInject(R.id.line2)
	private LinearLayout line2;
	@ViewInject(R.id.line3)
	private LinearLayout line3;
	@ViewInject(R.id.image_desc)
	private TextView image_desc;
	/**
	 * Created in initUI; the stored-status read in onCreate, onClick and isLogin all rely on
	 * initUI having run first.
	 */
	private SharedPreUtils sharedPreUtils;

	private ViewPager mViewPager;
	private ArrayList<ImageView> images;
	private int[] imageIds;
	private String[] titles;
	private TextView title;
	private ArrayList<View> dots;
	/**
	 * Index of the dot now drawn as focused; starts at 0 to match the caption titles[0] set in
	 * initAd.
	 */
	private int oldPosition = 0;
	private AdAdapter2 adAdapter2;
	/**
	 * Shared by the handler, which advances it, and onPageSelected, which resets it to the page
	 * the user swiped to.
	 */
	private int currentItem;
	/**
	 * A new executor is made in every onStart, because one that has been shut down cannot be used
	 * again.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	// 推送服务的连接状态显示在 connect_state
	private BroadcastReceiver connStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered without a Handler, so onReceive runs on the main thread,
			// where writing to connect_state is allowed.
			ConnStatusUtils.getConnStatus(intent.getExtras(), connect_state);
		}
	};

	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there and may change the pager.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Wraps around the image count: with 3 images, item 2 becomes (2 + 1) % 3 = 0, back to
			// the first picture.
			currentItem = (currentItem + 1) % imageIds.length;
			mViewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * Runs on the scheduler thread and only sends an empty message, so the ViewPager is only ever
	 * touched on the main thread.
	 */
	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			handler.obtainMessage().sendToTarget();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_layout);
		// 将此类声明的所有的属性注解，并且添加一个监听器到这个onclick属性上
		ViewUtils.inject(this);
		// 初始化UI
		initUI();
		// 初始化广告
		initAd();
		// 打开时先显示推送服务保存的连接状态，之后由 connStatusReceiver 更新
		Bundle connStatus = new Bundle();
		// Wraps the saved status in a Bundle under the same "connStatus" key the broadcast uses,
		// so both go through one parser; with nothing saved it passes an empty string.
		connStatus.putString("connStatus", sharedPreUtils.getShareValueByKey(Constant.CONN_STATE, ""));
		ConnStatusUtils.getConnStatus(connStatus, connect_state);
		IntentFilter filter = new IntentFilter("com.bralalix.activity.connStatus");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 a receiver registered in code must declare whether it is exported;
			// NOT_EXPORTED delivers only broadcasts from this app.
			registerReceiver(connStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(connStatusReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; leaving it out would leak the receiver once the
		// activity is gone.
		unregisterReceiver(connStatusReceiver);
	}

	private void initUI() {
		sharedPreUtils = new SharedPreUtils(this);
		String user_name = sharedPreUtils.getShareValueByKey(Constant.USER_NAME, "");
		String user_psw = sharedPreUtils.getShareValueByKey(Constant.USER_PSD, "");
		// The user counts as logged in only when both name and password are non-empty, the same
		// test isLogin makes.
		if (!"".equals(user_name) && !"".equals(user_psw)) {
			title_middle.setText(user_name);
			title_right.setText("注销");
		} else {
			title_middle.setText("随知宝");
			title_middle.setTextSize(18);
			title_right.setText("登陆");
		}
		// Runs here because it needs the injected layout views.
		adpterView();
	}

	/**
	 * 屏幕适配
	 */
	private void adpterView() {
		ScreenAdapter sAdapter = new ScreenAdapter(this);
		sAdapter.adapterHForLinearLayout(image_cscx, 10);
		sAdapter.adapterHForLinearLayout(image_czxx, 10);
		sAdapter.adapterHForLinearLayout(image_fwwd, 10);
		sAdapter.adapterHForLinearLayout(image_gyrm, 10);
		sAdapter.adapterHForLinearLayout(image_rmxw, 10);
		sAdapter.adapterHForLinearLayout(image_ycsf, 10);
		sAdapter.adapterHForLinearLayout(image_zxwz, 10);
		sAdapter.adapterHForLinearLayout(line1, 5);
		sAdapter.adapterHForLinearLayout(line2, 5);
		sAdapter.adapterHForLinearLayout(line3, 5);
	}

	/**
	 * ViewUtils binds this method to the listed ids during inject; image_* and line views are not
	 * listed and get no click handling here.
	 */
	@OnClick({ R.id.title_right, R.id.user_info, R.id.about, R.id.renmai_news, R.id.Remote_fortification,
			R.id.device_location, R.id.service_point })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_right:
			// 点击注销时，清除内存中的用户名和密码
			sharedPreUtils.setShareByKeyAndValue(Constant.USER_NAME, "");
			sharedPreUtils.setShareByKeyAndValue(Constant.USER_PSD, "");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// Each path that opens another screen also finishes this one, so the other screens
			// reach home again by starting a fresh Main_Activity.
			finish();
			break;
		case R.id.user_info:
			Toast.makeText(getApplicationContext(), "功能升级中,暂时无法查看.....", Toast.LENGTH_SHORT).show();
			break;
		case R.id.service_point:
			// 点击维修点，打开到维修点地图
			intent = new Intent(this, ServicePointsActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.renmai_news:
			Toast.makeText(getApplicationContext(), "功能升级中,暂时无法查看.....", Toast.LENGTH_SHORT).show();
			break;
		case R.id.Remote_fortification:
			Toast.makeText(getApplicationContext(), "功能升级中,暂时无法查看.....", Toast.LENGTH_SHORT).show();
			break;
		case R.id.device_location:
			//控车之前，先检查是否已经登录
			if(!isLogin()){
				openLoginUI();
			}else{
				// 点击定位查看打开车辆管理页面
				intent = new Intent(this, CarManagerActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.about:
			Toast.makeText(getApplicationContext(), "功能升级中,暂时无法查看.....", Toast.LENGTH_SHORT).show();
			break;
		}

	}

	/**
	 * 检查是否登录
	 * 
	 */
	private boolean isLogin() {
		// Returns false when either stored value is empty, for example a saved name with a blank
		// password.
		String user_name = sharedPreUtils.getShareValueByKey(Constant.USER_NAME, "");
		String user_psw = sharedPreUtils.getShareValueByKey(Constant.USER_PSD, "");
		if ("".equals(user_name) || "".equals(user_psw)) {
			return false;
		}
		return true;
	}

	
	/**
	 * 打开登陆界面
	 * 
	 */
	private void openLoginUI() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 重写返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 shows the dialog once, even when the back key is held
		// down.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MyAlertDialog.showAlertDialog(this);
		}
		// Returns true for back, so the default back action that would finish the activity never
		// runs; other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化广告
	 */
	private void initAd() {
		// 初始化要展示的3个ImageView
		imageIds = new int[] { R.drawable.my01, R.drawable.my02, R.drawable.my03 };
		// Captions, images and the three dots are matched by index; onPageSelected indexes titles
		// and dots by pager position, and the handler wraps by imageIds.length, so all must keep
		// the same length.
		titles = new String[] { "再也不怕电车丢失了", "随知宝和公安部合作", "随知宝和河南人保保险有限公司合作" };
		images = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < imageIds.length; i++) {
			imageView = new ImageView(this);
			imageView.setBackgroundResource(imageIds[i]);
			images.add(imageView);
		}
		// 初始化小圆点
		dots = new ArrayList<View>();
		// The dots come from the layout, so their count is fixed at three whatever the arrays
		// hold.
		dots.add(findViewById(R.id.dot_0));
		dots.add(findViewById(R.id.dot_1));
		dots.add(findViewById(R.id.dot_2));

		title = (TextView) findViewById(R.id.title);
		title.setText(titles[0]);
		mViewPager = (ViewPager) findViewById(R.id.vp);
		adAdapter2 = new AdAdapter2(images);
		mViewPager.setAdapter(adAdapter2);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				title.setText(titles[position]);
				// 把之前选中的点恢复为普通样式
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);
				oldPosition = position;
				// Syncing here lets the automatic turn carry on from the page the user swiped to,
				// rather than from the last automatic one.
				currentItem = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first turn comes 5 seconds after start, and each later one 5 seconds after the
		// previous run ends.
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 5, 5, TimeUnit.SECONDS);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Shutting down cancels the periodic task, so the banner stops turning while the screen is
		// hidden.
		scheduledExecutorService.shutdown();
	}
}
