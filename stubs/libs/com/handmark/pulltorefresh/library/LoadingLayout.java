// Stand-in for the handmark Android-PullToRefresh library (com.handmark.pulltorefresh.library): the header
// or footer of a pull-to-refresh view, a line of state text and a line with the last update time.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This stub shows only text lines, whereas the library's layout also holds an arrow or spinner
 * image and a progress indicator that animate with each state.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private final TextView mHeaderText;
    private final TextView mSubHeaderText;
    /**
     * These are fixed English defaults, whereas the library reads these labels from its string
     * resources.
     */
    private CharSequence mPullLabel = "Pull to refresh";
    private CharSequence mRefreshingLabel = "Loading...";
    private CharSequence mReleaseLabel = "Release to refresh";

    public LoadingLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        mHeaderText = new TextView(context);
        mSubHeaderText = new TextView(context);
        mSubHeaderText.setVisibility(View.GONE);
        addView(mHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mSubHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHeaderText.setText(mPullLabel);
    }

    public final void pullToRefresh() {
        mHeaderText.setText(mPullLabel);
    }

    public final void releaseToRefresh() {
        mHeaderText.setText(mReleaseLabel);
    }

    public final void refreshing() {
        mHeaderText.setText(mRefreshingLabel);
    }

    public final void reset() {
        mHeaderText.setText(mPullLabel);
    }

    public final CharSequence getText() {
        return mHeaderText.getText();
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mSubHeaderText.setText(label);
        mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        if (!isShown()) {
            mHeaderText.setText(pullLabel);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }
}
