/*
 * Receives live score updates and in-game match events from one Pusher channel and passes them on
 * to the Model's routers. connectAndStart builds the client, binds the connection and channel
 * callbacks, and then connects on a new thread. When the connection drops without
 * disconnectOnWorker having been called, a reconnect is tried after 10 seconds. Scores are passed
 * on only when both sides are usable. In-game events go through parseInGameEvent, and any failure
 * there is reported through HockeyApp instead of being thrown out of the callback.
 */
package com.galvezo.shared.remote.controllers;

import android.os.Handler;

import com.galvezo.shared.exceptions.BadJsonException;
import com.galvezo.shared.exceptions.GalvezoException;
import com.galvezo.shared.exceptions.UnsupportedEventTypeException;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.pusher.PusherConst;
import com.galvezo.shared.remote.pusher.lib.Pusher;
import com.galvezo.shared.remote.pusher.lib.PusherCallback;
import com.galvezo.shared.remote.pusher.lib.PusherChannel;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.Score;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.FulltimePayload;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

import net.hockeyapp.android.ExceptionHandler;

import org.json.JSONObject;

public class LiveMatchDetailUpdater implements PusherConst {

	private static final int PUSHER_RETRY_ON_FAILED_CONNECTION_MS = 10000;

	// Pusher Channels 
	private static final String PUSHER_LIVE_SCORES_CHANNEL = "mobileScores";
	private static final String PUSHER_LIVE_SCORES_EVENT = "actionEvent";
	private static final String PUSHER_LIVE_MATCH_DETAIL_EVENT = "ingame-event";

	private Pusher mPusher;
	/**
	 * Written by disconnectOnWorker on the caller's thread and read by the connection callback and
	 * the delayed retry on other threads, hence volatile. Nothing resets it, so once set, this
	 * instance never retries a dropped connection, even if connectAndStart runs again.
	 */
	private volatile boolean mHasDisconnectBeenRequested;

	public static class MobileScore {
		public String eventid;
		public String[] score_update;

		public String getHome() {
			return score_update[0];
		}

		public String getAway() {
			return score_update[1];
		}

		/**
		 * Both array entries must be non-null and must not be the literal text "null"; for example
		 * ["2","null"] is rejected and the update is skipped.
		 */
		public boolean isValid() {
			return getHome() != null
					&& getAway() != null
					&& !getHome().equals("null")
					&& !getAway().equals("null");
		}

	}

	private PusherCallback mChannelCallbacks = new PusherCallback() {

		// Handles live score updates and in-game events
		@Override
		public void onEvent(String eventName, JSONObject eventData, String channelName) {
			XLog.d("Received\nEvent: " + eventName + "\nChannel: " + channelName + "\nScoreData: " + eventData.toString()); 		

			if (eventName.equals(PUSHER_LIVE_SCORES_EVENT)) {
				
				// Extract Score
				MobileScore score = new Gson().fromJson(eventData.toString(), MobileScore.class);

				// Ignore null scores
				if (score.isValid()) {					
					// The score object for the event id is looked up, and its home and away sides
					// are set in a chain on the object that setHome returns. The flags are passed
					// exactly as written.
					Model.getInstance().getLiveScoresRouter().getScore(score.eventid)
					.setHome(score.getHome(), false)
					.setAway(score.getAway(), true);
				}

			} else if (eventName.equals(PUSHER_LIVE_MATCH_DETAIL_EVENT)) {
				// Any exception from parsing or from notifying the listener is wrapped together
				// with the raw JSON, so the offending payload appears in the saved report, and the
				// callback returns normally.
				try {
					InGameEvent inGameEvent = parseInGameEvent(eventData.toString());					
					Model.getInstance().getLiveMatchEventRouter().notifyListenerOfInGameEvent(inGameEvent);
				} catch (Exception e) {
					GalvezoException fe = new GalvezoException(eventData.toString(), e);
					// report via HockeyApp
					ExceptionHandler.saveException(fe, null);
				}
			}
		}
	};

