/*
 * Fetches a profile's history statistics as JSON and offers two buttons: one opens the graph
 * screen with the stats image URL, the other opens the media list with the stats items. isLoading
 * starts true, so taps are ignored until the fetch succeeds, fails or the activity pauses. The
 * parsed stats are kept locally and in MNJApplication.mStats.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryProfileActivity extends MenuActivity implements HTTPConnectorListener {

	private HTTPConnector mHistoryFetcher;
	private JSONObject mStats; 
	/**
	 * Starts true so the buttons stay inactive while the stats request is pending.
	 */
	private boolean isLoading=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHideContinueButton = true;
		setContentView(R.layout.history_profile_tab_1);
		final View graph = findViewById(R.id.menuGraph);
		final View list = findViewById(R.id.menuMedia);

		View.OnClickListener goTo = new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				if(v == graph){
					if(!isLoading){
						isLoading = true;
						Intent i = new Intent( HistoryProfileActivity.this, HistoryGraphActivity.class);						
						if(mStats != null){
							try {
								// A missing "stats" or "image" field starts the graph screen
								// without the "graphUrlKey" extra.
								String s = mStats.getJSONObject("stats").getString("image");
								i.putExtra("graphUrlKey",s);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						startActivity(i);
					}
				}
				else if(v == list){
					if(!isLoading){
						isLoading = true;
						Intent i = new Intent( HistoryProfileActivity.this, HistoryMediaActivity.class);
						if(mStats != null){


							try {
								// Passes the "item" array as a string; if "item" is not an array,
								// the whole "stats" object is passed instead, whose "item" field
								// HistoryMediaActivity reads as a single entry.
								i.putExtra("mediaDataKey", mStats.getJSONObject("stats").getJSONArray("item").toString() );
							} catch (JSONException e) {
								try {
									i.putExtra("mediaDataKey", mStats.getJSONObject("stats").toString() );
								} catch (JSONException e2) {
									e2.printStackTrace();
								}
								e.printStackTrace();
							}
						}
						startActivity(i);
					}
				}
			}
		};
		graph.setOnClickListener(goTo);
		list.setOnClickListener(goTo);

		mHistoryFetcher = new HTTPConnector(this);

		List<NameValuePair> httpQueryHeaders = new LinkedList<NameValuePair>();
		httpQueryHeaders.add(new BasicNameValuePair("Accept", "application/json"));


		// Base graph size in pixels, scaled below by the whole density factor.
		int[] graphSize = {706, 380};


		Resources resource = MNJApplication.getContext().getResources();
		int screenSize = resource.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) MNJApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// Integer division gives a whole scale factor: 240 dpi gives 1 and 320 dpi gives 2, so the
		// size becomes "1412/760". Below 160 dpi it is raised to 1.
		int density = Math.max(1, metrics.densityDpi / 160);

		String pictureDimension = String.format("%d/%d", graphSize[0] * density, graphSize[1] * density);
		// Requests "<service>/stat/<profileId>/<W>/<H>/<lang>"; with no profile, no request is
		// made.
		if (mHistoryFetcher != null && mProfile != null) {
			String urlString = String.format("%s/stat/%s/%s/%s", MNJApplication.webServiceUrl(), mProfile
					.getProfileIdentifier(), pictureDimension, getResources().getString(R.string.history_url_lang));
			mHistoryFetcher.getObjectAtUrl(urlString, httpQueryHeaders, null);
		}
		create_dialog();
	}

	@Override
	public void onDataFetched(HTTPConnector fetcher, byte[] data, HttpResponse response, byte[] cachedData) {
		
		isLoading = false;
		dismissDialog();
		String jsonData = new String(data);
		try {
			// A parse failure leaves mStats unchanged, so the buttons start their screens without
			// extras.
			mStats = new JSONObject(jsonData);
			MNJApplication.mStats = mStats;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		// Re-enables the buttons when returning from a child screen and dismisses the dialog if
		// the user leaves mid-fetch.
		isLoading = false;
		dismissDialog();
		super.onPause();
	}
	@Override
	public void onFailure(HTTPConnector fetcher) {
		isLoading = false;
		dismissDialog();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
