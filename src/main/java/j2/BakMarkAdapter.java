/*
 * Shows each re-marked paper in a ListView as its index name and "score/max score", for example
 * "8/10". Row views are recycled through a ViewHolder stored in the view's tag.
 */
package j2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.mark.PaperEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 回评试卷格子：试卷序号名与所给分数/满分。
 */
public class BakMarkAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<?> list;

    public BakMarkAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never asked for a position while
        // the list is null.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bak_mark, parent, false);
            holder = new ViewHolder();
            holder.txtPaperName = (TextView) convertView.findViewById(R.id.txtPaperName);
            holder.txtScore = (TextView) convertView.findViewById(R.id.txtScore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The list is untyped, so every element must be a PaperEntity or this cast throws.
        PaperEntity item = (PaperEntity) list.get(position);
        holder.txtPaperName.setText(item.getPaperIndexName());
        holder.txtScore.setText(item.getScore() + "/" + item.getMaxScore());
        return convertView;
    }

    /**
     * Holds the two text views, looked up once when the row is inflated, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        TextView txtPaperName;
        TextView txtScore;
    }
}
