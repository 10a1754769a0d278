/*
 * Shows service-center articles in a ListView, each row a title and its publish date. Row views
 * are recycled through a ViewHolder kept in the view's tag, so each row is looked up only once.
 */
package j2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.Bulletin_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 服务中心文章列表：标题与发布日期。
 */
public class BulletinAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<?> list;

    public BulletinAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never reached while the list is
        // null.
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
            convertView = inflater.inflate(R.layout.item_service_bulletin, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The list is untyped, so each element must be a Bulletin_Entity or this cast throws.
        Bulletin_Entity item = (Bulletin_Entity) list.get(position);
        holder.txtTitle.setText(item.getTitle());
        holder.txtDate.setText(item.getAddDate());
        return convertView;
    }

    /**
     * Caches the title and date views found at inflation so that a recycled row only needs new
     * text.
     */
    class ViewHolder {
        TextView txtTitle;
        TextView txtDate;
    }
}
