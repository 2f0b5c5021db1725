/*
 * Shows and cancels one app-wide spinner progress dialog.
 */
package com.bralalix.suizbao.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class MyDialog {
    /**
     * Shared by all callers. show replaces it without cancelling the previous dialog, so cancel
     * only reaches the latest one.
     */
    private static ProgressDialog mPd = null;

    public static void show(Context mContext,String msg)
    {
        mPd = new ProgressDialog(mContext);
        mPd.setMessage(msg);
        mPd.setProgress(0);
        mPd.setMax(100);
        mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPd.show();
    }

    public static void cancel(){
        if(mPd != null)
        {
            mPd.cancel();
        }
    }
}
