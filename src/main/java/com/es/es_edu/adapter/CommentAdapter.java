/*
 * Shows comments under a news item, notice or announcement, with one row per CommentEntity giving
 * the commenter, the text and the time. Values are copied into the row's TextViews on each bind,
 * and recycled rows are reused through a ViewHolder in the row tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.CommentEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 新闻、通知、公告详情下的评论：评论人、内容和时间
 */
public class CommentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CommentEntity> list;

    /**
     * The list is held by reference, so the caller adds new comments to it and notifies the
     * adapter to show them.
     */
    public CommentAdapter(Context context, List<CommentEntity> list) {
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
        // Positions double as ids, so a comment's id shifts when earlier comments are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The lookups below happen once per inflated row; after that the tag gives the same holder
        // back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment_user, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentEntity temp = list.get(position);
        holder.txtName.setText(temp.getUserName());
        // The content is set as plain text, so any markup in a comment shows literally.
        holder.txtContent.setText(temp.getContent());
        holder.txtDate.setText(temp.getAddDate());
        return convertView;
    }

    class ViewHolder {
        TextView txtName;
        TextView txtContent;
        TextView txtDate;
    }
}
