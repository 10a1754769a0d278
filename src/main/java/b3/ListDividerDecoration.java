package b3;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * androidx DividerItemDecoration: (context, orientation), setDrawable.
 */
public class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
