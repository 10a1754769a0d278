/*
 * Wraps one scrollable child between a header above it and a footer after it; both are built in
 * code and stay hidden until a drag starts. onInterceptTouchEvent lets the child scroll until a
 * vertical move beyond the touch slop begins at the content's top or end, with that direction's
 * listener set, and then takes the gesture. onTouchEvent updates the section's text against a 60dp
 * threshold, and on release either starts refreshing or hides the section again. While either
 * section is refreshing, both touch methods return false at once, until the matching complete
 * method resets that section.
 */
package com.es.es_edu.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Vertical layout with a pull-down header and a pull-up footer around its content (a list, grid or
 * scroll view). Pulling down at the top of the content, past a threshold, shows the header with its
 * waiting circle and calls {@link OnHeaderRefreshListener#onHeaderRefresh}; pulling up at the end
 * does the same with the footer and {@link OnFooterRefreshListener#onFooterRefresh}. The screen calls
 * onHeaderRefreshComplete()/onFooterRefreshComplete() when its data has arrived, which hides them.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Per-section state. PULL is used while hidden or pulled short, RELEASE once the pull passes
     * the threshold, and REFRESHING from release until the complete call; only REFRESHING changes
     * touch handling, through isRefreshing().
     */
    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    /**
     * Header and footer labels for the pull, release and refreshing states, plus the prefix put
     * before the last-updated text.
     */
    private static final String HEADER_PULL = "下拉刷新";
    private static final String HEADER_RELEASE = "松开后刷新";
    private static final String HEADER_REFRESHING = "加载中...";
    private static final String FOOTER_PULL = "上拉加载更多";
    private static final String FOOTER_RELEASE = "松开后加载";
    private static final String FOOTER_REFRESHING = "加载中...";
    private static final String UPDATED_PREFIX = "最近更新：";

    private final LinearLayout mHeaderView;
    private final TextView mHeaderTextView;
    private final TextView mHeaderUpdateTextView;
    private final ProgressBar mHeaderProgressBar;
    private final LinearLayout mFooterView;
    private final TextView mFooterTextView;
    private final ProgressBar mFooterProgressBar;

    /**
     * Set in onFinishInflate to the first AdapterView or ScrollView child; if there is none it
     * stays null, and both edge checks then return true, so pulls can start at any scroll
     * position.
     */
    private View mContentView;
    private int mHeaderState = STATE_PULL;
    private int mFooterState = STATE_PULL;
    /**
     * Direction of the current drag, fixed when the drag starts; later moves in the other
     * direction do not switch it.
     */
    private boolean mPullingDown;
    private boolean mIsBeingDragged;
    /**
     * Y of the last ACTION_DOWN; dy is always measured from here, so slop and threshold are
     * compared with the total travel, not the step since the last move.
     */
    private float mInitialY;
    private final int mTouchSlop;
    /**
     * Pull distance in pixels needed to trigger a refresh, for example 60 * 3.0 = 180 px on a
     * density-3 screen.
     */
    private final int mPullThreshold;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Moves shorter than the touch slop are left to the child, so taps and small jitters never
        // start a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        mPullThreshold = (int) (60 * density);
        int pad = (int) (10 * density);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setPadding(pad, pad, pad, pad);
        mHeaderProgressBar = new ProgressBar(context);
        mHeaderTextView = new TextView(context);
        mHeaderUpdateTextView = new TextView(context);
        // The last-updated line stays hidden until setLastUpdated is given non-empty text.
        mHeaderUpdateTextView.setVisibility(View.GONE);
        mHeaderView.addView(mHeaderProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHeaderView.addView(mHeaderTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHeaderView.addView(mHeaderUpdateTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(VERTICAL);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(pad, pad, pad, pad);
        mFooterProgressBar = new ProgressBar(context);
        mFooterTextView = new TextView(context);
        mFooterView.addView(mFooterProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mFooterView.addView(mFooterTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Both sections start hidden, showing their pull label and no progress circle.
        resetHeader();
        resetFooter();
        // Index 0 puts the header above anything inflated later; the footer goes at the end for
        // now.
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // the footer goes after the content the layout put inside
        removeView(mFooterView);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The first matching child wins; a later list or scroll view is never checked for its
        // edges.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdapterView<?> || child instanceof ScrollView) {
                mContentView = child;
                break;
            }
        }
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    /** Shows "last updated" with the given time under the header text. */
    public void setLastUpdated(CharSequence lastUpdated) {
        // Null and empty text both hide the line instead of showing the bare prefix.
        if (TextUtils.isEmpty(lastUpdated)) {
            mHeaderUpdateTextView.setVisibility(View.GONE);
        } else {
            mHeaderUpdateTextView.setText(UPDATED_PREFIX + lastUpdated);
            mHeaderUpdateTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hiding the header also returns its state from REFRESHING to PULL, which lets touch handling
     * run again.
     */
    public void onHeaderRefreshComplete() {
        resetHeader();
    }

    public void onFooterRefreshComplete() {
        resetFooter();
    }

    private void resetHeader() {
        mHeaderState = STATE_PULL;
        mHeaderTextView.setText(HEADER_PULL);
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderView.setVisibility(View.GONE);
    }

    private void resetFooter() {
        mFooterState = STATE_PULL;
        mFooterTextView.setText(FOOTER_PULL);
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);
    }

    private boolean isRefreshing() {
        return mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING;
    }

    /**
     * An empty adapter counts as being at the top. Otherwise the first item must be position 0
     * with its top not above the list's top padding, so a list scrolled even a few pixels into its
     * first row does not start a pull.
     */
    private boolean isContentAtTop() {
        if (mContentView instanceof AdapterView<?>) {
            AdapterView<?> adapterView = (AdapterView<?>) mContentView;
            if (adapterView.getCount() == 0) {
                return true;
            }
            View child = adapterView.getChildAt(0);
            return adapterView.getFirstVisiblePosition() == 0 && (child == null || child.getTop() >= adapterView.getPaddingTop());
        }
        if (mContentView instanceof ScrollView) {
            return mContentView.getScrollY() <= 0;
        }
        return true;
    }

    /**
     * For a list, the last item must be visible and its bottom inside the list's height. For a
     * ScrollView, for example child height 1500, view height 600 and scrollY 900 gives 1500 <=
     * 1500, so it is at the end.
     */
    private boolean isContentAtEnd() {
        if (mContentView instanceof AdapterView<?>) {
            AdapterView<?> adapterView = (AdapterView<?>) mContentView;
            int count = adapterView.getCount();
            if (count == 0) {
                return true;
            }
            View child = adapterView.getChildAt(adapterView.getChildCount() - 1);
            return adapterView.getLastVisiblePosition() == count - 1
                    && (child == null || child.getBottom() <= adapterView.getHeight());
        }
        if (mContentView instanceof ScrollView) {
            View child = ((ScrollView) mContentView).getChildAt(0);
            return child == null || child.getMeasuredHeight() <= mContentView.getScrollY() + mContentView.getHeight();
        }
        return true;
    }

    /**
     * A positive dy means a downward pull (header) and a negative one an upward pull (footer). A
     * direction only starts a drag if its listener is set and the content is at that edge;
     * otherwise the child keeps the gesture.
     */
    private boolean startDragIfReady(float dy) {
        if (dy > mTouchSlop && mOnHeaderRefreshListener != null && isContentAtTop()) {
            mPullingDown = true;
            mIsBeingDragged = true;
        } else if (dy < -mTouchSlop && mOnFooterRefreshListener != null && isContentAtEnd()) {
            mPullingDown = false;
            mIsBeingDragged = true;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (isRefreshing()) {
            return false;
        }
        // ACTION_DOWN is never intercepted, so the child always gets the start of a gesture; once
        // a move starts a drag, returning true takes the rest of the gesture from the child.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = e.getY();
                mIsBeingDragged = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mIsBeingDragged || startDragIfReady(e.getY() - mInitialY);
            default:
                return mIsBeingDragged;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing()) {
            return false;
        }
        // Computed before the switch; on ACTION_DOWN this value is stale and unused, because
        // mInitialY is reset in that case.
        float dy = event.getY() - mInitialY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                // Returning true keeps later events of a gesture that no child took coming to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged || startDragIfReady(dy)) {
                    // Example: with a 120 px threshold, a downward dy of 130 is past it and shows
                    // the release label, while an upward pull compares -dy, so dy = -90 is not
                    // past it.
                    boolean past = (mPullingDown ? dy : -dy) >= mPullThreshold;
                    if (mPullingDown) {
                        mHeaderView.setVisibility(View.VISIBLE);
                        mHeaderState = past ? STATE_RELEASE : STATE_PULL;
                        mHeaderTextView.setText(past ? HEADER_RELEASE : HEADER_PULL);
                    } else {
                        mFooterView.setVisibility(View.VISIBLE);
                        mFooterState = past ? STATE_RELEASE : STATE_PULL;
                        mFooterTextView.setText(past ? FOOTER_RELEASE : FOOTER_PULL);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A cancel always counts as a short pull, and only a lift past the threshold
                    // starts a refresh; the threshold is checked on the lift position, not the
                    // furthest point reached.
                    boolean release = event.getAction() == MotionEvent.ACTION_UP && (mPullingDown ? dy : -dy) >= mPullThreshold;
                    if (mPullingDown) {
                        if (release) {
                            headerRefreshing();
                        } else {
                            resetHeader();
                        }
                    } else {
                        if (release) {
                            footerRefreshing();
                        } else {
                            resetFooter();
                        }
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Setting REFRESHING before calling the listener blocks touch handling during the callback and
     * until onHeaderRefreshComplete is called.
     */
    private void headerRefreshing() {
        mHeaderState = STATE_REFRESHING;
        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        mHeaderTextView.setText(HEADER_REFRESHING);
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    /**
     * Same order as headerRefreshing; the footer stays shown with its progress circle until
     * onFooterRefreshComplete.
     */
    private void footerRefreshing() {
        mFooterState = STATE_REFRESHING;
        mFooterView.setVisibility(View.VISIBLE);
        mFooterProgressBar.setVisibility(View.VISIBLE);
        mFooterTextView.setText(FOOTER_REFRESHING);
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /** Called when the header has been pulled and let go. */
    public interface OnHeaderRefreshListener {
        /**
         * Receives this view so the callee can call onHeaderRefreshComplete on it when its data
         * arrives.
         */
        void onHeaderRefresh(PullToRefreshView view);
    }

    /** Called when the footer has been pulled up and let go. */
    public interface OnFooterRefreshListener {
        /**
         * Receives this view so the callee can call onFooterRefreshComplete on it.
         */
        void onFooterRefresh(PullToRefreshView view);
    }

    /** The same as {@link OnHeaderRefreshListener}, under the name some screens implement. */
    public interface HeaderRefreshListener extends OnHeaderRefreshListener {
    }

    /** The same as {@link OnFooterRefreshListener}, under the name some screens implement. */
    public interface FooterRefreshListener extends OnFooterRefreshListener {
    }
}
