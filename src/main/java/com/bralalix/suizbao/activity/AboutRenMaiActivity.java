/*
 * Shows the about screen and sends the user back to the main screen from three places: the title
 * bar's back image, its right-hand text, and the hardware Back key. Each path starts Main_Activity
 * and then finishes this activity, so the about screen does not stay behind it.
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

public class AboutRenMaiActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws,
		// so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置窗体无标题栏
		setContentView(R.layout.about_renmai);//加载关于界面
		
	    ImageView title_back = (ImageView) findViewById(R.id.title_back);
	    TextView title_confirm = (TextView) findViewById(R.id.title_right);
		
	    /**标题栏后退按钮监听事件，回到主界面**/
	    title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(AboutRenMaiActivity.this,Main_Activity.class);
				startActivity(intent);
				finish();
			}
		});
	    
	    /**标题栏确定按钮监听事件，回到主界面**/
	    title_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent =new Intent(AboutRenMaiActivity.this,Main_Activity.class);
				startActivity(intent);				
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the Back press, so the default handling, which would only finish
		// this activity, does not run as well.
		if(keyCode==KeyEvent.KEYCODE_BACK){	
			Intent intent = new Intent(AboutRenMaiActivity.this, Main_Activity.class);
			startActivity(intent);
			finish();			
			return true; 
		}
		return super.onKeyDown(keyCode, event);
	}
}
