package com.galvezo.shared.ui.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

/**
 * Frame that shows one of loading, content, empty or error over the same area.
 * <p/>
 * The children from the layout are the content and are visible only in CONTENT. Loading shows a
 * spinner and empty shows a message, both built here. Error shows the layout's own error_root
 * child when there is one, and a built-in "tap to retry" message otherwise.
 * <p/>
 * Until setViewState is first called the state is NOT_INIT and the children keep the visibility
 * the layout gave them.
 */
public class FrameLayoutWithState extends FrameLayout {

    public enum ViewState {NOT_INIT, LOADING, CONTENT, EMPTY, ERROR}

    private ViewState mViewState = ViewState.NOT_INIT;
    private ProgressBar mLoadingView;
    private TextView mEmptyView;
    private TextView mErrorView;

    public FrameLayoutWithState(Context context) {
        super(context);
        addStateViews(context);
    }

    public FrameLayoutWithState(Context context, AttributeSet attrs) {
        super(context, attrs);
        addStateViews(context);
    }

    public FrameLayoutWithState(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addStateViews(context);
    }

    /**
     * Added before the layout's children are inflated in, so they stay below the content in
     * drawing order; only one of them is ever visible at a time.
     */
    private void addStateViews(Context context) {
        // This is 16 dp in pixels, so at density 2.0 the padding is 32 px. The cast truncates any
        // fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        mLoadingView = new ProgressBar(context);
        mLoadingView.setVisibility(View.GONE);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mEmptyView = new TextView(context);
        mEmptyView.setText(R.string.state_view_empty);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setPadding(padding, padding, padding, padding);
        mEmptyView.setVisibility(View.GONE);
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mErrorView = new TextView(context);
        mErrorView.setText(R.string.state_view_error);
        mErrorView.setGravity(Gravity.CENTER);
        mErrorView.setPadding(padding, padding, padding, padding);
        mErrorView.setVisibility(View.GONE);
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewState getViewState() {
        return mViewState;
    }

    public void setViewState(ViewState viewState) {
        mViewState = viewState;
        // The error_root is looked up on every call, by id, so one added after construction is
        // still found.
        View layoutErrorView = getLayoutErrorView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible;
            if (child == mLoadingView) {
                visible = (viewState == ViewState.LOADING);
            } else if (child == mEmptyView) {
                visible = (viewState == ViewState.EMPTY);
            } else if (child == mErrorView) {
                // The built-in message stays hidden whenever the layout has its own error_root, so
                // two error views never show at once.
                visible = (viewState == ViewState.ERROR) && (layoutErrorView == null);
            } else if (child == layoutErrorView) {
                visible = (viewState == ViewState.ERROR);
            } else {
                // Every other child counts as content, including children added later. NOT_INIT
                // matches no case, so setting it hides every child.
                visible = (viewState == ViewState.CONTENT);
            }
            // GONE rather than INVISIBLE, so hidden children take no space in the frame.
            child.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The listener goes on whichever view the error state shows: the layout's error_root, or the
     * built-in message.
     */
    public void setOnClickForError(OnClickListener onClickListener) {
        // The lookup happens at call time. If the layout's error_root is added after this call,
        // the listener stays on the built-in message.
        View layoutErrorView = getLayoutErrorView();
        if (layoutErrorView != null) {
            layoutErrorView.setOnClickListener(onClickListener);
        } else {
            mErrorView.setOnClickListener(onClickListener);
        }
    }

    private View getLayoutErrorView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only direct children are searched and the first match wins. An error_root nested
            // deeper is treated as content.
            if (child.getId() == R.id.error_root) {
                return child;
            }
        }
        return null;
    }
}
