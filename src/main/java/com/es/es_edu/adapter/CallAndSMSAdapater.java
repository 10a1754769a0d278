/*
 * Shows the frequent contacts, reusing row views through a holder kept as the view tag. Taps on
 * call or message become Handler messages carrying the number. setEdit only takes effect as rows
 * are next built in getView, so rows already on screen keep their checkbox visibility until the
 * list is redrawn.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.AddressBookEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 通讯录常用联系人：头像、姓名、电话，“电话”向 handler 发 700、“短信”发 600，obj 为电话号码。
 * 编辑模式下显示复选框，勾选状态记在实体上。
 */
public class CallAndSMSAdapater extends BaseAdapter {

    private static final int CALL_TEL = 700;
    private static final int SEND_MSG = 600;

    private Context context;
    private LayoutInflater inflater;
    private List<AddressBookEntity> dataList;
    private Handler handler;
    private boolean isEdit = false;

    public CallAndSMSAdapater(Context context, List<AddressBookEntity> dataList, Handler handler) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.handler = handler;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        // dataList is used as given and must not be null.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when dataList changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up once; a recycled row brings its holder back through
        // getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_call_sms, parent, false);
            holder = new ViewHolder();
            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtTel = (TextView) convertView.findViewById(R.id.txtTel);
            holder.txtCall = (TextView) convertView.findViewById(R.id.txtCall);
            holder.txtSms = (TextView) convertView.findViewById(R.id.txtSms);
            holder.ck = (CheckBox) convertView.findViewById(R.id.ck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AddressBookEntity temp = dataList.get(position);
        holder.txtName.setText(temp.getName());
        holder.txtTel.setText(temp.getTelNumber());
        // Glide replaces any earlier request on the reused ImageView and shows empty_photo when
        // the load fails.
        Glide.with(context).load(temp.getImgUrl()).error(R.drawable.empty_photo).into(holder.imgHead);
        // Listeners are set on every bind because a recycled row still holds those of the contact
        // it showed before.
        holder.txtCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage(CALL_TEL, temp.getTelNumber()));
            }
        });
        holder.txtSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage(SEND_MSG, temp.getTelNumber()));
            }
        });
        // The old listener is removed first; otherwise setChecked would fire it and write this
        // state into the contact the row showed earlier.
        holder.ck.setOnCheckedChangeListener(null);
        holder.ck.setChecked(temp.isSelected());
        holder.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dataList.get(position).setSelected(isChecked);
            }
        });
        // A hidden checkbox keeps its state, so leaving edit mode does not clear the selections
        // kept on the entities.
        holder.ck.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        ImageView imgHead;
        TextView txtName;
        TextView txtTel;
        TextView txtCall;
        TextView txtSms;
        CheckBox ck;
    }
}
