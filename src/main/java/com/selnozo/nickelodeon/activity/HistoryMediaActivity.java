/*
 * Lists a profile's watched episodes, decoded from a JSON extra, and plays the one the user taps.
 * onCreate parses the extra into mMedias, requests stream URLs for every episode in one GET, then
 * binds MediaAdapter over the same list. onDataFetched fills mMediaUrl by matching the
 * comma-separated response to the request order, so a tap before the response arrives finds no URL
 * and does nothing. A tap sends users who are not subscribed to the membership screen and
 * subscribers to the player. The back button and the back key both route through goBack.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.Utils;

public class HistoryMediaActivity extends MenuActivity implements HTTPConnectorListener{

	public static final String HistoryMediaDataKey = "mediaDataKey";
	private MediaAdapter mAdapter;
	/**
	 * One map per history entry, in JSON array order; adapter positions, the URL request order and
	 * the response indices all index this list, so it must keep that order.
	 */
	private List<Map<String, String>> mMedias;
	/**
	 * Episode title to stream URL, filled only by onDataFetched; entries sharing an episode title
	 * share one key, so the later response index wins.
	 */
	private Map<String, String> mMediaUrl = new ArrayMap<String, String>();
	private HTTPConnector mGetMediaUrlConnector = new HTTPConnector(this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHideContinueButton = true;
		setContentView(R.layout.history_media_tab_1);
		String jsonString = getIntent().getStringExtra(HistoryMediaDataKey);
		initMedias(jsonString);
		// Runs after initMedias because formatUrl reads mMedias; the reply arrives asynchronously
		// through onDataFetched or onFailure.
		getVideoUrl();
		mAdapter = new MediaAdapter();
		ListView lv = (ListView)findViewById(R.id.listView1);
		lv.setAdapter(mAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				DebugLog.d("ender", "HistoryMediaActivity  onItemClick ");
				// Ignores positions past the end of mMedias.
				if(position <mMedias.size()){
					String title = mMedias.get(position).get("episode");
					String videoUrl = mMediaUrl.get(title);
					// A missing or empty URL (reply not yet received, request failed, or an empty
					// response slot) makes the tap a no-op.
					if(videoUrl != null && !videoUrl.isEmpty()){
						videoUrl = Utils.getLangUrl(videoUrl,MNJApplication.getContext().getVideoLang());
						
						if(!MNJApplication.getUser_2().isSubscribed()){
							Intent i = null;
							i = new Intent( HistoryMediaActivity.this, OpenMembersActivity.class);
							// The fallback name and the "activity" extra both carry this class
							// name for OpenMembersActivity.
							MNJApplication.fallBackActivity = HistoryMediaActivity.class.getName();
							i.putExtra("activity", HistoryMediaActivity.class.getName());		
							i.putExtra("video_title", title);	
							i.putExtra("video_url", videoUrl);		
							startActivity(i);
						} else {
							Intent intent = new Intent(HistoryMediaActivity.this,
									HLHistoryPlayerActivity.class);
							intent.putExtra("ivmp_video_juji", true);
							intent.putExtra("video_title", title);
							intent.putExtra("video_url", videoUrl);
							intent.putExtra("single_play", true);
							// secondsToTimer(0) yields "00:00:00", so playback starts at the
							// beginning.
							intent.putExtra("time_to_start_to_play", secondsToTimer(0));
							// REORDER_TO_FRONT brings an already running player instance forward
							// instead of stacking a new one.
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivityForResult(intent, 0);
						}
					}
				}
			}
		});

	}

	@Override
	protected void onResume() {
		DebugLog.d("ender", "HistoryMediaActivity  onResume ");
		super.onResume();
	}
	
	
	/**
	 * Splits seconds into zero-padded h:m:s, e.g. 3725 gives 1 hour, 125 % 3600 / 60 = 2 minutes
	 * and 5 seconds, so "01:02:05".
	 */
	private static String secondsToTimer(long sec) {
		int hours = (int) (sec / 3600);
		int minutes = (int) ((sec % 3600) / 60);
		int seconds = (int) (sec % 3600 % 60);

		String time_string = String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d",hours, minutes, seconds);
		return time_string;
	}
	
	/**
	 * Parses one pipe-separated history entry, e.g. "A|B|memory,count|like" gives titleForImg "A",
	 * episode "B", critere0 "memory", critere1 "count" and rate "like"; fewer than three fields
	 * returns an empty map.
	 */
	private Map<String, String> setMediaItem(String data){
		Map<String, String> media = new HashMap<String, String>();
		String[ ] components = data.split("\\|");
		if (components.length >= 3) {
			// The index of the series-title field comes from a resource string parsed as an
			// integer; the title is null when the entry has too few fields.
			int seq = Integer.parseInt(getResources().getString(R.string.serie_seq));
			media.put("title", (components.length >= (seq + 1))?components[seq]:null);
			media.put("titleForImg", components[0]);
			media.put("episode", components[1]);
			// Each comma-separated criterion becomes critere0, critere1 and so on; the adapter
			// reads only the first three.
			String[ ] criteres = components[2].split("\\,");
			for (int j = 0; j < criteres.length; j++) {
				media.put(String.format("critere%d",j), criteres[j]);
			}
			media.put("rate", (components.length >= 4)?components[3]:null);
		}
		return media;
	}

	/**
	 * Fills mMedias from either a JSON array of entry strings or, failing that, an object whose
	 * "item" field is a single entry string.
	 */
	private void initMedias(String jsonString) {
		DebugLog.d("ender", "initMedias jsonString = " + jsonString);
		try {
			// The list is created before parsing, so a null extra leaves it empty, and entries
			// added before a parse error stay in it.
			mMedias = new LinkedList<Map<String, String>>();
			if (jsonString != null) {
				JSONArray mediaDictionary = new JSONArray(jsonString);

				for (int i = 0; i < mediaDictionary.length(); i++) {
					String data  = mediaDictionary.getString(i);
					mMedias.add(setMediaItem(data));
				}
			}
		} catch (JSONException e) {
			// Not an array: the stats may hold a single item object instead
			try {
				String data = new JSONObject(jsonString).getString("item");
				mMedias.add(setMediaItem(data));
			} catch (JSONException e2) {

				e2.printStackTrace();
			}

			e.printStackTrace();
		}
	}

	private void getVideoUrl() {
		// The progress dialog is dismissed in onDataFetched or onFailure.
		create_dialog();
		String url = formatUrl();
		mGetMediaUrlConnector.getObjectAtUrl(url, null, null);
	}
	/**
	 * Builds the URL-lookup request with all episode titles comma-joined in mMedias order, so the
	 * response can be matched by position.
	 */
	private String formatUrl() {
		String tempUrl = null;
		if (mMedias != null) {
			tempUrl = "http://api.example/mnjapi/getUrl?title=";
			for (int i = 0; i < mMedias.size(); i++) {
				String title = mMedias.get(i).get("episode");
				if (title != null) {
					DebugLog.d("ender"," title = " + title);
					// "%" is escaped first so the "%23", "%2B" and "%20" added later are not
					// escaped again; e.g. "Dora & Boots #2" becomes "Dora%20%20Boots%20%232" once
					// the "&" is dropped.
					title = title.replaceAll("%", "%25")
							.replaceAll(",", "")
							.replaceAll("&", "")
							.replaceAll("-", "")
							.replaceAll("'", "")
							.replaceAll("!", "")
							.replaceAll("#", "%23")
							.replaceAll("\\+", "%2B")
							.replaceAll(" ", "%20");
					DebugLog.d("ender","replaceAll title = " + title);
					DebugLog.d("ender","encode title = " + title);
					// Commas go only between titles, so n titles give n-1 separators.
					if (i != mMedias.size() - 1) {
						tempUrl += title + ",";
					} else {
						tempUrl += title;
					}
				} else {
					// An entry without an episode still takes a slot (an empty field, or the text
					// "null" in last place), keeping later indices aligned.
					if (i != mMedias.size() - 1) {
						tempUrl += ",";
					} else {
						tempUrl += "null";
					}
				}
			}

			DebugLog.d("ender", "formatUrl tempUrl = " + tempUrl);
		}

		return tempUrl;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DebugLog.d("ender", "login onConfigurationChanged");

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDataFetched(HTTPConnector fetcher, byte[] data,
			HttpResponse response, byte[] cachedData) {
		String responseString = "";
		dismissDialog();
		try{
			// With no body the string stays "" and splits to one empty element, which the tap
			// handler treats as no URL.
			if(data != null && data.length > 0)
				responseString = new String(data);
			DebugLog.d("ender", "onDataFetched responseString = " + responseString);
			// The response lists the urls comma-separated, in the order of the requested titles
			String[] temp = responseString.split(",");
			// Index i pairs each entry with the i-th URL; entries with no episode are skipped but
			// still use up their index.
			for (int i = 0; i < mMedias.size(); i++) {
				String title = mMedias.get(i).get("episode");
				if (title != null) {
					if(i < temp.length){
						DebugLog.d("ender","onDataFetched title = " + title);
						DebugLog.d("ender", "onDataFetched title url = " + temp[i]);
						mMediaUrl.put(title, temp[i]);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	@Override
	public void onFailure(HTTPConnector fetcher) {
		dismissDialog();
	}

	/**
	 * Binds each mMedias map to a row: series name, episode, up to three localized criteria, a
	 * like or dislike icon and a series pictogram.
	 */
	private class MediaAdapter extends BaseAdapter{

		MediaAdapter (){

		}
		@Override
		public int getCount() {
			return mMedias.size();
		}

		@Override
		public Object getItem(int position) {
			return mMedias.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused, so every field below is set on every call to clear the
			// previous row's values.
			if (convertView == null) {

				LayoutInflater mInflater = (LayoutInflater) LayoutInflater.from(getApplicationContext());
				convertView = mInflater.inflate(R.layout.history_media_cell_tab_1, null);
			}
			Map<String, String> media = mMedias.get(position);

			TextView tmp = (TextView)convertView.findViewById(R.id.mediaSerieName);
			tmp.setText(media.get("title"));


			tmp = (TextView)convertView.findViewById(R.id.mediaEpisodeName);
			tmp.setText(media.get("episode"));


			tmp = (TextView)convertView.findViewById(R.id.mediaCritere1);
			tmp.setText(localizedCritere(media.get("critere0")));


			tmp = (TextView)convertView.findViewById(R.id.mediaCritere2);
			tmp.setText(localizedCritere(media.get("critere1")));

			tmp = (TextView)convertView.findViewById(R.id.mediaCritere3);
			tmp.setText(localizedCritere(media.get("critere2")));

			// Each branch sets the rating view so a recycled row never shows a stale icon.
			if (media.get("rate") != null && media.get("rate").equals("like")) {
				ImageView img = (ImageView)convertView.findViewById(R.id.mediaRating);
				img.setImageDrawable(getResources().getDrawable(R.drawable.history_like_tab_1));
				img.setVisibility(View.VISIBLE);

			} else if (media.get("rate") != null && media.get("rate").equals("dislike")) {
				ImageView img = (ImageView)convertView.findViewById(R.id.mediaRating);
				img.setImageDrawable(getResources().getDrawable(R.drawable.history_dislike_tab_1));
				img.setVisibility(View.VISIBLE);
			} else {
				ImageView img = (ImageView)convertView.findViewById(R.id.mediaRating);

				img.setVisibility(View.INVISIBLE);
			}

			String serieName = media.get("titleForImg");
			DebugLog.d("ender","getView serieName = " + serieName);
			// The first matching substring wins, e.g. "Team Umizoomi" hits the first branch;
			// French and English spellings map to the same drawable.
			if (serieName != null) {                 
				if (serieName.contains("Team") || serieName.contains("Umizoomi")) {
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(getResources().getDrawable(R.drawable.history_umi_tab_1));

				} else if (serieName.contains("Bill")) {
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(getResources().getDrawable(R.drawable.history_bill_tab_1));

				} else if (serieName.contains("Melodilous") || serieName.contains("Mélodilous")) {
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(getResources().getDrawable(R.drawable.history_melo_tab_1));

				} else if (serieName.contains("Bleue")) {
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(getResources().getDrawable(R.drawable.history_bleue_tab_1));
				} else if (serieName.contains("Blue")) {
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(getResources().getDrawable(R.drawable.history_bleue_tab_1));
				} else if (serieName.contains("Bubulle")) {
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(getResources().getDrawable(R.drawable.history_bubble_tab_1));
				} else if (serieName.contains("Bubble")) {
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(getResources().getDrawable(R.drawable.history_bubble_tab_1));
				} else if (serieName.contains("Claude")) {
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(getResources().getDrawable(R.drawable.history_claude_tab_1));
				} else if (serieName.contains("Wonder")) {
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(getResources().getDrawable(R.drawable.history_wonder_tab_1));
				} else if (serieName.contains("Dora")) {
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(getResources().getDrawable(R.drawable.history_dora_tab_1));
				} else if (serieName.contains("Hao")) {
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(getResources().getDrawable(R.drawable.history_ni_hao_tab_1));
				} else if (serieName.contains("Poco")) {
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(getResources().getDrawable(R.drawable.history_poco_tab_1));
				} else if (serieName.contains("Diego")) {
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(getResources().getDrawable(R.drawable.history_diego_tab_1));
				} else {
					// Unknown series clear the pictogram so a recycled row doesn't keep the
					// previous image.
					ImageView img = (ImageView)convertView.findViewById(R.id.picto);
					img.setImageDrawable(null);
				}
			} else {
				ImageView img = (ImageView)convertView.findViewById(R.id.picto);
				img.setImageDrawable(null);
			}

			return convertView;
		}

		/**
		 * Maps a criterion key to its localized label; null or unknown keys give null, which
		 * leaves the TextView empty.
		 */
		private String localizedCritere(String critere) {
			if (critere != null) {
				if (critere.equals("problem_solving")) {
					return getResources().getString(R.string.history_criteria_problem_solving);

				} else if (critere.equals("memory")) {
					return getResources().getString(R.string.history_criteria_memory);

				} else if (critere.equals("count")) {
					return getResources().getString(R.string.history_criteria_count);

				} else if (critere.equals("reason")) {
					return getResources().getString(R.string.history_criteria_reason);

				} else if (critere.equals("learning")) {
					return getResources().getString(R.string.history_criteria_learning);

				} else if (critere.equals("respect")) {
					return getResources().getString(R.string.history_criteria_respect);

				} else if (critere.equals("friendship")) {
					return getResources().getString(R.string.history_criteria_friendship);

				} else if (critere.equals("sciences")) {
					return getResources().getString(R.string.history_criteria_sciences);

				} else if (critere.equals("culture")) {
					return getResources().getString(R.string.history_criteria_culture);

				} else if (critere.equals("foreign_language")) {
					return getResources().getString(R.string.history_criteria_foreign_language);

				} else if (critere.equals("explore")) {
					return getResources().getString(R.string.history_criteria_explore);

				}
			}
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		// Both back paths delegate to goBack with the focused view.
		goBack(getCurrentFocus());
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack(getCurrentFocus());
			// Returning true consumes the key so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
