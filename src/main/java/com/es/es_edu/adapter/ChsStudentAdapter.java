/*
 * Binds each student UserInfo_Entity to a row showing the avatar and the name. The name is set
 * directly, and Glide loads the avatar from getMemoImg into the row's ImageView. Rows are reused
 * through a ViewHolder kept in the row tag.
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
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 班级学生列表：头像和姓名
 */
public class ChsStudentAdapter extends BaseAdapter {

    /**
     * Kept only because Glide.with needs a context for every image load; the inflater is built
     * from the same context.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<UserInfo_Entity> list;

    public ChsStudentAdapter(Context context, List<UserInfo_Entity> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        ViewHolder holder;
        // The view lookups run only when a row is inflated; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chs_student, parent, false);
            holder = new ViewHolder();
            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfo_Entity temp = list.get(position);
        holder.txtName.setText(temp.getName());
        // The load runs on every bind, including recycled rows, so the new request into the same
        // ImageView replaces the one started for the row's previous student. If the load fails,
        // empty_photo is shown instead.
        Glide.with(context).load(temp.getMemoImg()).error(R.drawable.empty_photo).into(holder.imgHead);
        return convertView;
    }

    class ViewHolder {
        ImageView imgHead;
        TextView txtName;
    }
}
