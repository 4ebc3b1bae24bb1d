/*
 * Base activity for the app's screens. It logs each lifecycle step, registers itself with
 * MNJApplication, and forwards pause and resume to the StatService page statistics. It can also
 * finish itself on a Home-key broadcast, but only while mHomeKeyEventReceiver has been set and
 * registered by a subclass. It also provides helpers for the shared progress dialog, the alert
 * screen, colored text spans and screen size.
 */
package com.selnozo.nickelodeon.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.baidu.mobstat.StatService;

import utils.DebugLog;

import view.CustomProgressDialog;

public class HLBaseActivity extends FragmentActivity implements View.OnClickListener{

    private static final String TAG = "HLBaseActivity";

    /**
     * Null unless assigned, because initHomeReceiver is empty; onDestroy unregisters it only when
     * it is set.
     */
    protected HLBaseBroadcastReceivere mHomeKeyEventReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        DebugLog.e(TAG,"Create " + getClass().getName());
		super.onCreate(savedInstanceState);
		// Every activity adds itself to the application's list, including subclasses that also add
		// themselves.
		MNJApplication.addActivity(this);
		initHomeReceiver();

	}

	@Override
	protected void onDestroy() {
        DebugLog.e(TAG,"Destroy " + getClass().getName());
		if(mHomeKeyEventReceiver != null){
			// Must be paired with a registration on this activity, or unregisterReceiver throws
			// IllegalArgumentException.
			unregisterReceiver(mHomeKeyEventReceiver);
		}

		super.onDestroy();
	}

	@Override
	protected void onStart() {
        DebugLog.e(TAG,"Start " + getClass().getName());
		super.onStart();
	}

    @Override
    protected void onStop() {
        DebugLog.e(TAG, "Stop " + getClass().getName());
        super.onStop();
    }

    @Override
	protected void onPause() {
        DebugLog.e(TAG, "Pause " + getClass().getName());
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
        DebugLog.e(TAG, "Resume " + getClass().getName());
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {

	}

	private final String SYSTEM_REASON = "reason";
	private final String SYSTEM_HOME_KEY = "homekey";

	private final String SYSTEM_HOME_KEY_LONG = "recentapps";

	//监听Home键，按下时结束当前Activity
	class HLBaseBroadcastReceivere extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//监听Home键
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if(TextUtils.equals(reason,SYSTEM_HOME_KEY)){
					//表示Home键
					((Activity)context).finish();
				}else if(TextUtils.equals(reason,SYSTEM_HOME_KEY_LONG)){
					//长按Home键
				}
			}
		}
	}

	public void initHomeReceiver(){
	}

	protected void showError(String errorStr) {
		Intent intent = new Intent(this, AlertActivity.class);
		// AlertActivity reads the message text under the "AlertMessageKey" extra.
		intent.putExtra("AlertMessageKey", errorStr);
		startActivity(intent);
	}
	protected void create_dialog() {
		// Uses one shared dialog, so dismissDialog closes whichever one is showing.
		CustomProgressDialog.createDialog(this, null, true);
	}
	protected void dismissDialog() {
		CustomProgressDialog.dismissProgressDialog();
	}

	protected void setFontColor(String mFormatText, int color, int startIndex, int endIndex , TextView view){
		SpannableStringBuilder style = new SpannableStringBuilder(mFormatText);
		// Colors the characters from startIndex up to endIndex; for "Total 12", the values 6 and 8
		// color "12". Text inserted at the end of the span takes on the color. Indices outside the
		// text make setSpan throw.
		style.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		view.setText(style);
	}

	/**
	 * 获取屏幕宽度
	 */
	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}

	/**
	 * 获取屏幕高度
	 */
	public int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		return screenHeight;
	}
}
