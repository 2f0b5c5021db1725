/*
 * Builds and shows a two-button exit confirmation on the given activity.
 */
package com.bralalix.suizbao.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 退出应用前的确认对话框
 */
public class MyAlertDialog {

	/**
	 * 确定：关闭 activity；取消：只关闭对话框
	 */
	public static void showAlertDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before finish so it doesn't outlive the activity's
				// window.
				dialog.dismiss();
				activity.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The builder's default cancelable setting is kept, so the back key closes the dialog just
		// as the negative button does.
		builder.create().show();
	}
}
