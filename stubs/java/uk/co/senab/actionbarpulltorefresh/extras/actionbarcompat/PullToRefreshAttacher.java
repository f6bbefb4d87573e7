// Small replacement for ActionBar-PullToRefresh's actionbarcompat extra (not served by a
// registry): the attacher an (AppCompat) activity creates for its fragments' layouts.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;

public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

    protected PullToRefreshAttacher(Activity activity, Options options) {
        super(activity, options);
    }

    /** Creates a new attacher for {@code activity} with default options. */
    public static PullToRefreshAttacher get(Activity activity) {
        return get(activity, new Options());
    }

    /** Creates a new attacher for {@code activity}; null options mean defaults. */
    public static PullToRefreshAttacher get(Activity activity, Options options) {
        return new PullToRefreshAttacher(activity, options);
    }
}
