/*
 * Downloads a graph image from a URL passed in the launching intent and shows it, or shows an
 * error text instead. onCreate reads the URL. getPic builds request headers that include the
 * stored app token, and getpic fetches and decodes the image in a background AsyncTask.
 * onPostExecute runs on the UI thread: it either sets the bitmap or replaces the image view with
 * the error text, then closes the dialog opened before the request.
 */
package com.selnozo.nickelodeon.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HistoryGraphActivity extends MenuActivity {
	/**
	 * Callers must put the image URL under this key; without it the screen shows only the error
	 * text.
	 */
	public static final String HistoryGraphUrlIntentKey = "graphUrlKey";

	private ImageView image;
	private TextView mErrorText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHideContinueButton = true;
		setContentView(R.layout.history_graph_tab_1);
		image = (ImageView) findViewById(R.id.imageView1);
		String imageURL = getIntent().getStringExtra(HistoryGraphUrlIntentKey);
		mErrorText = (TextView) findViewById(R.id.error_text);
		if (imageURL != null)
			getPic(imageURL);
		else {
			image.setVisibility(View.GONE);
			mErrorText.setVisibility(View.VISIBLE);
		}
	}

	private void getPic(String imageURL) {
		List<NameValuePair> mHTTPHeaderParameters = new LinkedList<NameValuePair>();
		mHTTPHeaderParameters.add(new BasicNameValuePair("Accept", "application/json"));
		mHTTPHeaderParameters.add(new BasicNameValuePair("x-operator-id", "smit"));
		SharedPreferences prefs = MNJApplication.getContext().getSharedPreferences("Nickelodeon_Android",
				Activity.MODE_PRIVATE);
		// If no token is stored, null is passed as the header value.
		String token = prefs.getString("MonNickelodeonJuniorCanalAuthenticationTokenKey", null);
		mHTTPHeaderParameters.add(new BasicNameValuePair("x_app_token", token));
		getpic(imageURL, mHTTPHeaderParameters);

	}

	/**
	 * Starts the download and returns at once. The return value is always null, and the bitmap
	 * arrives only through onPostExecute.
	 */
	public Bitmap getpic(final String picurl, final List<NameValuePair> headers) {

		// Run on THREAD_POOL_EXECUTOR, so it does not wait behind other AsyncTasks on the serial
		// default executor.
		new AsyncTask<String, Bitmap, Bitmap>() {
			@Override
			protected void onPreExecute() {
				create_dialog();
			}

			@Override
			protected Bitmap doInBackground(String... aurl) {
				Bitmap bt;
				java.net.HttpURLConnection hUrl = null;
				try {
					URL url = new URL(picurl);
					hUrl = (java.net.HttpURLConnection) url.openConnection();
					// Connect timeout is 30 s and read timeout is 20 s; hitting either raises an
					// IOException, and the task yields null.
					hUrl.setConnectTimeout(30000);
					hUrl.setReadTimeout(20000);

					if (headers != null) {
						Iterator it = headers.iterator();
						while (it.hasNext()) {
							NameValuePair header = (NameValuePair) it.next();
							hUrl.setRequestProperty(header.getName(), header.getValue());
						}
					}

					InputStream in = new BufferedInputStream(hUrl.getInputStream());
					// decodeStream returns null when the body is not a decodable image, and the
					// error text is then shown as for a network failure.
					bt = BitmapFactory.decodeStream(in);

					if (bt != null) {
						return bt;
					}
					return null;
				} catch (java.net.MalformedURLException egg) {
					egg.printStackTrace();
					return null;
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
					return null;
				} finally {
					// Runs on every path, including the early returns, so the connection is always
					// released.
					if (hUrl != null) {
						hUrl.disconnect();
					}
				}
			}

			// Runs on the UI thread, so the views can be changed here.
			protected void onPostExecute(Bitmap result) {
				if (result != null)
					image.setImageBitmap(result);
				else {
					image.setVisibility(View.GONE);
					mErrorText.setVisibility(View.VISIBLE);
				}
				dismissDialog();
			};
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return null;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
