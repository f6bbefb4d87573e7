/*
 * Lets its implementer hand out a PullToRefreshAttacher to any code that asks for one.
 */
package com.galvezo.shared.ui.view.widgets;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

/**
 * Host that provides a PullToRefreshAttacher.
 */
public interface PullToRefreshAttacherHost {
    PullToRefreshAttacher getPullToRefreshAttacher();
}
