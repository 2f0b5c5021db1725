/*
 * Shows one repair point in detail. It reads the repair point id that the list screen saved in
 * shared preferences, fetches that point over HTTP and fills in the name, phone, address and an
 * image pager. While filling the views it also saves the point's coordinates as the route end for
 * the location screen. The pager holds the point's photos followed by built-in placeholders up to
 * at least three pages. A single-thread scheduler, started in onStart and stopped in onStop, moves
 * to the next page every 3 seconds through a main-thread Handler. The buttons and Back open the
 * list or route screen and finish this one.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bralalix.suizbao.R;
import com.bralalix.suizbao.adapter.AdAdapter;
import com.bralalix.suizbao.bean.ServicePointDetail;
import com.bralalix.suizbao.parse.ParseServicePointDetail;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.MyDialog;
import com.bralalix.suizbao.utils.ScreenAdapter;
import com.bralalix.suizbao.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 维修站点详情页面
 */
public class ServicePointDetailActivity extends Activity {
	/**
	 * The annotated views are found by ViewUtils.inject in onCreate using the ids in their
	 * annotations, and they stay null until that call.
	 */
	@ViewInject(R.id.title_RL)
	private RelativeLayout title_RL;
	@ViewInject(R.id.service_point_detail_name)
	private TextView service_point_detail_name;
	@ViewInject(R.id.service_point_detail_phone)
	private TextView service_point_detail_phone;
	@ViewInject(R.id.service_point_detail_address)
	private TextView service_point_detail_address;
	@ViewInject(R.id.viewPager_FL)
	private FrameLayout viewPager_FL;
	@ViewInject(R.id.goto_here)
	private RelativeLayout goto_here;
	@ViewInject(R.id.call)
	private RelativeLayout call;
	@ViewInject(R.id.image_desc)
	private TextView image_desc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_point_detail);
		// Injection must follow setContentView, because the ids are looked up in the layout that
		// was just set.
		ViewUtils.inject(this);
		// The store must exist before initData, which reads the selected id from it.
		sharedPreUtils = new SharedPreUtils(this);
		// Every path out of initData closes this dialog: a missing id, a failed request or a
		// finished parse.
		MyDialog.show(this, "正在加载数据。。。。");
		initData();
	}
	
	private void initUI() {
		ScreenAdapter screenAdapter = new ScreenAdapter(this);
		screenAdapter.adapterHForRelativeLayout(title_RL, 12);
	}

	/**
	 * Shared store used to pass the selected id and the route coordinates between the screens.
	 */
	private SharedPreUtils sharedPreUtils;
	/**
	 * Stays null until a parse succeeds, so the call button checks it before it reads the phone
	 * number.
	 */
	private ServicePointDetail servicePointDetail;

	/**
	 * An empty id means no row was chosen on the list screen, so no request is sent and the dialog
	 * is closed at once.
	 */
	private void initData() {
		String repairPointId = sharedPreUtils.getShareValueByKey(
				Constant.SERVICE_POINT_REPAIRPOINTID, "");
		if ("".equals(repairPointId)) {
			Toast.makeText(getApplicationContext(), "获取详情失败", Toast.LENGTH_SHORT)
					.show();
			MyDialog.cancel();
		} else {
			// The id is appended as the only query parameter of a GET request.
			String URL = "http://server.example:7766/vms/repairPoint!executeDetail.action?repairPointId="
					+ repairPointId;
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.GET, URL, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(getApplicationContext(), "error  " + msg,
							Toast.LENGTH_SHORT).show();
					MyDialog.cancel();

				}

				@Override
				public void onSuccess(ResponseInfo<String> resinfo) {
					String result = resinfo.result;
					ParseServicePointDetail parseServicePointDetail = new ParseServicePointDetail(
							result);
					// Kept in a field so that MyClick can later read the phone number from it.
					servicePointDetail = parseServicePointDetail.parseData();
					// An answer without a complete point parses to null.
					if (servicePointDetail == null) {
						Toast.makeText(getApplicationContext(), "获取详情失败", Toast.LENGTH_SHORT).show();
					} else {
						initView(servicePointDetail);
					}
					MyDialog.cancel();

				}
			});
		}

	}

	/**
	 * Saves the end point as strings such as "34.75", built by concatenating the doubles, because
	 * ServicePointsLoction reads them back with Double.parseDouble.
	 */
	protected void initView(ServicePointDetail servicePointDetail) {
		sharedPreUtils.setShareByKeyAndValue(Constant.SERVICE_POINT_END_LATITUDE,
				servicePointDetail.getLatLng().latitude + "");
		sharedPreUtils.setShareByKeyAndValue(Constant.SERVICE_POINT_END_LONGTITUDE,
				servicePointDetail.getLatLng().longitude + "");
		service_point_detail_name.setText(servicePointDetail.getName());
		service_point_detail_phone.setText("电话: " + servicePointDetail.getPhone());
		service_point_detail_address.setText("地址: "
				+ servicePointDetail.getAddress());
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		
		this.titles = new String[] {"再也不怕电车丢失了", "随知宝和公安部合作", "随知宝和河南人保保险有限公司合作" };
		images = new ArrayList<ImageView>();
		// The number of image URLs in the detail, which decides how many pages hold real photos.
		count = servicePointDetail.getFile().size();
        if (count > 0) {
        	image_desc.setText("电车维修点实图");
		} else {
			image_desc.setText(titles[0]);
		}
		// BitmapUtils loads each URL into its own new ImageView, so the pages are added before
		// their images arrive.
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(this);
			bitmapUtils.display(imageView, servicePointDetail.getFile().get(i));
			images.add(imageView);
		}
		// Pads the pager with placeholders up to three pages. With count 1, my02 and my03 are
		// added at indexes 1 and 2; with count 3 or more none are added, so the pager always has
		// max(count, 3) pages.
		for (int index = count; index < 3; ++ index) {
			ImageView imageView = new ImageView(this);
			switch (index) {
			case 0:
				imageView.setBackgroundResource(R.drawable.my01);
				break;
			case 1:
				imageView.setBackgroundResource(R.drawable.my02);
				break;
			case 2: 
				imageView.setBackgroundResource(R.drawable.my03);
				break;
			default:
				break;
			}
			images.add(imageView);
		}
		// Three dot views, one for each page index 0 to 2; later pages light the last one.
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.dot_0));
		dots.add(findViewById(R.id.dot_1));
		dots.add(findViewById(R.id.dot_2));
		mViewPager = (ViewPager) findViewById(R.id.vp);
		AdAdapter adAdapter = new AdAdapter(images, image_desc, count);
		mViewPager.setAdapter(adAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Photo pages get the fixed caption plus their index. Placeholder pages take the
				// title with the same index, so with count 1 page 2 shows titles[2].
				if (count > position) {
					image_desc.setText("电车维修点实图" + position);
				} else {
					image_desc.setText(titles[position]);
				}
				// Both indexes are clamped to the last dot, so pages past the third keep dot 2
				// lit. The old dot is reset before the new one is set, so when both clamp to 2 it
				// ends up focused.
				dots.get(Math.min(oldPosition, dots.size() - 1)).setBackgroundResource(R.drawable.dot_normal);
				dots.get(Math.min(position, dots.size() - 1)).setBackgroundResource(R.drawable.dot_focused);
				oldPosition = position;
				// Keeping currentItem in step with swipes makes the auto-advance continue from the
				// page the user chose.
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
		// The executor is created again each time the screen starts and shut down when it stops;
		// the first advance comes after 3 seconds, then every 3 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3,
				TimeUnit.SECONDS);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Shutting down stops further runs, and onStart makes a new executor each time, so tasks
		// from earlier starts never pile up.
		scheduledExecutorService.shutdown();
	}
	private ArrayList<View> dots;
	private int oldPosition = 0;
	private ViewPager mViewPager;
	private int count;
	ArrayList<ImageView> images;
	private String[] titles;
	private int currentItem;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there. It
	 * ignores the message content and just moves the pager to currentItem.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(currentItem);
		}
	};
	private class ViewPagerTask implements Runnable {
		
		@Override
		public void run() {
			// Runs on the executor thread, so it only computes the next index and lets the handler
			// move the ViewPager on the main thread. The index wraps, so with 3 pages 2 goes back
			// to 0. Until the detail is in there is no pager to move.
			if (mViewPager == null) return;
			ServicePointDetailActivity.this.currentItem = (currentItem + 1) % images.size();
			handler.obtainMessage().sendToTarget();
		}
		
	}
	/**
	 * ViewUtils.inject binds this method to the three ids, and each case branches on the id of the
	 * clicked view.
	 */
	@OnClick(value = { R.id.title_back_detail, R.id.goto_here, R.id.call })
	private void MyClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.title_back_detail:
			// finish() removes this screen, so Back from the list does not return here.
			intent = new Intent(this, ServicePointsActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.goto_here:
			// The route screen draws a route only when both the start saved by the list screen and
			// the end saved in initView are stored.
			intent = new Intent(this, ServicePointsLoction.class);
			startActivity(intent);
			finish();
			break;
		case R.id.call:
			// ACTION_DIAL only opens the dialer with the number filled in and places no call; an
			// empty number, or no detail, does nothing.
			String phoneNum = servicePointDetail == null ? null : servicePointDetail.getPhone();
			if (!TextUtils.isEmpty(phoneNum)) {
				Intent itent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ phoneNum));
				startActivity(itent);
			}
			break;

		default:
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the list and is consumed; other keys go on as usual.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent intent = new Intent(this, ServicePointsActivity.class);
		startActivity(intent);
		finish();
		return true;
	}
}
