/*
 * Static news page in which the title back arrow, the title right text and the hardware back key
 * all do the same thing: start Main_Activity and finish this screen, so home is rebuilt rather
 * than resumed.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalix.suizbao.R;

public class NewsRenMaiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_renmai);
		// 得到组件
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		TextView title_confirm = (TextView) findViewById(R.id.title_right);
		// 返回
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsRenMaiActivity.this, Main_Activity.class);
				startActivity(intent);
				finish();
			}
		});
		title_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsRenMaiActivity.this, Main_Activity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	// 重写返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any back press, repeats included, goes home, and true is returned so the default back
		// handling never also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, Main_Activity.class);
			startActivity(intent);
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
