/*
 * Lists groups, each with a checkbox, the group name with its member count, and a link to view the
 * members. Ticks are written into the entity's slcted flag, so the selection survives row
 * recycling and is read back from the caller's list. The view link passes the row position through
 * SelectedCallBack, and taps on it do nothing until setSelectedCallBack has been called.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.es.es_edu.entity.notice.temp.CommonGroup;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 群组列表：勾选群组（记在实体的 slcted 上），点“查看”通过 SelectedCallBack 交给页面打开群成员
 */
public class CommonGroupAdapter extends BaseAdapter {

    /**
     * Implemented by the page. It receives the position of the tapped row, which indexes the same
     * list given to the constructor.
     */
    public interface SelectedCallBack {
        public void selectPosition(int position);
    }

    private LayoutInflater inflater;
    private List<CommonGroup> list;
    /**
     * Stays null until setSelectedCallBack is called; while it is null, taps on the view link are
     * ignored.
     */
    private SelectedCallBack selectedCallBack = null;

    public CommonGroupAdapter(Context context, List<CommonGroup> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setSelectedCallBack(SelectedCallBack callBack) {
        this.selectedCallBack = callBack;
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
            convertView = inflater.inflate(R.layout.item_common_group, parent, false);
            holder = new ViewHolder();
            holder.ckGroup = (CheckBox) convertView.findViewById(R.id.ckGroup);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtView = (TextView) convertView.findViewById(R.id.txtView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommonGroup temp = list.get(position);
        // The member count is appended in parentheses, so a group named "家长群" with 25 members
        // shows "家长群(25)".
        holder.txtName.setText(temp.getComName() + "(" + temp.getComUserCount() + ")");
        // The listener is cleared before setChecked. Otherwise the listener left on a recycled row
        // would copy this row's state into the slcted flag of a different group.
        holder.ckGroup.setOnCheckedChangeListener(null);
        holder.ckGroup.setChecked(temp.isSlcted());
        holder.ckGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                list.get(position).setSlcted(isChecked);
            }
        });
        // A fresh listener captures the current position. Because the callback is checked when the
        // tap happens, a callback set after the rows were drawn still receives taps.
        holder.txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCallBack != null) {
                    selectedCallBack.selectPosition(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        CheckBox ckGroup;
        TextView txtName;
        TextView txtView;
    }
}
