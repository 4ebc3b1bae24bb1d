/*
 * Keeps a viewing session's remaining time in step with a server. startPulse starts a timer that
 * posts the profile's pulse request right away and then every 3 minutes. Each parsed response sets
 * mTimeLeft from session.time_left and restarts a 12-second countdown that lowers it between
 * posts. Both the response and the countdown call onPulseUpdate on the listener, then
 * onSessionOver or onSessionAlmostOver at the 0 and 60 thresholds. mMayPulse gates the posts and
 * mMayUpdate gates the countdown. stopPulse clears both flags and cancels both timers.
 */
package com.selnozo.nickelodeon.model;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.library.Identifier;
import com.selnozo.nickelodeon.MNJApplication;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Pulse implements HTTPConnectorListener 
{

	/**
	 * True from startPulse until stopPulse; isAlive reports it and sendPulse posts only while it
	 * is set.
	 */
	private boolean         mMayPulse;
	/**
	 * Cleared when a post is sent and set again only after its response parses, so the countdown
	 * pauses while a fresh value is awaited.
	 */
	private boolean         mMayUpdate;
	/**
	 * Remaining session time in seconds, since each 12000 ms countdown tick subtracts 12.
	 */
	private float           mTimeLeft;
	private Timer           mTimeLeftTimer;
	private Timer           mPulseTimer;
	private Profile         mProfile;
	private PulseListener   mPulseListener;
	private HTTPConnector   mPulseInterface;

	public interface PulseListener 
	{
		public void onPulseUpdate       ();
		public void onSessionAlmostOver ();
		public void onSessionOver       ();
	}

	public Pulse()
	{
		super();
		this.mPulseInterface = new HTTPConnector(this);
	}

	public void      setPulseListener       (PulseListener listener)        
	{ 
		this.mPulseListener = listener;
	}

	public float     getTimeLeft            ()                              
	{ 
		return this.mTimeLeft; 
	}

	public boolean   isAlive                ()                              
	{ 
		return this.mMayPulse; 
	}

	public void      startPulse             (Profile profile)               
	{ 
		// A null profile leaves every flag and timer untouched.
		if ( profile != null )
		{
			this.mMayPulse = true;
			this.mProfile = profile;

			// Timer
			TimerTask task = new TimerTask() 
			{
				@Override
				public void run() 
				{
					Pulse.this.sendPulse();
				}
			};

			this.mPulseTimer = new Timer();
			// Delay 0 sends the first pulse at once; 180000 ms repeats it every 3 minutes on the
			// Timer's own thread.
			this.mPulseTimer.scheduleAtFixedRate(task, 0, 180000);
		}
	}

	public void      stopPulse              ()                              
	{
		this.mMayPulse  = false;
		// Clearing this turns any countdown tick still queued into a no-op.
		this.mMayUpdate = false;
		this.mPulseInterface.cancelTask();
		if ( this.mPulseTimer != null )
		{
			this.mPulseTimer.cancel();
			this.mPulseTimer.purge();
		}

		if ( this.mTimeLeftTimer != null )
		{
			this.mTimeLeftTimer.cancel();
			this.mTimeLeftTimer.purge();
		}
	}

	public void      startSessionOverPulse   ()
	{

	}

	//====================================================================================
	// Network
	//====================================================================================

	private void sendPulse()
	{
		if ( this.mMayPulse )
		{
			// Pauses the countdown until this post's response arrives.
			this.mMayUpdate = false;
			List<NameValuePair> headers = new LinkedList<NameValuePair>();
			headers.add(new BasicNameValuePair("Accept", "application/json"));
			if ( this.mProfile != null )
			{
				// Path is the web service base, then the profile identifier, then the device id;
				// no body is sent and the Accept header asks for JSON.
				this.mPulseInterface.postObjectAtUrl(String.format("%s/pulse/%s/id_device=%s", MNJApplication.webServiceUrl(), this.mProfile.getProfileIdentifier(), Identifier.getId()), headers, null);
			}
		}
	}

	@Override
	public void onDataFetched(HTTPConnector fetcher, byte[] data, HttpResponse response, byte[] cachedData) 
	{
		// One week, 604800 seconds, is the value left in place if the JSON fails to parse; that
		// early return also leaves mMayUpdate false, so the countdown stays paused until a later
		// response parses.
		this.mTimeLeft = 60 * 60 * 24 * 7;
		String jsonString = new String(data);
		try {
			JSONObject json = new JSONObject(jsonString);
			this.mTimeLeft = Float.valueOf(json.getJSONObject("session").getString("time_left"));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		TimerTask task = new TimerTask() 
		{
			@Override
			public void run() 
			{
				// We decrement time left every 12 seconds
				Pulse.this.updateTimeLeft();
			}
		};

		// Only one countdown may run, so the previous timer is dropped before a new one starts.
		if ( this.mTimeLeftTimer != null )
		{
			this.mTimeLeftTimer.cancel();
			this.mTimeLeftTimer.purge();
		}

		this.mTimeLeftTimer = new Timer();
		// First tick comes 12 s after the response, then every 12 s.
		this.mTimeLeftTimer.scheduleAtFixedRate(task, 12000, 12000);
		this.mMayUpdate = true;

		if ( this.mPulseListener != null )
		{
			this.mPulseListener.onPulseUpdate();

			if ( this.mTimeLeft <= 0 )
			{
				// At 0 or below, onSessionOver fires only when the profile has a session whose
				// mayEndEpisode is false; otherwise no end callback is made. For example,
				// time_left "45" gives onPulseUpdate and then onSessionAlmostOver.
				if ( this.mProfile != null && this.mProfile.getProfileSession() != null && ! this.mProfile.getProfileSession().mayEndEpisode() )
				{
					this.mPulseListener.onSessionOver();
				}
			}
			else if ( this.mTimeLeft <= 60 )
			{
				this.mPulseListener.onSessionAlmostOver();
			}
		}
	}

	@Override
	public void onFailure(HTTPConnector fetcher) 
	{

	}

	private void updateTimeLeft()
	{
		if ( this.mMayUpdate )
		{
			// Clamped at 0. For example 30 goes to 18, then 6, then 0, which calls onSessionOver.
			// The timer keeps running, so each later tick at 0 calls it again until stopPulse runs
			// or a new response arrives.
			this.mTimeLeft = Math.max(0, (this.mTimeLeft - 12));
			if ( this.mPulseListener != null )
			{
				this.mPulseListener.onPulseUpdate();

				if ( this.mTimeLeft == 0 )
				{
					this.mPulseListener.onSessionOver();
				}
				else if ( this.mTimeLeft <= 60 )
				{
					this.mPulseListener.onSessionAlmostOver();
				}
			}
		}
	}
}
