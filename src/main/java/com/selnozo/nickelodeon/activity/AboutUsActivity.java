/*
 * Shows an about screen with the app version, an about page in a WebView, and buttons that start
 * an email or a phone call to contact details held in string resources. onCreate inflates the
 * layout, setupView binds and fills the views, then initListener wires each contact button only
 * when the device can serve it. A shared isLoading flag keeps a second tap from launching another
 * mail or call screen, and onResume clears it when the user comes back.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.util.List;

import utils.NetworkUtil;
import utils.Utils;

public class AboutUsActivity extends HLBaseActivity {

	private TextView mVersionTv;
	private TextView mNameCloudTv;
	private WebView mWeb;

	private View mMailBtn;
	private View mTelBtn;
	private View mBackBtn;
	
	/**
	 * Set by the mail and call buttons before they launch another screen and cleared in onResume,
	 * so repeated taps launch only once.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.about_us);

		setupView(); 
		initListener();
	}
	private void initListener() {
		String reciver = getResources().getString(R.string.about_us_mail_text);
		Uri uri = Uri.parse("mailto:"+reciver);
		Intent myIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
		// The if governs only the setOnClickListener statement below; when no app answers a mailto
		// SENDTO intent, the mail button gets no listener and is made unfocusable instead.
		if(isAbleToEmail(myIntent))
		mMailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MNJApplication.getSoundPlayer().playClick();
				if(!isLoading){
					isLoading = true;
					sendMailByIntent();
				}
			}
		});
		else
			mMailBtn.setFocusable(false);
		
		// Same pattern for calls: a device whose phone type is PHONE_TYPE_NONE gets no call
		// listener.
		if(isAbleToCall())
			mTelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					MNJApplication.getSoundPlayer().playClick();
					if(!isLoading){
						isLoading = true;
						callphone();
					}
				}
			});
		else
			mTelBtn.setFocusable(false);
		
		
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MNJApplication.getSoundPlayer().playClick();
				finish();
			}
		});
	}

	protected void onResume() {
		isLoading=false;
		super.onResume();
	}
	
	private void setupView(){

		mVersionTv = (TextView)findViewById(R.id.version_et);
		mNameCloudTv = (TextView)findViewById(R.id.nameCloud);
		mWeb = (WebView) findViewById(R.id.webView1);
		
		mMailBtn = findViewById(R.id.mail_btn);
		mTelBtn = findViewById(R.id.call_btn);
		mBackBtn = findViewById(R.id.menu_back);


		mNameCloudTv.setText(getResources().getString(R.string.about_us));
		mVersionTv.setText(Utils.getVersion(this));
		// Online, the page comes from the URL in a string resource; offline, a copy bundled in the
		// assets folder is shown.
		if(NetworkUtil.isOnline(this))
			mWeb.loadUrl(getResources().getString(R.string.about_us_htm));
		else
			mWeb.loadUrl("file:///android_asset/about-us.htm");
		
		// Clears the WebView background so the layout behind it shows through.
		mWeb.setBackgroundColor(0);
		mWeb.getBackground().setAlpha(0);
	}

	public void sendMailByIntent(){
		String reciver = getResources().getString(R.string.about_us_mail_text);
		Uri uri = Uri.parse("mailto:"+reciver);
		Intent myIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
		if(isAbleToEmail(myIntent)){
			// The recipient is in both the mailto URI and EXTRA_EMAIL; the chooser lets the user
			// pick which mail app handles it.
			myIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { reciver });
			startActivity(Intent.createChooser(myIntent,
					getResources().getString(R.string.select_send_mail_app)));
		}
	}

	private void callphone(){
		if(isAbleToCall()){
			// ACTION_CALL places the call at once rather than opening the dialer for confirmation.
			Intent phoneIntent = new Intent(
					android.content.Intent.ACTION_CALL,Uri.parse("tel:"+getResources().getString(R.string.about_us_tel_text)));
			startActivity(phoneIntent);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public boolean isAbleToCall(){
		boolean ret = false;
	    TelephonyManager telephony = 
	    		(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
	    int type=telephony.getPhoneType();
	    if(type !=TelephonyManager.PHONE_TYPE_NONE)
	    	ret = true;
	    return ret;
	}
	/**
	 * True when at least one installed activity matches the intent.
	 */
	public boolean isAbleToEmail(Intent intent){
	    PackageManager pm = getPackageManager();
	    List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
	    int s = list.size();
	    if(s>0)
	    	return true;
	    else
	    	return false;
	}
	
}
