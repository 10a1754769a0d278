/*
 * Exposes ClassOptionAdapter's option clicks through a local OnItemClickListener with the same
 * view, group and option arguments, by wrapping it in an OnOptionClickListener.
 */
package l2;

import android.content.Context;
import android.view.View;

import java.util.List;

import adapter.ClassOptionAdapter;

/**
 * 某题各班的选项分布：每行一个班级，后面是各选项及选择人数，点击某个选项。
 */
public class QtOptAdapter extends ClassOptionAdapter {

    public QtOptAdapter(Context context, List<?> list) {
        super(context, list);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int groupPosition, int optionPosition);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // A null listener is passed on as null, so clearing the listener leaves no wrapper that
        // would call a null reference.
        setOnItemClickListener(listener == null ? null : new OnOptionClickListener() {
            @Override
            public void onOptionClick(View view, int groupPosition, int optionPosition) {
                listener.onItemClick(view, groupPosition, optionPosition);
            }
        });
    }
}
