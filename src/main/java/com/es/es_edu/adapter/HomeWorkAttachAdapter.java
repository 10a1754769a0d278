/*
 * Shows attachment rows from list_item_attach with a type icon, a shortened name and a delete
 * button. Tapping delete does not touch the list; it only passes that attachment's id to the
 * RemoveSub given to setSelectedCallBack.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.hwtools.GetWitchHWAttachImg;

import java.util.List;

public class HomeWorkAttachAdapter extends BaseAdapter {
    private RemoveSub removeSub = null;

    /**
     * Must be set before any delete tap, since the click handler calls remove on this field
     * without checking it.
     */
    public void setSelectedCallBack(RemoveSub removeSub) {
        this.removeSub = removeSub;
    }

    public interface RemoveSub {
        /**
         * Receives the id of the attachment whose delete button was tapped.
         */
        void remove(String id);
    }

    private List<HomeWorkAttach_Entity> dataList;

    private LayoutInflater inflater;

    // 构造方法
    public HomeWorkAttachAdapter(Context ctx, List<HomeWorkAttach_Entity> data) {
        inflater = LayoutInflater.from(ctx);
        this.dataList = data;
    }

    @Override
    public int getCount() {
        return dataList.size() > 0 ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return dataList.get(index);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        ViewHoder viewHoder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.list_item_attach, null);
            viewHoder = new ViewHoder();
            viewHoder.imgType = (ImageView) view.findViewById(R.id.imgType);
            viewHoder.txtName = (TextView) view.findViewById(R.id.txtName);
            viewHoder.btnDel = (Button) view.findViewById(R.id.btnDel);

            view.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) view.getTag();
        }
        final HomeWorkAttach_Entity tempAttach = dataList.get(index);
        String typeId = tempAttach.getTypeId().toString().trim();
        // GetWitchHWAttachImg maps the trimmed type id to a drawable resource, which becomes the
        // icon background.
        int imgTypeRes = GetWitchHWAttachImg.getWitchImg(typeId);
        viewHoder.imgType.setBackgroundResource(imgTypeRes);
        String tempName = tempAttach.getName().toString().trim();
        // Names over 12 characters show their first 12 plus "...".
        if (tempName.length() > 12) {
            tempName = tempName.substring(0, 12) + "...";
        }
        viewHoder.txtName.setText(tempName);
        // A new listener is set on every bind, so a recycled row deletes the id of the entry it
        // now shows, not the one it showed before.
        viewHoder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tempID = tempAttach.getId();
                removeSub.remove(tempID);
            }
        });

        return view;
    }

    class ViewHoder {
        ImageView imgType;
        TextView txtName;
        Button btnDel;

    }

}
