// Small replacement for ActionBar-PullToRefresh (not served by a registry): a FrameLayout that
// watches its touches and starts a refresh when pulled down while its content is at the top.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

    private PullToRefreshAttacher attacher;
    private PullToRefreshAttacher.OnRefreshListener listener;

    private boolean tracking;
    private float startY;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Registers this layout as a refreshable view of {@code attacher}, reporting to {@code listener}. */
    public void setPullToRefreshAttacher(PullToRefreshAttacher attacher,
            PullToRefreshAttacher.OnRefreshListener listener) {
        this.attacher = attacher;
        this.listener = listener;
        tracking = false;
    }

    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return attacher;
    }

    // Touches are observed here rather than in onInterceptTouchEvent, because a scrolling child
    // (ListView) disallows interception once it starts moving. Children still get every event.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (attacher != null) {
            trackPull(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void trackPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = !attacher.isRefreshing() && isContentAtTop();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                float dy = ev.getY() - startY;
                if (dy < 0 && isContentAtTop()) {
                    // Moved up while still at the top: pull from the new lowest point.
                    startY = ev.getY();
                } else if (dy >= pullThreshold()) {
                    tracking = false;
                    attacher.onPullCompleted(this, listener);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
    }

    private float pullThreshold() {
        float distance = attacher.getOptions().refreshScrollDistance;
        return Math.max(1f, distance * getHeight());
    }

    private boolean isContentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }
}
