/*
 * Callback that receives a finished task's id and its result.
 */
package com.galvezo.legacy.library.webapi;

public interface WebApiResponseTaskListener<T> {
	void onLoadComplete(Integer taskId, T object);
}
