/*
 * Keeps the set of in-flight WebApiResponseTasks for a controller and forwards lifecycle calls to
 * them: onPause pauses, onResume resumes and onDestroy cancels each task currently in the set.
 * Subclasses add a task before executing it and remove it once its result arrives.
 */
package com.galvezo.legacy.library.controllers;

import com.galvezo.legacy.library.webapi.WebApiResponseTask;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for controllers.
 * Loading tasks can be cancelled by calling onDestroy().
 */
public class ControllerBase {

    /**
     * Concurrent set: adding the same task twice keeps one entry, and removing a task from a
     * listener while a lifecycle loop iterates does not throw ConcurrentModificationException.
     */
    private final Set<WebApiResponseTask<?>> mLoadingTasks = Collections.newSetFromMap(new ConcurrentHashMap<WebApiResponseTask<?>, Boolean>());

    protected void addTask(WebApiResponseTask<?> item) {
        mLoadingTasks.add(item);
    }

    protected void removeTask(WebApiResponseTask<?> item) {
        mLoadingTasks.remove(item);
    }

    public void onPause() {
        for (WebApiResponseTask<?> task : mLoadingTasks) {
            task.pause();
        }
    }


    public void onResume() {
        for (WebApiResponseTask<?> task : mLoadingTasks) {
            task.resume();
        }
    }


    public void onDestroy() {
        for (WebApiResponseTask<?> task : mLoadingTasks) {
            task.cancel();
        }
    }


    /**
     * True once every added task has been removed; onDestroy cancels tasks but leaves them in the
     * set.
     */
    public boolean isTasksEmpty() {
        return mLoadingTasks.isEmpty();
    }
}
