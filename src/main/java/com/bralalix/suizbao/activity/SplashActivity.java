/*
 * Runs a splash screen that checks for an app update and then either installs a newer APK or opens
 * Main_Activity. onCreate reads the installed versionName, then sends a GET for the latest version
 * text. If that text is non-empty and differs from the installed version, a dialog offers the
 * update. Otherwise the splash waits two seconds and moves on. Accepting the update starts
 * DownloadApkTask on a worker thread, which reports its outcome to mHandler as a message code. The
 * handler dismisses the progress dialog and installs the APK only if its package name and
 * signature set match the installed app.
 */
package com.bralalix.suizbao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bralalix.suizbao.R;
import com.bralalix.suizbao.utils.DownloadManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class SplashActivity extends Activity {
	/**
	 * Message codes that worker threads post to mHandler; each has one case in handleMessage.
	 */
	private static final int SDCARD_NOT_EXIST = 1;
	private static final int SUCCESS_DOWNLOAD_APK = 2;
	private static final int ERROR_DOWNLOAD_APK = 3;
	private static final int LOGIN_MAINUI=4;
	
	private String APK_LOAD_URL="http://update.example/android/app/app.apk";
	private String VERSION_URL="http://update.example/android/app/version.txt";
	/**
	 * Created only when the user accepts the update, before DownloadApkTask starts, so the first
	 * three handler cases always find it set.
	 */
	private ProgressDialog mPd;
	@ViewInject(R.id.version_number)
	private TextView version_number;
	@ViewInject(R.id.version_detail)
	private TextView version_detail;
	@ViewInject(R.id.update_dialog)
	private RelativeLayout update_dialog;
	@ViewInject(R.id.update_now)
	private TextView update_now;
	@ViewInject(R.id.later_remind)
	private TextView later_remind;
	private PackageManager pm;
	/**
	 * Set by getCurrentVersion before the version request is sent; onSuccess compares the server
	 * text against it.
	 */
	private String version_num;

	/**
	 * Built while the activity is constructed on the main thread, so messages from worker threads
	 * are handled on the UI thread where dialogs, toasts and startActivity can be used.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDCARD_NOT_EXIST:
				mPd.dismiss();
				Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
				loginMainUI();
				break;

			case SUCCESS_DOWNLOAD_APK:
				Toast.makeText(getApplicationContext(), "apk下载完成", Toast.LENGTH_SHORT).show();
				mPd.dismiss();
				installApk();
				break;

			case ERROR_DOWNLOAD_APK:
				mPd.dismiss();
				Toast.makeText(getApplicationContext(), "下载最新apk失败", Toast.LENGTH_LONG).show();
				loginMainUI();
				break;
				
			case LOGIN_MAINUI:
				loginMainUI();
				break;
				
			}
		}
	};


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// Fills the @ViewInject fields from the layout just set; getCurrentVersion writes to
		// version_number, so this must run first.
		ViewUtils.inject(this);
		
		initView();
		getCurrentVersion();
		getLatestVersonNum();
	
	}
	private void getCurrentVersion() {
		try {
			pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			version_num=packageInfo.versionName;
			version_number.setText("版本号:"+ version_num);//设置版本号					
		} catch (PackageManager.NameNotFoundException e) {
			version_number.setText("获取版本号失败");
			e.printStackTrace();
		}
		
	}
	private void getLatestVersonNum(){
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, VERSION_URL, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				// Any failure of the version request skips the update check and goes straight to
				// the main screen.
				loginMainUI();	
			}

			@Override
			public void onSuccess(ResponseInfo<String> resInfo) {
				String newest_version_num=resInfo.result;//获取服务器返回的最新版本号
				// Example: installed "1.0", body "1.1\n" trims to "1.1", which differs, so the
				// dialog shows; body "1.0\n" matches and the delay path runs. Only inequality is
				// tested, not which version is higher.
				if(! TextUtils.isEmpty(newest_version_num) && ! version_num.equals(newest_version_num.trim())){
					showUpdateDialog();				
				}else {
					// The two-second sleep runs off the main thread so the splash stays drawn, and
					// the LOGIN_MAINUI message brings the switch back to the UI thread.
					new Thread() {
						public void run() {
							Message msg=new Message();
							msg.what=LOGIN_MAINUI;
							try {
								sleep(2000);
								mHandler.sendMessage(msg);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
			
		});
	}
	private void showUpdateDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("发现新版本");
		builder.setMessage("点击确定更新到最新版本");
		// With cancel disabled, back cannot dismiss the dialog, so the user must pick update or
		// skip.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPd=new ProgressDialog(SplashActivity.this);
				mPd.setMessage("软件包大小:3.3M");
				mPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mPd.show();
				// The download runs on its own thread; the result comes back only through mHandler
				// messages.
				new Thread(new DownloadApkTask()).start();
				
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loginMainUI();
			}
		});
		AlertDialog dialog=builder.create();
		dialog.show();
	}
	protected void loginMainUI() {
		
		Intent intent=new Intent(this,Main_Activity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so back in Main_Activity does not
		// return here.
		finish();
	}

	private void installApk() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// The local file name comes from the download URL; installApk expects the download at the
		// root of external storage under that name.
		String name=DownloadManager.getFileName(APK_LOAD_URL);

		File file = new File(Environment.getExternalStorageDirectory(), "/"+name); // 需要安装的apk路径
		System.out.println(Environment.getExternalStorageDirectory()+"/"+name);
		// A failed signature check shows the same toast as a failed download and continues to the
		// main screen without installing.
		if (!hasSameSignature(file)) {
			Toast.makeText(getApplicationContext(), "下载最新apk失败", Toast.LENGTH_LONG).show();
			loginMainUI();
			return;
		}
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); // 安装的路径和安装应用
		startActivity(intent); // 开始执行安装
	}

	private boolean hasSameSignature(File file) {
		PackageManager packageManager = getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects an archive that cannot be parsed, carries no signatures, or declares a different
		// package than this app.
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			// Comparing sets ignores order and duplicates; installed {A} against archive {A, B} is
			// unequal, so the result is false.
			return new HashSet<android.content.pm.Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<android.content.pm.Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void initView() {
	
	}

	/**
	 * Worker-thread body that checks external storage and calls DownloadManager.download with the
	 * URL and the progress dialog. It turns true, false or an exception into one handler message.
	 */
	private final class DownloadApkTask implements Runnable {

		@Override
		public void run() {
			String sdcardState=Environment.getExternalStorageState();
			if (sdcardState.equals(android.os.Environment.MEDIA_MOUNTED)) {

				boolean result;
				try {
					result = DownloadManager.download(APK_LOAD_URL, mPd);
					if (result==true){
						Message msg=new Message();
						msg.what=SUCCESS_DOWNLOAD_APK;
						mHandler.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.what=ERROR_DOWNLOAD_APK;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg=new Message();
					msg.what=ERROR_DOWNLOAD_APK;
					mHandler.sendMessage(msg);
				}
			} else {
				Message msg=new Message();
				msg.what=SDCARD_NOT_EXIST;
				mHandler.sendMessage(msg);
			}
		}

	}

}