	/**
	 * Manages Connecting to Pusher and Subscribing to a channel
	 */
	public void connectAndStart() {
		mPusher = new Pusher("PUSHER_APP_KEY_PLACEHOLDER", "PUSHER_SECRET_PLACEHOLDER", null, true, null);
		// The connection callbacks and both event bindings are attached before
		// connectToPusherOnWorker runs, so they are already in place when the connection starts.
		mPusher.connection().bindAll(mConnectionCallbacks);
		PusherChannel channel = mPusher.subscribe(PUSHER_LIVE_SCORES_CHANNEL);
		channel.bind(PUSHER_LIVE_SCORES_EVENT, mChannelCallbacks);
		channel.bind(PUSHER_LIVE_MATCH_DETAIL_EVENT, mChannelCallbacks);

		connectToPusherOnWorker();
	}


	private void fireTestEvents() {

		final InGameEvent inGameEvent = new InGameEvent();
		inGameEvent.mType = "full-time";
		inGameEvent.mEventId = "51c1860d034c7dfe27000017";
		inGameEvent.mDate = new Date();
		inGameEvent.mSport = "football";
		
		final FulltimePayload payload = new FulltimePayload();
		payload.scores = new Score();
		payload.scores.away = "2";
		payload.scores.home = "3";
		payload.side = "away";
		payload.thumb = "http://";

		inGameEvent.mPayload = payload;
				
		final Handler handler = new Handler();
		Runnable rn = new Runnable() {

			@Override
			public void run() {
				
				Model.getInstance().getLiveMatchEventRouter().notifyListenerOfInGameEvent(inGameEvent);
				handler.postDelayed(this, 2000);
			}
		};
		handler.postDelayed(rn, 2000);


	}

	/**
	 * Will try to connect on a background worker thread
	 */
	private void connectToPusherOnWorker() {
		XLog.d();
		// connect is run on a fresh thread so the caller is not held up by it; each retry starts
		// another thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				mPusher.connect();
			}
		}.start();
	}

	/**
	 * Will stop receiving updates. May take a second or two to catch up depending on quality of connection 
	 */
	public void disconnectOnWorker() {
		XLog.d(this.toString());		
		mHasDisconnectBeenRequested = true;
		new Thread(new Runnable() {	
			@Override
			public void run() {
				mPusher.disconnect();
			}
		}).start();
	}

	public PusherCallback mConnectionCallbacks = new PusherCallback() {
		@Override
		public void onEvent(String eventName, JSONObject eventData, String channelName) {
			XLog.d("Received from connection: " + eventName);

			// Only a "disconnected" event acts here. new Handler() binds to the Looper of the
			// thread delivering this event, so the retry runs on that thread 10 seconds later.
			if (eventName.equals("disconnected")) {
				if (!mHasDisconnectBeenRequested) {
					// Retry after a delay
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// A disconnect asked for during the delay cancels the retry.
							if (!mHasDisconnectBeenRequested) {
								connectToPusherOnWorker();
							}
						}
					}, PUSHER_RETRY_ON_FAILED_CONNECTION_MS);
				}
			}
		}
	};

	/**
	 * Works in three steps: the text is parsed into a JSON tree, the custom type adapter fills the
	 * event's own fields, and then processPayloadJson builds the payload from the "payload"
	 * object. An event whose payload is still null afterwards fails with BadJsonException carrying
	 * the type and the raw JSON.
	 */
	static InGameEvent parseInGameEvent(String eventDataJson) throws UnsupportedEventTypeException {

		JsonParser parser = new JsonParser();
		JsonObject eventDataJsonObj = parser.parse(eventDataJson).getAsJsonObject(); 

		// standard gson parsing; parsing the payload itself is delegated to the event
		GsonBuilder gsonBulder = new GsonBuilder();
		gsonBulder.registerTypeAdapter(InGameEvent.class, new InGameEvent.InGameEventTypeAdapter());
		Gson gson = gsonBulder.create();
		InGameEvent event = gson.fromJson(eventDataJsonObj, InGameEvent.class);
		event.processPayloadJson(eventDataJsonObj.getAsJsonObject().getAsJsonObject("payload"));

		if(event.mPayload == null){
			throw new BadJsonException("payload cant be null here!:" + event.mType+":"+eventDataJson);
		}
		return event;
	}
}
