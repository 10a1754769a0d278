/*
 * Lists users with avatar, name, phone and a status label, and lets the viewer pick entries.
 * Selection is kept in two places: the static UserStatusActivity.selected collection of IDs and
 * each entity's selected flag, and each click updates both together. Refused picks are reported by
 * sending empty messages through the handler given at construction. After every click, the
 * SelectedCallBack receives the current selection count, so setSelectedCallBack must be called
 * before any row can be clicked.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myclass.notice.UserStatusActivity;
import com.es.es_edu.utils.Utils;

import java.util.List;

public class UserStatusAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UserInfo_Entity> list = null;
    private Context context = null;
    private SelectedCallBack selectCallBack=null;
    private Handler handler=null;
    /**
     * "0" selects the "never logged in" labels. Any other value selects the "not signed" labels.
     */
    private String statusType="";

    public UserStatusAdapter(Context ct, List<UserInfo_Entity> data, Handler handler,String statusType) {
        inflater = LayoutInflater.from(ct);
        context = ct;
        list = data;
        this.handler=handler;
        this.statusType=statusType;
    }
    public void setSelectedCallBack(SelectedCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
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
        ViewHolder viewHolder=null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_user_info, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.llItem=(LinearLayout)convertView.findViewById(R.id.llItem);
            viewHolder.imgHead=(ImageView)convertView.findViewById(R.id.imgHead);
            viewHolder.imgSlct=(ImageView)convertView.findViewById(R.id.imgSlct);
            viewHolder.txtName=(TextView)convertView.findViewById(R.id.txtName);
            viewHolder.txtStatus=(TextView)convertView.findViewById(R.id.txtStatus);
            viewHolder.txtTel=(TextView)convertView.findViewById(R.id.txtTel);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }

        String url=list.get(position).getMemoImg().trim();
        // The signature is built from Utils.getTimeNow() on every bind, so Glide's cache key
        // changes whenever that value changes.
        Glide.with(context).load(url).signature(new ObjectKey(Utils.getTimeNow())).error(R.drawable.empty_photo).into(viewHolder.imgHead);
        viewHolder.txtName.setText(list.get(position).getName().trim());
        viewHolder.txtTel.setText(list.get(position).getTel().trim());
        // "true" appends a "message sent" note to the status. An empty value or any other value
        // shows the plain label, so the two plain branches below produce the same text.
        final String msgStatus=list.get(position).getIsSendMsg().trim();
        if(!TextUtils.isEmpty(msgStatus)){
            if(msgStatus.equals("true")){
                if(statusType.equals("0")){
                    viewHolder.txtStatus.setText("从未登录(短信已发)");
                }else{
                    viewHolder.txtStatus.setText("未签收(短信已发)");
                }
            }else{
                if(statusType.equals("0")){
                    viewHolder.txtStatus.setText("从未登录");
                }else{
                    viewHolder.txtStatus.setText("未签收");
                }
            }
        }else{
            if(statusType.equals("0")){
                viewHolder.txtStatus.setText("从未登录");
            }else{
                viewHolder.txtStatus.setText("未签收");
            }
        }
        // Sets the check mark from the entity flag on every bind, so a recycled row does not keep
        // the previous entry's mark.
        if(list.get(position).isSelected()){
            viewHolder.imgSlct.setVisibility(View.VISIBLE);
        }else {
            viewHolder.imgSlct.setVisibility(View.GONE);
        }

        final ViewHolder holder=viewHolder;
        viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = 0;
                // IDs are matched by equals in the shared collection, so a duplicate ID in the
                // list toggles the same selection.
                String tempID = list.get(position).getId();

                    // The checks run in this order: deselect if already chosen, refuse if a
                    // message was sent, refuse if the selection has reached MAX_COUNT, refuse if
                    // there is no phone number, otherwise select. Deselection comes first, so a
                    // full selection can always be reduced.
                    if(UserStatusActivity.selected.contains(tempID)){
                        UserStatusActivity.selected.remove(tempID);
                        holder.imgSlct.setVisibility(View.GONE);
                        list.get(position).setSelected(false);
                    }else if(!TextUtils.isEmpty(msgStatus)&&msgStatus.equals("true")){
                        handler.sendEmptyMessage(UserStatusActivity.SEND_TEL_TRUE);
                    }else if(UserStatusActivity.selected.size()>=UserStatusActivity.MAX_COUNT){
                        //超出最大数
                        handler.sendEmptyMessage(UserStatusActivity.SELECT_FULL);
                    }else{
                        //是否有手机号
                        String tempTel = list.get(position).getTel().trim();
                        if (TextUtils.isEmpty(tempTel)) {
                            //没有手机号
                            handler.sendEmptyMessage(UserStatusActivity.TEL_EMPTY);
                        }else{
                            //有手机号
                            UserStatusActivity.selected.add(tempID);
                            holder.imgSlct.setVisibility(View.VISIBLE);
                            list.get(position).setSelected(true);
                        }
                    }
                // Stays 0 for an empty selection and equals its size otherwise. The callback fires
                // even when the click was refused.
                if (UserStatusActivity.selected.size() > 0) {
                    count = UserStatusActivity.selected.size();
                }
                // This throws if setSelectedCallBack was never called.
                selectCallBack.onSelect(count);
            }
        });
        return convertView;
    }
    class ViewHolder {
        LinearLayout llItem;
        ImageView imgHead,imgSlct;
        TextView txtName,txtTel,txtStatus;
    }

    public interface SelectedCallBack{
        void onSelect(int number);
    }
}
