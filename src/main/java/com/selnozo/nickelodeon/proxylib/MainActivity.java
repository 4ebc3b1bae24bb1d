/*
 * Test screen that points the local proxy at two CDN hosts and starts it if it is not running. A
 * button tap then plays an HLS playlist through the proxy in a VideoView.
 */
package com.selnozo.nickelodeon.proxylib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.util.Arrays;

public class MainActivity extends Activity implements View.OnClickListener {

	VideoView mPlayer;
	TextView mTextNano;
	Button mBtnNano;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mBtnNano = (Button) findViewById(R.id.test_nano);
		mBtnNano.setOnClickListener(this);
		mTextNano = (TextView) findViewById(R.id.test_http_text);
		mPlayer = (VideoView) findViewById(R.id.test_player);
		ProxyServer proxyServer = ProxyServer.getInstance();
		// The three logs show the CDN list before and after updateCdns, and that getInstance
		// returns the same updated object.
		Log.e("TEST1", Arrays.toString(proxyServer.getCdns()));
		proxyServer
				.updateCdns(new String[] { "http://cdn1.example", "http://cdn2.example" });
		Log.e("TEST2", Arrays.toString(proxyServer.getCdns()));
		Log.e("TEST3", Arrays.toString(ProxyServer.getInstance().getCdns()));

		try {
			if (!proxyServer.isAlive()) {
				proxyServer.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		String url = "http://cdn1.example/chi/_definst_/local/mnj/encodeFile/0000000000000186/0000000000000186_1000.smil/playlist.m3u8";

		url = ProxyServer.getProxifiedUrl(url);
		mPlayer.setVideoPath(url);
		mPlayer.start();

	}

}
