/*
 * Lists subject names for the wrong-answer book, with each String shown as one row. Rows are
 * reused through a ViewHolder held in the row tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 错题科目列表：每项一个科目名称
 */
public class ErrorSubjectAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> list;

    /**
     * The strings are used as they are, with no trimming or formatting.
     */
    public ErrorSubjectAdapter(Context context, List<String> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the subject String itself, so a caller can cast the result to String.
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
            convertView = inflater.inflate(R.layout.item_error_subject, parent, false);
            holder = new ViewHolder();
            holder.txtSubject = (TextView) convertView.findViewById(R.id.txtSubject);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Setting the text on every bind replaces the subject a recycled row showed before.
        holder.txtSubject.setText(list.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView txtSubject;
    }
}
