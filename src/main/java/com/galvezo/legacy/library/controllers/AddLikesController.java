/*
 * Loads the likes available for a group in the background and hands them to an AddLikesView. A
 * WebApiResponseTask calls WebApiClient.getAvailableLikes, and its listener turns the result into
 * onSuccess or onFail. Each task is kept in the ControllerBase set from before execute until its
 * listener runs, so this controller's onPause, onResume and onDestroy reach it while it is in
 * flight.
 */
package com.galvezo.legacy.library.controllers;

import com.galvezo.legacy.library.model.EventGroup;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;

public class AddLikesController extends ControllerBase {

    public interface AddLikesView {
        void onSuccess(EventGroup[] items);

        void onFail(String msg);
    }

    private final AddLikesView mView;

    public AddLikesController(AddLikesView view) {
        mView = view;
    }

    public void beginLoadLikes(final String groupId) {
        final WebApiResponseTask<EventGroup[]> task = new WebApiResponseTask<EventGroup[]>() {
            @Override
            public EventGroup[] getResponse() {
                return WebApiClient.getAvailableLikes(groupId);
            }
        };

        task.registerListener(new WebApiResponseTaskListener<EventGroup[]>() {
            @Override
            public void onLoadComplete(Integer taskId, EventGroup[] response) {
                // Removed first so a finished task is no longer paused, resumed or cancelled by
                // later lifecycle calls.
                removeTask(task);
                // A null response becomes "Error getting data" and a zero-length array "Empty data
                // returned", so onSuccess only ever receives at least one group.
                if (response == null) {
                    mView.onFail("Error getting data");
                } else if (response.length == 0) {
                    mView.onFail("Empty data returned");
                } else {
                    mView.onSuccess(response);
                }
            }
        });
        // Added before execute so a lifecycle call made right after this method still finds the
        // running task.
        addTask(task);
        task.execute();
    }
}
