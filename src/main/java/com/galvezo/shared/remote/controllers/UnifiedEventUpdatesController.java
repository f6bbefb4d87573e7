/*
 * Polls the event updates call for one event and hands each response, or a failure, to the
 * listener. start runs the first request, and each completed request schedules the next one 10
 * seconds later on the Handler until stop is called. Between requests the controller keeps the
 * newest tweet id and a running comment count, and both are sent with the next call.
 * doSingleUpdate fetches once without scheduling more. A stopped controller cannot be started
 * again.
 */
package com.galvezo.shared.remote.controllers;

import android.content.Context;
import android.os.Handler;

import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventUpdatesCall;
import com.galvezo.shared.remote.webapi.galvezo.response.EventUpdatesResponse;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.TweetItem;
import com.galvezo.shared.util.XLog;

import java.util.concurrent.TimeUnit;

public class UnifiedEventUpdatesController {

	public interface NewUpdatesListener {
		void updatesReceived(EventUpdatesResponse updates);
		void fail();
	}
	
	public static final int UPDATE_INTERVAL_MS = 10000;

	private final NewUpdatesListener mNewUpdatesListener;
	private final Context mContext;
	private final String mEventId;
	private final long mEventStartTimeUTCSeconds;
	private Handler mHandler;
	
	private String mLastReceivedTweetId;
	private int mCommentTotalCount;
	private boolean mStopCalled = false;
	

	public UnifiedEventUpdatesController(Context context, String eventId, long eventStartTimeUTCSeconds, NewUpdatesListener newUpdatesListener) {
		mContext = context;
		mNewUpdatesListener = newUpdatesListener;
		mEventId = eventId;
		mEventStartTimeUTCSeconds = eventStartTimeUTCSeconds;
		// The Handler binds to the constructing thread's Looper, so scheduled polls run on that
		// thread.
		mHandler = new Handler();
	}

	public void start() {
		if(mStopCalled){
			XLog.w("Dont call start after calling stop. Create a new controller instead. This log output may result if you have delayed starting this controller using a handler and your activity or fragment has stopped before the sceduled start. You could unsced the handler instead");
		}else{
			doRemoteCall(true);
		}
	}

	public void stop() {
		mStopCalled = true;
		// This cancels only a pending poll. A request already in flight still reaches the
		// listener, but sceduleRemoteCall then sees mStopCalled and schedules nothing more.
		mHandler.removeCallbacks(mRemoteCallRunnable);
	}
	
	public void doSingleUpdate(){
		// This is not blocked by stop, since doRemoteCall never checks mStopCalled.
		doRemoteCall(false);
	}

	private void doRemoteCall(final boolean repeat) {
		Long localEarliestTime = null;

		// only pass an earliest time on the first request;
		// subsequent requests make use of the last received tweet id
		if(mLastReceivedTweetId == null) { 
			// The window reaches back at least 12 hours. An event that started 3 hours ago gets
			// the twelve-hours-ago time, while one that started 20 hours ago gets its own start
			// time.
			long twelveHoursAgoUtcSeconds = System.currentTimeMillis() / 1000L - (TimeUnit.HOURS.toSeconds(12));
			localEarliestTime = Math.min(mEventStartTimeUTCSeconds, twelveHoursAgoUtcSeconds); // return the arg with the lowest value
		}

		EventUpdatesCall.doAsyncGet(mContext, mEventId,10,  mLastReceivedTweetId, mCommentTotalCount, localEarliestTime, new WebApiResponseTaskListener<EventUpdatesResponse> () {

			@Override
			public void onLoadComplete(Integer taskId, EventUpdatesResponse response) {				
				
				if(response != null) {
					// keep track of the comment count and the most recent tweet id
					if(response.commentary != null) {
						// The count accumulates over every response and is sent with each later
						// request.
						mCommentTotalCount += response.commentary.length;
					}
					if(response.tweets != null && response.tweets.size() > 0) {
						// Keeps the id of the tweet with the latest created_at. Tweets without a
						// date are skipped, ties keep the first one seen, and if every date is
						// null the previous id stays.
						long highest = Long.MIN_VALUE;
						for (TweetItem item : response.tweets) {
							if(item.created_at == null) {
								continue;
							}
							if(item.created_at.getTime() > highest) {
								highest = item.created_at.getTime();
								mLastReceivedTweetId = item.id_str;
							}
						}
					}

					mNewUpdatesListener.updatesReceived(response);
				}else{
					mNewUpdatesListener.fail();
				}
				// Rescheduling happens after both success and a null response, so the 10 second
				// gap counts from when a request completes.
				if (repeat) {
					sceduleRemoteCall();					
				}
			}
		});
	}

	private Runnable mRemoteCallRunnable = new Runnable() {

		@Override
		public void run() {
			doRemoteCall(true);
		}
	};

	private void sceduleRemoteCall() {
		if(!mStopCalled){
			mHandler.postDelayed(mRemoteCallRunnable, UPDATE_INTERVAL_MS);
		}
	}

}
