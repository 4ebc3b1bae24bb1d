/*
 * Shows one FAQ answer. The title from the intent goes into a text view, and the answer is
 * inserted into the HTML template asset MNJFaqAnswer.html. The template's margin and font-size
 * placeholders are filled according to the screen size class before the page loads into a WebView.
 * Pressing left inside the WebView, and every resume, move focus to the back button when it is
 * visible.
 */
package com.selnozo.nickelodeon.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;

public class HelpFaqDetailActivity extends MenuActivity {

	private View mBackButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mHideContinueButton = true;	
		setContentView(R.layout.help_faq_detail_tab_1);

		mBackButton = findViewById(R.id.menu_back);
		
		String title = getIntent().getStringExtra("title");
		((TextView)findViewById(R.id.fontTextView1)).setText(title);

		String answer = getIntent().getStringExtra("answer");
		WebView webview = (WebView) findViewById(R.id.webView1);
		webview.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the release of left; returning false in every other case leaves the
				// key to the WebView.
				if (    (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) &&
						(event.getAction() == KeyEvent.ACTION_UP) &&
						(mBackButton != null) && 
						(mBackButton.getVisibility() == View.VISIBLE) &&
						(!mBackButton.isFocused())) {
					mBackButton.requestFocus();
					return true;
				}
				
				return false;
			}
		});
		
		try {
			InputStream inputStream = getResources().getAssets().open("MNJFaqAnswer.html");
			StringWriter writer = new StringWriter();
			char buffer[] = new char[2048];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				int n;
				// Copies the template 2048 chars at a time until read returns -1 at end of stream.
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				// The stream is closed even if reading fails; the IOException still reaches the
				// outer catch and the WebView stays empty.
				inputStream.close();
			}

			String html = writer.toString();

			// The answer text is inserted as it is, so any HTML in it renders as markup.
			html = html.replace("__MNJ_FAQ_ANSWER__", answer);

			// The size class comes from the application's configuration.
			Resources resource = MNJApplication.getContext().getResources(); 
			int screenSizeMask = resource.getConfiguration().screenLayout    
					& Configuration.SCREENLAYOUT_SIZE_MASK; 
			
			// Small and normal screens get margin 8 and font 14, large and unrecognised classes
			// get 15 and 18, and extra large gets 25 and 26. The default label shares the large
			// case, and its position does not change how the cases match.
			switch(screenSizeMask){
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
                html = html.replace("__MNJ_FAQ_BODY_MARGIN__", "8");
                html = html.replace("__MNJ_FAQ_FONT_SIZE__", "14");
                break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                html = html.replace("__MNJ_FAQ_BODY_MARGIN__", "8");
                html = html.replace("__MNJ_FAQ_FONT_SIZE__", "14");
                break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			default:
                html = html.replace("__MNJ_FAQ_BODY_MARGIN__", "15");
                html = html.replace("__MNJ_FAQ_FONT_SIZE__", "18");
                break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                html = html.replace("__MNJ_FAQ_BODY_MARGIN__", "25");
                html = html.replace("__MNJ_FAQ_FONT_SIZE__", "26");
                break;
			}
			
			webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
		if ((mBackButton != null) && 
				(mBackButton.getVisibility() == View.VISIBLE)) {
			// Focus moves to the back button on every resume, so the remote starts there rather
			// than inside the WebView.
			mBackButton.requestFocus();
		}		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
