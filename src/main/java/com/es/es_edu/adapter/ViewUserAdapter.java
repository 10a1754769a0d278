/*
 * Shows a user list with avatar, name, a display user type and, for some user types, a grade and
 * class label. Rows are recycled through a ViewHolder kept in the view tag, and each bind loads
 * the avatar through Glide, falling back to the empty-photo drawable on error.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.tools.WitchUser;
import com.es.es_edu.ui.R;

import java.util.List;

public class ViewUserAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<UserInfo_Entity> list = null;
    private Context context = null;

    public ViewUserAdapter(Context ct, List<UserInfo_Entity> data) {
        inflater = LayoutInflater.from(ct);
        context = ct;
        list = data;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_online_user, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.ivHead);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.tvName);
            // The class label is shown in the view whose id is tvTime.
            viewHolder.txtClass = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.txtUserType = (TextView) convertView.findViewById(R.id.tvType);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String className = list.get(position).getClassName().trim();
        String gradeName = list.get(position).getGradeName().trim();
        String userType = list.get(position).getUserType().trim();
        // contains is used, so any code holding a 3 or a 4, such as "13", matches. For example,
        // grade "G1" and class "2" show "G1(2)". Other types clear the label so a recycled row
        // does not keep an old class.
        if(userType.contains("3")||userType.contains("4")){
            viewHolder.txtClass.setText(gradeName+"("+className+")");
        }else{
            viewHolder.txtClass.setText("");
        }
        // The class check above uses the raw code, which is only replaced by its display name
        // here.
        userType = WitchUser.SwitchName(userType);
        viewHolder.txtName.setText(list.get(position).getName().trim());
        viewHolder.txtUserType.setText(userType);
        String url = list.get(position).getMemoImg().trim();
        Glide.with(context).load(url).error(R.drawable.empty_photo).into(viewHolder.img);
        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        TextView txtName, txtClass, txtUserType;
    }
}
