/*
 * Measures and places visible children in rows, with a side margin at each edge and a gap between
 * neighbours and between rows. onMeasure and onLayout apply the same wrap rule to the children's
 * natural sizes, so the rows found while measuring match the ones laid out.
 */
package com.es.es_edu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line whenever the next child would not fit
 * in the width; used for a set of check boxes whose number and label lengths vary.
 */
public class WordWrapView extends ViewGroup {

    private static final int SIDE_MARGIN = 10;
    private static final int TEXT_MARGIN = 10;

    public WordWrapView(Context context) {
        super(context);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit everything fits on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize;
        int childCount = getChildCount();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int rows = 0;
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured at their natural size with no limit, so a label never shrinks
            // to fit; one wider than the row is still placed, alone at the start of its own row.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (rows == 0) {
                rows = 1;
                x = SIDE_MARGIN;
            } else if (x + TEXT_MARGIN + width + SIDE_MARGIN > maxWidth) {
                rows++;
                y += lineHeight + TEXT_MARGIN;
                x = SIDE_MARGIN;
                lineHeight = 0;
            } else {
                x += TEXT_MARGIN;
            }
            x += width;
            lineHeight = Math.max(lineHeight, height);
            usedWidth = Math.max(usedWidth, x + SIDE_MARGIN);
        }
        // Adds a gap above the first row and below the last; onLayout starts at y = TEXT_MARGIN to
        // match.
        int totalHeight = rows == 0 ? 0 : y + lineHeight + 2 * TEXT_MARGIN;
        // EXACTLY keeps the given width, AT_MOST shrinks to the widest row plus its side margin,
        // and UNSPECIFIED uses that row width as is.
        int measuredWidth = widthMode == MeasureSpec.EXACTLY ? widthSize
                : (widthMode == MeasureSpec.AT_MOST ? Math.min(usedWidth, widthSize) : usedWidth);
        setMeasuredDimension(measuredWidth, resolveSize(totalHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The wrap width is the width given to this view, which in turn came from the measured
        // width.
        int maxWidth = r - l;
        int x = 0;
        int y = TEXT_MARGIN;
        int lineHeight = 0;
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE) {
                continue;
            }
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if (first) {
                first = false;
                x = SIDE_MARGIN;
            } else if (x + TEXT_MARGIN + width + SIDE_MARGIN > maxWidth) {
                y += lineHeight + TEXT_MARGIN;
                x = SIDE_MARGIN;
                lineHeight = 0;
            } else {
                x += TEXT_MARGIN;
            }
            view.layout(x, y, x + width, y + height);
            x += width;
            lineHeight = Math.max(lineHeight, height);
        }
    }
}
