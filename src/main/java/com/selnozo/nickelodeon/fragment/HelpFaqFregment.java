/*
 * Lists help questions read from a bundled JSON asset, one row per entry, with rows alternating
 * white and grey backgrounds. The data is loaded synchronously in onViewCreated into a JSONArray
 * of objects with "title" and "answer" fields, and the adapter reads from that array. A tap on a
 * row, or on its title text, opens the detail activity with that entry's title and answer. The
 * shared isLoading flag lets only one detail launch happen until the fragment resumes.
 */
package com.selnozo.nickelodeon.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.HelpFaqDetailActivity;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpFaqFregment extends Fragment {

    public static final String TAG = HelpFaqFregment.class.getSimpleName();

    /**
     * Starts empty in onViewCreated, so if the asset fails to load the list simply shows no rows.
     */
    private JSONArray mData;
    private FaqAdapter mAdapter;
    /**
     * Set on the first tap and cleared in onResume, so quick repeated taps before the detail
     * screen appears start only one activity.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_faq_tab_1_fregment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A fresh empty array is set before loading, so the adapter has valid data even if parsing
        // throws.
        mData = new JSONArray();
        mAdapter = new FaqAdapter();

        // The asset is read on the main thread before the adapter is attached, so the list shows
        // the full data on its first draw.
        loadJson();
        ListView list = (ListView) view.findViewById(R.id.listView1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(getActivity(), HelpFaqDetailActivity.class);
                try {
                    // arg2 is the tapped row's position; an entry without "title" or "answer"
                    // throws, and is only logged.
                    if (!isLoading) {
                        isLoading = true;
                        intent.putExtra("title", mData.getJSONObject(arg2).getString("title"));
                        intent.putExtra("answer", mData.getJSONObject(arg2).getString("answer"));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Re-arms tapping when the user returns from the detail screen.
        isLoading = false;
        super.onResume();
    }

    private void loadJson() {
        try {
            InputStream is;
            // Both branches open the same asset, so the language does not change which file is
            // read.
            if (MNJApplication.locale.getLanguage().equals("en")) {
                is = MNJApplication.getContext().getAssets().open("user-manual.json");
            } else {
                is = MNJApplication.getContext().getAssets().open("user-manual.json");
            }

            // The whole asset is read into a buffer sized by available() and decoded with the
            // platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String bufferString = new String(buffer);
            mData = new JSONArray(bufferString);
        } catch (Exception e) {
            // Any read or parse error is only printed, leaving mData as the empty array.
            e.printStackTrace();
        }
    }

    private class FaqAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows the array length, so zero entries gives an empty list.
            return mData.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an entry that is not a JSON object.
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
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.help_faq_cell_tab_1, null);
            }
            // Even positions get white and odd positions grey; for example, rows 0 and 2 are white
            // and row 1 is grey.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(getResources().getColor(android.R.color.white));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.grey_background));
            }
            // An entry missing "title" is shown as blank text instead of breaking the row.
            try {
                ((TextView) convertView.findViewById(R.id.fontTextView1)).setText(mData.getJSONObject(position)
                        .getString("title"));
            } catch (JSONException e) {
                ((TextView) convertView.findViewById(R.id.fontTextView1)).setText("");
                e.printStackTrace();
            }

            ((TextView) convertView.findViewById(R.id.fontTextView1)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HelpFaqDetailActivity.class);
                    try {
                        if (!isLoading) {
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
}
