/*
 * Shows a profile's history as two buttons, one opening a graph screen and one a media list, both
 * fed from a stats JSON fetched from the web service. onAttach finds the profile from the
 * activity's intent. onViewCreated wires the buttons and sends the stats request while a progress
 * dialog shows. The HTTPConnector callbacks store the parsed reply in mStats and also in the
 * application-wide MNJApplication.mStats. The isLoading flag keeps the buttons inactive while the
 * request runs, and again after one launch until the fragment next pauses.
 */
package com.selnozo.nickelodeon.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.HistoryGraphActivity;
import com.selnozo.nickelodeon.activity.HistoryMediaActivity;
import com.selnozo.nickelodeon.model.Profile;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import view.CustomProgressDialog;

public class HistoryProfileFregment extends Fragment implements
		HTTPConnectorListener {

	private Activity mAct;
	public static final String TAG = HistoryProfileFregment.class
			.getSimpleName();
	public static final String ProfileIdentifierExtraKey = "profileId";
	private List<Profile> mProfiles;
	/**
	 * Starts true so both buttons stay inert until the stats request ends. onDataFetched,
	 * onFailure and onPause clear it, as does onViewCreated when no request is sent.
	 */
	private boolean isLoading = true;
	/**
	 * Stays null until a reply parses; with null stats both screens still open, but without any
	 * data extras.
	 */
	private JSONObject mStats;
	private HTTPConnector mHistoryFetcher;
	private Profile mProfile;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = activity;
		// The profile passed to the activity. Without one, mProfile stays null and no stats
		// request is sent.
		mProfiles = MNJApplication.getUser_2().getProfiles();
		mProfile = MNJApplication.getUser_2().getProfile(
				mAct.getIntent().getStringExtra(ProfileIdentifierExtraKey));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.history_profile_tab_1_fregment,
				container, false);

		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		final View graph = view.findViewById(R.id.menuGraph);
		final View list = view.findViewById(R.id.menuMedia);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == graph) {
					if (!isLoading) {

						isLoading = true;
						Intent intent = new Intent(mAct,
								HistoryGraphActivity.class);
						// Without stats the graph screen opens with no image URL extra.
						if (mStats != null) {
							try {
								// Reads stats.image; if it is missing, the exception is only
								// logged and the screen still opens.
								intent.putExtra("graphUrlKey",
										mStats.getJSONObject("stats")
												.getString("image"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						startActivity(intent);
					}
				} else if (v == list) {
					if (!isLoading) {
						isLoading = true;
						Intent intent = new Intent(mAct,
								HistoryMediaActivity.class);
						if (mStats != null) {
							try {
								// Prefers the stats.item array sent as a string, and the flag
								// extra is set only when that array exists.
								intent.putExtra(
										"mediaDataKey",
										mStats.getJSONObject("stats")
												.getJSONArray("item").toString());
								intent.putExtra("flag", true);
							} catch (JSONException e) {
								// no item array, pass the whole stats object instead
								try {
									intent.putExtra(
											"mediaDataKey",
											mStats.getJSONObject("stats").toString());
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								e.printStackTrace();
							}
						}
						startActivity(intent);
					}
				}
			}
		};

		graph.setOnClickListener(listener);
		list.setOnClickListener(listener);

		mHistoryFetcher = new HTTPConnector(this);

		List<NameValuePair> headers = new LinkedList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));

		// Base image size in pixels, scaled by whole multiples of the 160 dpi baseline. At 480 dpi
		// both values triple to 2118 by 1140. Below 320 dpi the factor stays 1, because the
		// integer division truncates.
		int width = 706;
		int height = 380;

		Resources res = MNJApplication.getContext().getResources();
		int size = res.getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager window = (WindowManager) MNJApplication.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		window.getDefaultDisplay().getMetrics(metrics);

		int densityDpi = metrics.densityDpi;

		width *= Math.max(1, densityDpi / 160);
		height *= Math.max(1, densityDpi / 160);

		String formattedSize = String.format("%d/%d", width, height);
		// The request URL holds the service base, the profile id, width/height and a language
		// segment taken from resources. At 320 dpi it looks like base/stat/id/1412/760/lang.
		if (mHistoryFetcher != null && mProfile != null) {
			String url = String.format("%s/stat/%s/%s/%s",
					MNJApplication.webServiceUrl(),
					mProfile.getProfileIdentifier(), formattedSize, getResources()
							.getString(R.string.history_url_lang));
			mHistoryFetcher.getObjectAtUrl(url, headers, null);
			// Shown after the request is sent; onDataFetched, onFailure and onPause each dismiss
			// it.
			create_dialog();
		} else {
			isLoading = false;
		}
	}

	@Override
	public void onDataFetched(HTTPConnector fetcher, byte[] data,
			HttpResponse response, byte[] cachedData) {
		isLoading = false;
		dismissDialog();
		// Decoded with the platform default charset; a parse failure is only logged and leaves any
		// earlier mStats as it was.
		String jsonString = new String(data);
		try {
			mStats = new JSONObject(jsonString);
			// Also stored in the application class, so other code can read the latest stats.
			MNJApplication.mStats = mStats;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mProfile == null) {
			// no profile yet, look up the one passed to the activity
			mProfile = MNJApplication.getUser_2().getProfile(
					mAct.getIntent().getStringExtra(ProfileIdentifierExtraKey));
		}
	}

	@Override
	public void onPause() {
		// Clearing here re-enables the buttons when the user comes back from a launched screen. It
		// also clears the flag if the pause happens mid-request, so the buttons then work before
		// any stats arrive.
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

	protected void create_dialog() {
		CustomProgressDialog.createDialog(mAct, null, true);
	}

	protected void dismissDialog() {
		CustomProgressDialog.dismissProgressDialog();
	}

}
