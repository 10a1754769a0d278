package b3;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * androidx DividerItemDecoration: (context, orientation), setDrawable.
 */
public class LineDividerDecoration extends DividerItemDecoration {

    public LineDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
