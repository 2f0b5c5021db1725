/*
 * Shows a warning that the device named in the "deviceid" extra is outside its fence. Tapping the
 * link opens RealLocationActivity for that device and closes this screen.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bralalix.suizbao.R;

public class TestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test);
		// The starting intent is expected to carry a "deviceid" string extra.
		Bundle bundle=this.getIntent().getExtras();
		final String deviceid=bundle.getString("deviceid");
		TextView hint_message=(TextView) findViewById(R.id.hint_message);
		hint_message.setText("您的电车"+deviceid+"不在你设定的围栏范围内，有可能被人恶意移动，请及时查看电车位置");
		TextView enter_reallocation=(TextView) findViewById(R.id.enter_reallocation);
		enter_reallocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TestActivity.this, RealLocationActivity.class);
				// The id fills both device_id and device_name because no separate name is passed
				// in.
				intent.putExtra("device_id", deviceid);
				intent.putExtra("device_name", deviceid);
				startActivity(intent);
				finish();
			}
		});
	}
}
