package com.galvezo.legacy.library.webapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Results go to listeners only while the task is neither paused nor cancelled. mResult is kept so
 * that resume() can deliver a result that arrived while paused.
 */
public abstract class WebApiResponseTask<T> extends AsyncTask<Void, Void, T> {
	private boolean mIsCancelled;
	private boolean mIsPaused;
	private T mResult;
	private int mTaskId;

	/**
	 * This is a set, so registering the same listener twice notifies it once. Notification order
	 * is not defined.
	 */
	protected final HashSet<WebApiResponseTaskListener<T>> mListeners = new HashSet<WebApiResponseTaskListener<T>>();

	public int getTaskId() {
		return mTaskId;
	}

	public void setTaskId(int taskId) {
		mTaskId = taskId;
	}

	public synchronized void registerListener(WebApiResponseTaskListener<T> onLoadCompleteListener) {
		mListeners.add(onLoadCompleteListener);
	}

	public synchronized void unregisterListener(WebApiResponseTaskListener<T> onLoadCompleteListener) {
		mListeners.remove(onLoadCompleteListener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mIsCancelled = false;
		mIsPaused = false;
	}

	@Override
	protected T doInBackground(Void... voids) {
		mResult = getResponse();
		return mResult;
	}

	public synchronized void cancel() {
		// The flag below makes onPostExecute skip listeners even if it still runs.
		super.cancel(true);
		
        mIsCancelled = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
            }

        }).start();
        
    }

	public synchronized void pause() {
		mIsPaused = true;
	}

	/**
	 * If the task finished and was not paused, listeners were already notified. pause() then
	 * resume() notifies them again with the same result.
	 */
	public synchronized void resume() {
		mIsPaused = false;
		// If we just finished and the activity was stopped we still want to do the post execute or else the
		// task will never post execute again
		if(getStatus() == Status.FINISHED) {
			onPostExecute(mResult);
		}
	}

	@Override
	protected synchronized void onPostExecute(T result) {
		// Skip the notifications if we're paused. We'll get the proper result
		// the next time we resume. Skip it if we were cancelled as well, we don't need to notify anyone.
		if(mIsCancelled || mIsPaused) return;

		Iterator<WebApiResponseTaskListener<T>> iter = mListeners.iterator();
		while(iter.hasNext()) {
			WebApiResponseTaskListener<T> listener = iter.next();
			listener.onLoadComplete(getTaskId(), result);
		}
	}

	public static void showMessage(Context myContext, String Title, String Message, String ok) {
		AlertDialog.Builder alert = new AlertDialog.Builder(myContext);

		alert.setTitle(Title);
		alert.setMessage(Message);
		alert.setPositiveButton(ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.show();
	}

	public abstract T getResponse();
}
