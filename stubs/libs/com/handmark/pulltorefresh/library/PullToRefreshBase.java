// Stand-in for the handmark Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no
// Maven repository here serves: only the members this app calls. A vertical layout holding a header, the
// refreshable view and a footer; pulling down at the top (or up at the end) past a threshold shows the
// header (footer) with its refreshing label and calls the refresh listener; onRefreshComplete hides it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private boolean mPullFromStart;
    private float mInitialY;
    private final int mTouchSlop;
    private final int mPullThreshold;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Release is armed once the raw finger distance reaches this fixed 60 dp, whereas the
        // library moves the header by the distance divided by a friction factor and arms release
        // when that passes the header's own height.
        mPullThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeaderLayout = new LoadingLayout(context);
        mFooterLayout = new LoadingLayout(context);
        // Here the header and footer are hidden by visibility, not scrolled out of view as the
        // library does it, so the content shifts when one of them appears.
        mHeaderLayout.setVisibility(View.GONE);
        mFooterLayout.setVisibility(View.GONE);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.addLayout(mHeaderLayout);
        }
        if (includeEnd) {
            proxy.addLayout(mFooterLayout);
        }
        return proxy;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final boolean isHeaderShown() {
        return mHeaderLayout.getVisibility() == View.VISIBLE;
    }

    public final boolean isFooterShown() {
        return mFooterLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * This stub resets even when no refresh is running, unlike the library, which resets only from
     * the refreshing state.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mIsBeingDragged = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        mHeaderLayout.setVisibility(View.GONE);
        mFooterLayout.setVisibility(View.GONE);
    }

    private void setRefreshingInternal(boolean fromStart) {
        mRefreshing = true;
        LoadingLayout layout = fromStart ? mHeaderLayout : mFooterLayout;
        layout.setVisibility(View.VISIBLE);
        layout.refreshing();
        if (null != mOnRefreshListener) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private boolean startDragIfReady(float dy) {
        if (dy > mTouchSlop && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
            mPullFromStart = true;
            mIsBeingDragged = true;
        } else if (dy < -mTouchSlop && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
            mPullFromStart = false;
            mIsBeingDragged = true;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mIsBeingDragged || startDragIfReady(event.getY() - mInitialY);
            default:
                return mIsBeingDragged;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        float dy = event.getY() - mInitialY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged || startDragIfReady(dy)) {
                    LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
                    layout.setVisibility(View.VISIBLE);
                    if (Math.abs(dy) >= mPullThreshold) {
                        layout.releaseToRefresh();
                    } else {
                        layout.pullToRefresh();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // This stub enters refreshing even when no listener is set, where the library
                    // falls back to a reset, so without a listener the header stays until
                    // onRefreshComplete.
                    if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(dy) >= mPullThreshold) {
                        setRefreshingInternal(mPullFromStart);
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
            default:
                return false;
        }
    }
}
