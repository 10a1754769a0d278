/*
 * Shows class notices with the publisher's avatar, name, title, content rendered from HTML, and
 * date, and gives teacher roles a delete link on each row. The delete link does not change the
 * list. It posts a message carrying the notice id to the supplied handler, and whoever handles
 * that message does the deletion and the refresh. The role is checked through UserRight.isTchRole
 * each time a row is bound.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.Class_Notice_Entity;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 班级通知列表：发布人头像、姓名、标题、内容和日期。教师角色可见“删除”，点击向 handler 发 800
 * （ClassNotice_Activity.DEL_CLASS_NOTICE），obj 为通知 id。
 */
public class Class_NoticeList_Adapter extends BaseAdapter {

    /**
     * The receiving handler tells this request apart by the message code, so this value must match
     * the one it checks for. If only one side changes, delete taps go unanswered.
     */
    private static final int DEL_CLASS_NOTICE = 800;

    private Context context;
    private LayoutInflater inflater;
    private List<Class_Notice_Entity> list;
    /**
     * The handler that receives delete requests; messages sent to it are queued onto the handler's
     * own thread.
     */
    private Handler handler;
    /**
     * The role string is fixed for the adapter's lifetime and is tested on every bind to decide
     * whether the delete link appears.
     */
    private String userType;

    public Class_NoticeList_Adapter(Context context, List<Class_Notice_Entity> list,
                                    Handler handler, String userType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.handler = handler;
        this.userType = userType;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_class_notice, parent, false);
            holder = new ViewHolder();
            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtDel = (TextView) convertView.findViewById(R.id.txtDel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The entity is final so the click listener below can capture it and read its id when the
        // tap happens.
        final Class_Notice_Entity temp = list.get(position);
        holder.txtName.setText(temp.getUserName());
        holder.txtTitle.setText(temp.getTitle());
        // The content is parsed as HTML, so tags such as <br> or <b> become formatting instead of
        // showing as literal text.
        holder.txtContent.setText(Html.fromHtml(temp.getContent()));
        holder.txtDate.setText(temp.getAddDate());
        // A failed avatar load shows empty_photo, and each bind's request replaces the one left on
        // the recycled ImageView.
        Glide.with(context).load(temp.getHeadImgUrl()).error(R.drawable.empty_photo).into(holder.imgHead);
        if (UserRight.isTchRole(userType)) {
            holder.txtDel.setVisibility(View.VISIBLE);
            holder.txtDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // obtainMessage takes a pooled Message with what set to 800 and obj set to
                    // this notice's id, and sendMessage queues it to the handler.
                    Message msg = handler.obtainMessage(DEL_CLASS_NOTICE, temp.getId());
                    handler.sendMessage(msg);
                }
            });
        } else {
            // Both the visibility and the listener are reset, so each bind sets every part of the
            // row regardless of what the recycled view carried.
            holder.txtDel.setVisibility(View.GONE);
            holder.txtDel.setOnClickListener(null);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imgHead;
        TextView txtName;
        TextView txtTitle;
        TextView txtContent;
        TextView txtDate;
        TextView txtDel;
    }
}
