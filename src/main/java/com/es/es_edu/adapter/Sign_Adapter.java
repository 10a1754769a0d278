/*
 * Shows a list of sign-off records, one row per entry, with avatar, name, class, user type, date
 * and a colored signed or unsigned status. Rows are recycled through a ViewHolder stored in the
 * view tag. Each bind reloads the avatar through Glide, showing the empty-photo drawable as both
 * placeholder and error image.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.Sign_Entity;
import com.es.es_edu.tools.WitchUser;
import com.es.es_edu.ui.R;

import java.util.List;

public class Sign_Adapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Sign_Entity> list = null;
    private Context context = null;

    public Sign_Adapter(Context ct, List<Sign_Entity> data) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_sign, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.txtClass = (TextView) convertView.findViewById(R.id.txtClass);
            viewHolder.txtType = (TextView) convertView.findViewById(R.id.txtType);
            viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            viewHolder.txtState = (TextView) convertView.findViewById(R.id.txtState);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // toString().trim() throws if the entity returns null for the image URL, or for the state
        // and type read below.
        String temp_url = list.get(position).getImgUrl().toString().trim();
        Glide.with(context).load(temp_url).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).into(viewHolder.imgHead);
        String tempState = list.get(position).getSignState().toString().trim();
        // Only the exact strings "true" (red label) and "false" (grey label) set the status. Any
        // other value leaves the text and color from the recycled row.
        if (tempState.equals("true")) {
            //ff0000
            viewHolder.txtState.setTextColor(Color.parseColor("#ff0000"));
            viewHolder.txtState.setText("已签收");
        } else if (tempState.equals("false")) {
            viewHolder.txtState.setTextColor(Color.parseColor("#bebebe"));
            viewHolder.txtState.setText("未签收");
        }
        // The trimmed user-type code is passed to WitchUser.SwitchName, and its result is shown as
        // the type label.
        String temp_type = WitchUser.SwitchName(list.get(position).getUserType().toString().trim());
        viewHolder.txtType.setText(temp_type);
        viewHolder.txtName.setText(list.get(position).getUserName());
        viewHolder.txtClass.setText(list.get(position).getClassName());
        viewHolder.txtDate.setText(list.get(position).getAddDate());
        return convertView;
    }

    class ViewHolder {
        ImageView imgHead;
        TextView txtName, txtType, txtClass, txtDate, txtState;
    }
}
