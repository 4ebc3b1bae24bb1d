/*
 * Shows terms of use in a WebView, with an optional header title from the title extra. A web_url
 * extra takes priority; otherwise an online device gets the English or the default terms page,
 * chosen by the application locale's language, and an offline one gets a bundled asset copy.
 */
package com.selnozo.nickelodeon.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import utils.NetworkUtil;

public class CGUActivity extends MenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inherited MenuActivity flag, set before the layout is inflated.
		mUseQuitInsteadOfContinue = true;
		
		setContentView(R.layout.cgu_tab_1);
		
		
		 WebView webview = (WebView) findViewById(R.id.webView1);
		 String title = getIntent().getStringExtra("title");
		 if (title != null)
			 ((TextView) findViewById(R.id.nameCloud)).setText(title);
		 String webUrl = getIntent().getStringExtra("web_url");
		 if(webUrl != null)
			 webview.loadUrl(webUrl);
		 else if(NetworkUtil.isOnline(this))
		 {
			 if(MNJApplication.locale.getLanguage().equals("en"))
				 webview.loadUrl("http://www.kids-portal.example/en-gb/terms.htm");
			 else
				 webview.loadUrl("http://www.kids-portal.example/terms.htm");
		 }else{
			 webview.loadUrl("file:///android_asset/mnj-terms.htm") ;
		 }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
