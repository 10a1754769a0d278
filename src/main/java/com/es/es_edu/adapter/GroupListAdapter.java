/*
 * Lists UserInfo_Entity items as rows showing the name with its count in parentheses, plus a type
 * label. The type text joins two string resources and switches from the common suffix to the
 * custom suffix when the school id is "0".
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    /**
     * The context is used only to read resource strings in getView.
     */
    private Context context;
    private List<UserInfo_Entity> list = null;
    private LayoutInflater inflater;

    public GroupListAdapter(Context context, List<UserInfo_Entity> list) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_txt_a, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.txtType = (TextView) convertView.findViewById(R.id.txt_addUser);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A blank count shows as 0. For example, name "Math" with count "  " trims to empty and
        // becomes "Math(0)".
        String count = list.get(position).getCount().trim();
        if (TextUtils.isEmpty(count)) {
            count = "0";
        }
        // The type defaults to type plus common; only the school id check below replaces it.
        String type = context.getResources().getString(R.string.type) +
                context.getResources().getString(R.string.common);
        String schoolId = list.get(position).getSchoolID().trim();
        // Only a trimmed school id of exactly "0" selects custom; an empty id or any other id
        // keeps common.
        if (!TextUtils.isEmpty(schoolId) && schoolId.equals("0")) {
            type = context.getResources().getString(R.string.type) + context.getResources().getString(R.string.custom);
        }
        viewHolder.txtName.setText(list.get(position).getName().trim() + "(" + count + ")");
        viewHolder.txtType.setText(type);
        return convertView;
    }

    private class ViewHolder {
        TextView txtName;
        TextView txtType;
    }

}
