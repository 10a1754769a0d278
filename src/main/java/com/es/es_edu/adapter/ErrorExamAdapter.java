/*
 * Lists exam papers that have wrong answers, with each row showing the ErrorExamEntity's paper
 * name, exam name, term and student's real name. The four TextViews are bound on every call, and
 * recycled rows are reused through a ViewHolder in the row tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.ErrorExamEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 考试错题试卷列表：试卷名、考试名、学期和学生姓名
 */
public class ErrorExamAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ErrorExamEntity> list;

    /**
     * The caller's list is kept as it is; the caller changes it and notifies the adapter to
     * refresh.
     */
    public ErrorExamAdapter(Context context, List<ErrorExamEntity> list) {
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
        // The id is the position alone, so it identifies a row only until the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The four view lookups run only for a newly inflated row; recycled rows fetch the holder
        // from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_error_exam, parent, false);
            holder = new ViewHolder();
            holder.txtPaperName = (TextView) convertView.findViewById(R.id.txtPaperName);
            holder.txtExamName = (TextView) convertView.findViewById(R.id.txtExamName);
            holder.txtTermName = (TextView) convertView.findViewById(R.id.txtTermName);
            holder.txtRealName = (TextView) convertView.findViewById(R.id.txtRealName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ErrorExamEntity temp = list.get(position);
        // Each field is overwritten on every bind, so no text from a recycled row's previous paper
        // is left behind.
        holder.txtPaperName.setText(temp.getTestPaperName());
        holder.txtExamName.setText(temp.getExamName());
        holder.txtTermName.setText(temp.getTermName());
        holder.txtRealName.setText(temp.getRealName());
        return convertView;
    }

    class ViewHolder {
        TextView txtPaperName;
        TextView txtExamName;
        TextView txtTermName;
        /**
         * Holds the views for the student's real name and the other three fields, looked up once
         * per row.
         */
        TextView txtRealName;
    }
}
