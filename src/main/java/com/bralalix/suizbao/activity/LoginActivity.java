/*
 * Logs a user in with a phone number and password. xUtils injects the annotated views and routes
 * the back and login clicks to MyClick, and initUI resizes the layout rows and prefills both
 * fields from SharedPreUtils. login checks that both fields are non-empty and posts them to
 * URLS.URL_LOGIN. If ParseLoginData accepts the response, it starts the push service, saves the
 * phone number and a SHA-256 digest of the password, and opens Main_Activity. Back, from the
 * button or the key, shows an exit dialog.
 */
package com.bralalix.suizbao.activity;

import java.security.MessageDigest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bralalix.suizbao.R;
import com.bralalix.suizbao.parse.ParseLoginData;
import com.bralalix.suizbao.utils.Constant;
import com.bralalix.suizbao.utils.MyAlertDialog;
import com.bralalix.suizbao.utils.MyDialog;
import com.bralalix.suizbao.utils.ScreenAdapter;
import com.bralalix.suizbao.utils.SharedPreUtils;
import com.bralalix.suizbao.utils.SubscribeUtils;
import com.bralalix.suizbao.utils.URLS;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity {

	// 用户名和密码输入框
	@ViewInject(R.id.phone_number)
	private EditText phone_number;
	@ViewInject(R.id.user_psw)
	private EditText user_psw;
	// 返回和登陆按钮
	@ViewInject(R.id.login_back)
	private TextView login_back;
	@ViewInject(R.id.btn_login)
	private TextView btn_login;

	// 布局文件
	@ViewInject(R.id.login_title)
	private RelativeLayout login_title;
	@ViewInject(R.id.username_RL)
	private RelativeLayout username_RL;
	@ViewInject(R.id.password_RL)
	private RelativeLayout password_RL;
	@ViewInject(R.id.login_input)
	private RelativeLayout login_input;
	
	private String phone_num;
	private String user_password;
	// 用户信息类
	private SharedPreUtils sharedPreUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login2);
		// This must follow setContentView, because injection looks up the annotated IDs in the
		// loaded layout and binds MyClick as their click handler.
		ViewUtils.inject(this);
		
		// It is created before initUI, which reads saved values through it.
		sharedPreUtils = new  SharedPreUtils(this);
		initUI();
	}

	/**
	 * 在代码中适配布局
	 */
	private void initUI() {
		ScreenAdapter sAdatper = new ScreenAdapter(this);
		sAdatper.adapterHForRelativeLayout(login_input, 7);
		sAdatper.adapterHForRelativeLayout(username_RL, 14);
		sAdatper.adapterHForRelativeLayout(password_RL, 14);
		sAdatper.adapterHForRelativeLayout(login_title, 14);
		sAdatper.adapterHForRelativeLayout(btn_login, 14);
		//get userinformation from shareporference
		phone_number.setText(sharedPreUtils.getShareValueByKey(Constant.USER_NAME, ""));
		user_psw.setText(sharedPreUtils.getShareValueByKey(Constant.USER_PSD, ""));
		
	}

	
	/**
	 * Receives clicks for both IDs listed in the annotation, wired up by ViewUtils.inject.
	 */
	@OnClick({R.id.login_back,R.id.btn_login})
	public void MyClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			//Alert Dialog to exit 
			MyAlertDialog.showAlertDialog(LoginActivity.this);
			break;
		case R.id.btn_login:
			login();
			break;
		default:
			break;
		}
	}

	
	
	/**  
	 * 用户名和密码的有效性判断
	 */
	private void login() {
		
		// The fields are read at click time and kept in members, so the asynchronous success
		// callback saves the same values that were sent.
		phone_num = phone_number.getText().toString();
		user_password = user_psw.getText().toString();
		// 非空判断
		if (TextUtils.isEmpty(phone_num)) {
			Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(user_password)) {
			Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The progress dialog is cancelled in both callbacks, so every finished request
			// dismisses it.
			MyDialog.show(this,"正在登陆。。。。");
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userNum", phone_num);
			params.addBodyParameter("userPasswd", user_password);
			httpUtils.send(HttpRequest.HttpMethod.POST, URLS.URL_LOGIN,params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							MyDialog.cancel();
							Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// A response that arrives but fails parseData gets the same 登陆失败 toast
							// as a network failure.
							String jsonData = responseInfo.result;
							ParseLoginData parseLoginData = new ParseLoginData(jsonData);
							MyDialog.cancel();
							if(parseLoginData.parseData()){
								//start push service
								SubscribeUtils.startPushService(LoginActivity.this);
								//save the user name and the password's digest
								sharedPreUtils.setShareByKeyAndValue(Constant.USER_NAME, phone_num);
								// Only the digest of the password is saved, never the typed text.
								sharedPreUtils.setShareByKeyAndValue(Constant.USER_PSD, digest(user_password));
								
								loginMainUI();
							}else{
								Toast.makeText(getApplicationContext(), "登陆失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
	
	/**
	 * 保存的是密码的摘要而不是明文，主界面只看它是否为空来判断是否已登录
	 */
	private static String digest(String password) {
		// Hashes the UTF-8 bytes with SHA-256 and Base64-encodes the 32-byte result without line
		// breaks, so the stored value is always 44 characters. Any checked exception is rethrown
		// unchecked, since both the algorithm and the charset are standard on Android.
		try {
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 进入主界面
	 */
	private void loginMainUI() {
		Intent intent = new Intent(LoginActivity.this, Main_Activity.class);
		startActivity(intent);
		// finish removes the login screen, so back from the main screen does not return here.
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding back shows the dialog only once. Returning true
		// consumes back, so the activity is not closed behind the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			MyAlertDialog.showAlertDialog(LoginActivity.this);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 触碰非软键盘区域关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Returns true only when a focused view exists and the keyboard was actually hidden;
		// otherwise the touch is reported as unhandled.
		return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0);

	}
}
