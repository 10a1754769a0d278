/*
 * Fills a ListView with PaperTaskEntity rows showing the task name and banner text, using the
 * holder pattern to reuse inflated views.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.mark.PaperTaskEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 阅卷任务列表：任务名与说明。
 */
public class PaperTaskAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<?> list;

    public PaperTaskAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // The raw element is returned, so callers cast it to PaperTaskEntity.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated only for new rows; the holder in the tag lets recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_paper_task, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PaperTaskEntity item = (PaperTaskEntity) list.get(position);
        holder.txtName.setText(item.getName());
        // The banner text goes into the second line; both texts are set on every call so reused
        // rows show no stale values.
        holder.txtInfo.setText(item.getBanner());
        return convertView;
    }

    class ViewHolder {
        TextView txtName;
        TextView txtInfo;
    }
}
