/*
 * Binds each UserInfo_Entity of the list into an item_up_user row. getView inflates a row only
 * when no recycled view is passed in, keeps its three TextViews in a ViewHolder set as the row's
 * tag, and then fills in the name, the login name and a school line.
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
 * 可重置密码的用户：姓名、帐号、学校与年级班级。
 */
public class UserListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<?> list;

    public UserListAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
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
            // Passing the parent with attachToRoot false applies the row's layout params, while
            // the list view itself adds the row.
            convertView = inflater.inflate(R.layout.item_up_user, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtLoginName = (TextView) convertView.findViewById(R.id.txtLoginName);
            holder.txtSchool = (TextView) convertView.findViewById(R.id.txtSchool);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfo_Entity item = (UserInfo_Entity) list.get(position);
        holder.txtName.setText(item.getName());
        holder.txtLoginName.setText(item.getLoginName());
        // The school comes first, then one space, then grade and class with no separator: "实验中学",
        // "初二" and "(1)班" give "实验中学 初二(1)班".
        holder.txtSchool.setText(item.getSchoolName() + " " + item.getGradeName() + item.getClassName());
        return convertView;
    }

    class ViewHolder {
        TextView txtName;
        TextView txtLoginName;
        TextView txtSchool;
    }
}
