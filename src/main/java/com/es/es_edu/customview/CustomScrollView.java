package com.es.es_edu.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * Scroll view that reports every change of its scroll position to a listener, so a screen can swap
 * its title bar once the content has scrolled past a given point. Two listener forms are in use:
 * {@link OnScrollListener} and {@link ScrollListener}; both get (l, t, oldl, oldt) as passed to
 * onScrollChanged.
 */
public class CustomScrollView extends NestedScrollView {

    private OnScrollListener onScrollListener;
    private ScrollListener scrollListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(l, t, oldl, oldt);
        }
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
