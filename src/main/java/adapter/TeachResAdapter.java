/*
 * Fills a ListView with resource rows made of a title and an info line, using the holder pattern.
 * Each title goes through highlight, which colours every exact, non-overlapping match of keyWords
 * red. Subclasses can supply another layout through the protected constructor, which must contain
 * txtTitle and txtInfo. They can also supply other text through titleOf and infoOf.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.TeachRes_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 推荐教学资源列表：标题（关键字标红）、类型、大小与发布日期。
 */
public class TeachResAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<?> list;
    private String keyWords;
    /**
     * The layout inflated for new rows. The public constructor fixes it to item_teach_res.
     */
    private int layoutId;

    public TeachResAdapter(Context context, List<?> list, String keyWords) {
        this(context, list, keyWords, R.layout.item_teach_res);
    }

    /** For another searched list with the same two lines and its own item layout. */
    protected TeachResAdapter(Context context, List<?> list, String keyWords, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.keyWords = keyWords;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // The raw element is returned, so callers cast it to the entity type they passed in.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the ID, so IDs are not stable across list changes.
        return position;
    }

    /** 把 text 中出现的关键字标成红色。 */
    private CharSequence highlight(String text) {
        if (text == null) {
            // A null title is shown as empty text instead of failing.
            return "";
        }
        SpannableString span = new SpannableString(text);
        // A null or empty keyword adds no spans; without this check, an empty keyword would match
        // at index 0 forever.
        if (!TextUtils.isEmpty(keyWords)) {
            // Matching is case-sensitive and skips past each match. For example, "数学数学" with "数学"
            // marks 0–2 and 2–4, while "aaa" with "aa" marks only 0–2.
            int start = text.indexOf(keyWords);
            while (start >= 0) {
                span.setSpan(new ForegroundColorSpan(Color.RED), start, start + keyWords.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(keyWords, start + keyWords.length());
            }
        }
        return span;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated only for new rows; the holder is stored in the tag so recycled rows
        // skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object item = list.get(position);
        // Both texts are set on every call because a recycled row still shows the previous item.
        holder.txtTitle.setText(highlight(titleOf(item)));
        holder.txtInfo.setText(infoOf(item));
        return convertView;
    }

    protected String titleOf(Object item) {
        return ((TeachRes_Entity) item).getTitle();
    }

    protected String infoOf(Object item) {
        TeachRes_Entity res = (TeachRes_Entity) item;
        // For example, type "PPT", size "2MB" and date "2020-01-01" give "PPT  2MB  2020-01-01".
        return res.getResType() + "  " + res.getFileSize() + "  " + res.getPublishDate();
    }

    class ViewHolder {
        TextView txtTitle;
        TextView txtInfo;
    }
}
