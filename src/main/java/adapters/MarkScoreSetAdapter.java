/*
 * Fills a grid or list with icon-and-name cells from MarkScoreSetEntity items, using the holder
 * pattern. Views are inflated once and reused through the view tag. Every call rebinds the icon
 * and name.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.es_edu.entity.mark.MarkScoreSetEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 阅卷设置的功能格子：图标与名称。
 */
public class MarkScoreSetAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<?> list;

    public MarkScoreSetAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // The raw element is returned, so callers cast it themselves.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Views are inflated only for new cells; the holder in the tag lets recycled cells
            // skip findViewById.
            convertView = inflater.inflate(R.layout.item_mark_score_set, parent, false);
            holder = new ViewHolder();
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MarkScoreSetEntity item = (MarkScoreSetEntity) list.get(position);
        // getImgTag is used as a drawable resource ID, so it must be a valid resource in this app.
        holder.imgIcon.setImageResource(item.getImgTag());
        holder.txtName.setText(item.getName());
        return convertView;
    }

    class ViewHolder {
        ImageView imgIcon;
        TextView txtName;
    }
}
