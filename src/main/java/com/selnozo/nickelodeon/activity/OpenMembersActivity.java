/*
 * Shows membership information with a recharge button and a back button, and publishes the live
 * instance through the static mOpenActivity. The caller passes its class name in the "activity"
 * extra. When that caller is MoviePlayerActivity, the back button label changes and pressing it
 * exits the whole app instead of finishing. The hardware back key is swallowed, so the on-screen
 * button is the only way out.
 */
package com.selnozo.nickelodeon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

/**
 * 
 * 展示会员信息资讯界面
 *
 */
public class OpenMembersActivity extends HLBaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
	 * destroying an older instance never clears a newer one.
	 */
	public static Activity mOpenActivity = null;

	private SelnozoTextView mNewRecharge, mBackBtn;
	private String mActivityName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_members);
		mOpenActivity = this;
		// initView must run first because getIntentValues sets text on mBackBtn.
		initView();
		getIntentValues();
	}
	
	@Override
	protected void onDestroy() {
		if (mOpenActivity == this) {
			mOpenActivity = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 获取Intent推送过来的值
	 * */
	private void getIntentValues(){
		Bundle extras = getIntent().getExtras();
		mActivityName = extras.getString("activity");
		
		if(mActivityName != null && !mActivityName.isEmpty()){
			if(mActivityName.equalsIgnoreCase(MoviePlayerActivity.class.getName())){
				mBackBtn.setText(R.string.next_meet_des);
			}
		}
	}
	
	private void initView() {
		mNewRecharge = (SelnozoTextView) findViewById(R.id.new_recharge);
		mBackBtn = (SelnozoTextView) findViewById(R.id.back);
		
		// Clicks go to this activity's onClick override, which calls the base handler before
		// switching on the id.
		mNewRecharge.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		switch (view.getId()) {
		// 返回
		case R.id.back:
			// A missing or empty caller name falls through to a plain finish.
			if(mActivityName != null && !mActivityName.isEmpty()){
				if(mActivityName.equalsIgnoreCase(MoviePlayerActivity.class.getName())){
					MNJApplication.exit();
				}else{
					finish();
				}
			}else{
				finish();
			}
			break;
			
		// 去充值
		case R.id.new_recharge:
			Intent openIntent = new Intent(OpenMembersActivity.this,
			RenewalActivity.class);
			startActivity(openIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Returning true consumes the back key, so nothing happens when it is pressed.
		case KeyEvent.KEYCODE_BACK: // 屏蔽返回键
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}
}
