/*
 * Shows an end-of-service screen with the user's avatar, an animated GIF and buttons for
 * relaunching, profile editing and the about page. Relaunch opens the login screen with auto-login
 * and finishes this one; the avatar area opens profile editing. isLoading lets each of those two
 * buttons launch only once until onResume clears it, and the GIF runs from onResume until onStop.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.fedorvlasov.lazylist.ImageLoader;

import utils.DebugLog;

import view.CircularImage;
import view.TypegifView;

public class EndOfServiceActivity extends HLBaseActivity{
	private View view;
	private boolean isLoading = false;
	private TypegifView img_gif;
	private RelativeLayout mUserIconLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_of_service_tab_1);
		view = (View) findViewById(R.id.relancer);
		final TextView welcomeTitle1 = (TextView) findViewById(R.id.welcomeTitle4);
    	TextView welcomeTitle2 = (TextView) findViewById(R.id.welcomeTitle3);
    	img_gif = (TypegifView) findViewById(R.id.img_gif);
		if (welcomeTitle1 != null)
			welcomeTitle1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));  
		if (welcomeTitle2 != null)
			welcomeTitle2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));  
		
		View aboutUS = (View) findViewById(R.id.about_us);
		aboutUS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MNJApplication.getSoundPlayer().playClick();
				Intent intent = new Intent(EndOfServiceActivity.this,AboutUsActivity.class);
				startActivity(intent);
			}
		});
		
		CircularImage userIcon = (CircularImage)findViewById(R.id.user_icon);
		// The image is requested only for a non-empty URL and an existing view; any exception is
		// swallowed, leaving the view as the layout set it.
		String user_icon = MNJApplication.getContext().getUserIconUrl();
		try{
			if(null != user_icon && null != userIcon){
				ImageLoader imageLoader;
				imageLoader = new ImageLoader(this);
				if(imageLoader != null && user_icon != null && !user_icon.isEmpty()){
					DebugLog.d("ender", "image url = " + user_icon);
					imageLoader.DisplayImage(user_icon,this,userIcon,false);
				}
			}
		}catch(Exception e){
		}

		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isLoading){
					isLoading = true;
					MNJApplication.getSoundPlayer().playClick();
					Intent intent = new Intent(EndOfServiceActivity.this,LoginActivity.class);
					// With CLEAR_TOP, a login screen already in the task is reused and the screens
					// above it are removed; finish then drops this one.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("is_auto_login", true);
					DebugLog.d("ender", "EndOfServiceActivity startLoginActivity ");
					startActivity(intent);
					finish();
				}
			}
		});
		
		mUserIconLayout = (RelativeLayout)findViewById(R.id.user_icon_layout);
		mUserIconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isLoading){
					isLoading = true;
					MNJApplication.getSoundPlayer().playClick();
					Intent intent = new Intent(EndOfServiceActivity.this,ProfileEditActivity.class);
					intent.putExtra("is_dredge", false);
					startActivity(intent);
				}
			}
		});
	}
	@Override
	protected void onStop(){
		// Stops the GIF animation that onResume starts.
		img_gif.setStop();
		super.onStop();
	}
	@Override
	public void onBackPressed(){
		// Back ends the whole process with System.exit(0) instead of returning to an earlier
		// screen.
		DebugLog.d("ender","System exit");
		System.exit(0);
	}
	
   @Override
    protected void onResume() {
    	// Puts focus back on the relaunch button each time the screen resumes.
    	if(view!=null)
    		view.requestFocus();
    	isLoading = false;
    	img_gif.setStart();
    	super.onResume();
    }

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DebugLog.d("ender", "login onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

}
