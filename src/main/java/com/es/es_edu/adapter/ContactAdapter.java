/*
 * Binds ContactPersonEntity items to rows with an avatar, a name, an add label and a selection
 * checkbox, with no class line. Avatars load through a Volley ImageLoader that uses one queue,
 * held in a static field of this class, and the shared LruImageCache. Checkbox changes go into
 * each entity's selected flag. Tapping the label of a contact not yet added posts message 800
 * carrying the entity to the given Handler, and setEdit toggles checkbox visibility on the next
 * redraw.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.es.es_edu.entity.ContactPersonEntity;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 联系人适配器
 */
public class ContactAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ContactPersonEntity> dataList;
    private ImageLoader imageLoader;
    private RequestQueue queue;
    /**
     * This is static: the first constructor call creates it and every later instance of this class
     * reuses it.
     */
    private static RequestQueue sharedQueue;
    /**
     * This is only a temporary for the label text; each bind writes it before reading it.
     */
    private String states = "";
    private boolean isEdit = false;
    private Handler handler;

    /**
     * All adapters share one Volley request queue built from the application context. Images share the
     * LruImageCache instance.
     */
    public ContactAdapter(Context context, List<ContactPersonEntity> dataList,
                          Handler handler) {
        inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.handler = handler;
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        queue = sharedQueue;
        LruImageCache lruImageCache = LruImageCache.instance();
        imageLoader = new ImageLoader(queue, lruImageCache);

    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * This stores the flag only. Visible rows keep their checkbox visibility until getView binds
     * them again.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        if (dataList.size() > 0) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items move in the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_contact_person, null);

            viewHolder.imgHead = (NetworkImageView) convertView
                    .findViewById(R.id.imgHead);
            viewHolder.txtName = (TextView) convertView
                    .findViewById(R.id.txtName);
            viewHolder.txtAdd = (TextView) convertView.findViewById(R.id.txtAdd);
            viewHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.ck);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ContactPersonEntity temp = dataList.get(position);

        viewHolder.txtName.setText(temp.getName().toString().trim());
        // The click listener captures this value and tests what was read at bind time.
        final String isAdd = temp.getIsAdd().toString().trim();

        // The match on "isADD" is exact and case-sensitive; every other value shows the add label
        // and keeps the tap active.
        if (isAdd.equals("isADD")) {
            states = "已添加";
        } else {
            states = "加常用";
        }
        viewHolder.txtAdd.setText(states);
        // The listener is replaced on every bind, so a recycled row never posts the contact it
        // showed earlier.
        viewHolder.txtAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps on contacts already added do nothing; others send what=800 with the contact
                // as obj to the handler.
                if (!isAdd.equals("isADD")) {
                    Message msg = handler.obtainMessage(
                            800, temp);
                    handler.sendMessage(msg);
                }

            }
        });
        String temp_url = temp.getImgUrl();
        // With a URL, the placeholder serves as both the loading image and the error image.
        // Without one, setImageUrl(null) cancels any request left from the row's previous contact
        // and shows the placeholder.
        if (!TextUtils.isEmpty(temp_url)) {
            viewHolder.imgHead
                    .setDefaultImageResId(R.drawable.empty_photo);
            viewHolder.imgHead
                    .setErrorImageResId(R.drawable.empty_photo);
            viewHolder.imgHead.setImageUrl(temp_url, imageLoader);
        } else {
            viewHolder.imgHead
                    .setDefaultImageResId(R.drawable.empty_photo);
            viewHolder.imgHead.setImageUrl(null, imageLoader);
        }
        // The listener is attached before setChecked, so restoring the state below writes into the
        // current contact and not into the one a recycled row showed earlier.
        viewHolder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            dataList.get(position).setSelected(true);
                        } else {
                            dataList.get(position).setSelected(false);
                        }

                    }
                });
        // The check state comes from the entity; otherwise recycled views would keep the previous
        // row's check.
        if (dataList.get(position).isSelected()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        if (isEdit) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        return convertView;

    }

    class ViewHolder {
        NetworkImageView imgHead;
        TextView txtName;
        TextView txtAdd;
        CheckBox checkBox;
    }
}
