/*
 * Binds a list of user entities to rows that show a name, a grade name, a class name and a head
 * image, plus a mark when the entity is flagged as selected. Rows are recycled through a
 * ViewHolder kept in the view's tag. Head images are loaded with Glide and fall back to
 * empty_photo on error. The adapter only reads the selected flag and never changes it.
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

public class ChsOtherAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<UserInfo_Entity> list;

    public ChsOtherAdapter(Context context, List<UserInfo_Entity> list) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int id) {
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            // Inflating against the parent with attach set to false gives the row the parent's
            // layout params while leaving attachment to the list itself.
            convertView = inflater.inflate(R.layout.list_item_changeid, parent, false);

            holder = new ViewHolder();

            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtSchool = (TextView) convertView.findViewById(R.id.txtSchool);
            holder.txtClass = (TextView) convertView.findViewById(R.id.txtClass);
            holder.imgSlct = (ImageView) convertView.findViewById(R.id.imgSlct);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtName.setText(list.get(position).getName());
        // The school text view is filled with the grade name and the class view with the class
        // name.
        holder.txtSchool.setText(list.get(position).getGradeName());
        holder.txtClass.setText(list.get(position).getClassName());

        boolean isSelect = list.get(position).isSelected();

        // Both branches set visibility so a recycled row does not keep the previous row's mark.
        if (isSelect == true) {
            holder.imgSlct.setVisibility(View.VISIBLE);
        } else {
            holder.imgSlct.setVisibility(View.GONE);
        }

        String head_url = list.get(position).getMemoImg();

        // Glide cancels any pending load on the same ImageView when into is called again, so a
        // slow image for an earlier row does not land in a recycled view.
        Glide.with(context).load(head_url).error(R.drawable.empty_photo).into(holder.imgHead);

        return convertView;
    }

    /**
     * Caches the row's child views so rebinding skips findViewById.
     */
    class ViewHolder {

        ImageView imgHead;
        TextView txtName;
        TextView txtSchool;
        TextView txtClass;
        ImageView imgSlct;
    }
}
