/*
 * Shows password-recovery service staff in a ListView, each row a name and an area built from
 * province, city and district. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package j2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 找回密码服务人员列表：姓名、负责地区（省-市-区）。
 */
public class ServicerListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<?> list;

    public ServicerListAdapter(Context context, List<?> list) {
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
            convertView = inflater.inflate(R.layout.item_servicer, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtArea = (TextView) convertView.findViewById(R.id.txtArea);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfo_Entity item = (UserInfo_Entity) list.get(position);
        holder.txtName.setText(item.getName());
        // The three area names are joined with "-"; for example, province P, city C and district D
        // show as "P-C-D".
        holder.txtArea.setText(item.getProvinceName() + "-" + item.getCityName() + "-" + item.getAreaName());
        return convertView;
    }

    /**
     * Caches the name and area views found at inflation so recycled rows only need new text.
     */
    class ViewHolder {
        TextView txtName;
        TextView txtArea;
    }
}
