package com.es.es_edu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures to the full height of all its rows, so it can sit inside a ScrollView or
 * inside a row of a list without scrolling on its own.
 */
public class FullGridView extends GridView {

    public FullGridView(Context context) {
        super(context);
    }

    public FullGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
