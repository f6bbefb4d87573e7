// Small replacement for ActionBar-PullToRefresh (not served by a registry): holds the refreshing
// state and options; pulls are detected by PullToRefreshLayout. Draws no header.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

public class PullToRefreshAttacher {

    public static class Options {
        /** Fraction of the refreshable view's height a downward pull must cover to refresh. */
        public float refreshScrollDistance = 0.5f;
    }

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    private final Options options;
    private boolean refreshing;

    protected PullToRefreshAttacher(Activity activity, Options options) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        this.options = options != null ? options : new Options();
    }

    public Options getOptions() {
        return options;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Marks the refreshing state; does not call any listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    /**
     * Called when a pull on {@code view} completes: starts a refresh unless one is already
     * running. Returns whether the listener was called.
     */
    boolean onPullCompleted(View view, OnRefreshListener listener) {
        if (refreshing) {
            return false;
        }
        refreshing = true;
        if (listener != null) {
            listener.onRefreshStarted(view);
        }
        return true;
    }
}
