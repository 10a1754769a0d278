/*
 * Lists a class's students for a teacher marking homework, with each row showing the avatar, the
 * name, the submit time and a status. The status is worked out from the two string flags on
 * TchCorrentHwEntity. When the homework is not submitted, the row reads "未提交" and the date is
 * blank. When it is submitted, the date is shown and the status is "已批改" or "未批改", depending on
 * the marking flag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.TchCorrentHwEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 教师批改作业：学生头像、姓名、提交时间和状态（未提交 / 未批改 / 已批改）
 */
public class HwCorrentAdapter extends BaseAdapter {

    /**
     * Needed by Glide.with for each avatar load.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<TchCorrentHwEntity> list;

    public HwCorrentAdapter(Context context, List<TchCorrentHwEntity> list) {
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hw_corrent, parent, false);
            holder = new ViewHolder();
            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtState = (TextView) convertView.findViewById(R.id.txtState);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TchCorrentHwEntity temp = list.get(position);
        holder.txtName.setText(temp.getStuName());
        // Both flags are trimmed first, so " true " counts as true. The comparison is
        // case-sensitive, so "True" does not count.
        String isSubmit = temp.getIsSubmitHw().trim();
        String isCorrented = temp.getIsCorrented().trim();
        // 与页面的判断一致：只有 "true" 才算已提交、已批改
        if (TextUtils.isEmpty(isSubmit) || !isSubmit.equals("true")) {
            holder.txtState.setText("未提交");
            // The date is cleared explicitly, because a recycled row could still show the submit
            // time of another student.
            holder.txtDate.setText("");
        } else {
            holder.txtDate.setText(temp.getDate());
            // For example, submit "true" and marked "false" shows the date with "未批改", while
            // submit "false" shows "未提交" whatever the marked flag says.
            if (!TextUtils.isEmpty(isCorrented) && isCorrented.equals("true")) {
                holder.txtState.setText("已批改");
            } else {
                holder.txtState.setText("未批改");
            }
        }
        // The avatar is loaded on every bind and replaces the recycled row's earlier request. If
        // the load fails, empty_photo is shown.
        Glide.with(context).load(temp.getStuImgUrl()).error(R.drawable.empty_photo).into(holder.imgHead);
        return convertView;
    }

    class ViewHolder {
        ImageView imgHead;
        TextView txtName;
        TextView txtDate;
        TextView txtState;
    }
}
