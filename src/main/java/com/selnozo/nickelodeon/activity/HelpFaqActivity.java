/*
 * Lists FAQ entries from the JSON array in the asset user-manual.json and opens
 * HelpFaqDetailActivity with the chosen entry's title and answer. loadJson replaces mData, and
 * FaqAdapter reads that field on each call, so the list shows whatever array loading left there. A
 * row click and a click on the title text both launch the same detail screen. A shared isLoading
 * flag lets only one launch through until onResume clears it.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpFaqActivity extends MenuActivity {

	private JSONArray mData;
	private FaqAdapter mAdapter;
	private boolean isLoading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mUseQuitInsteadOfContinue = true;
		setContentView(R.layout.help_faq_tab_1);

		// Starts as an empty array, so a failed load leaves a valid zero-length list instead of
		// null.
		mData = new JSONArray();
		mAdapter = new FaqAdapter();
		
		// Loaded before setAdapter, so the first layout already counts the parsed entries.
		loadJson();
		
		ListView list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(mAdapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HelpFaqActivity.this, HelpFaqDetailActivity.class);
				try {
					if(!isLoading) {
						isLoading = true;
						// Each entry needs the string fields title and answer; if one is missing,
						// getString throws a JSONException, which is only logged.
						intent.putExtra("title", mData.getJSONObject(position).getString("title"));
						intent.putExtra("answer", mData.getJSONObject(position).getString("answer"));
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		isLoading = false;
		super.onResume();
	}
	
	private class FaqAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the entry at this position is not a JSON object.
			JSONObject jsonObject = null;
			try {
				jsonObject = mData.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.help_faq_cell_tab_1, null);
			}
			
			// Rows alternate by position: 0, 2 and 4 are white and 1, 3 and 5 grey. The color is
			// set every time because a recycled view keeps its previous row's color.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(android.R.color.white));
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.grey_background));
			}

			// A missing title clears the text, so a recycled row does not keep showing its old
			// title.
			try {
				final TextView tv  = (TextView)convertView.findViewById(R.id.fontTextView1);
                String title = mData.getJSONObject(position).getString("title");
                tv.setText(title);
            } catch (JSONException e) {
                ((TextView)convertView.findViewById(R.id.fontTextView1)).setText("");
                e.printStackTrace();
			}

			((TextView)convertView.findViewById(R.id.fontTextView1)).setOnClickListener(new View.OnClickListener() {
				// Same launch as the row click, for the title text itself, using the position
				// captured by this getView call.
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HelpFaqActivity.this, HelpFaqDetailActivity.class);
					try {
						if(!isLoading) {
							isLoading = true;
							intent.putExtra("title", mData.getJSONObject(position).getString("title"));
							intent.putExtra("answer", mData.getJSONObject(position).getString("answer"));
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Reads the asset into memory and parses it as a top-level JSON array; any exception is only
	 * logged.
	 */
	private void loadJson() {
		try {
			InputStream is;
			if (MNJApplication.locale.getLanguage().equals("en")) {
				// en file
				is = MNJApplication.getContext().getAssets()
						.open("user-manual.json");
			} else {
				is = MNJApplication.getContext().getAssets()
						.open("user-manual.json");
			}

			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Parse json data
			String bufferString = new String(buffer);
			// The bytes are decoded with the platform default charset. A parse failure, like a
			// missing file, is caught below and leaves mData unchanged.
			mData = new JSONArray(bufferString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
