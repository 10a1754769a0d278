package j2;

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

import com.es.es_edu.entity.tiku.TikuInfo;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 推荐试题列表：试题名（关键字标红）、学科、题型与难度。
 */
public class TikuAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<?> list;
    private String keyWords;

    public TikuAdapter(Context context, List<?> list, String keyWords) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.keyWords = keyWords;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 把 text 中出现的关键字标成红色。 */
    private CharSequence highlight(String text) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(keyWords)) {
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tiku, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TikuInfo item = (TikuInfo) list.get(position);
        holder.txtTitle.setText(highlight(item.getQuestionsName()));
        holder.txtInfo.setText(item.getSubjectName() + "  " + item.getQuestionsTypeName() + "  " + item.getDifficultLevelName());
        return convertView;
    }

    class ViewHolder {
        TextView txtTitle;
        TextView txtInfo;
    }
}
