/*
 * Shows a list of image URLs loaded by Glide and reports taps to a Handler supplied by the owning
 * page. The message code and its payload form the contract with that handler, so both sides must
 * use the same value for CLICK_IMG_ACTION.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 错题图片列表。点击图片向 handler 发送 what 99（ExamDetailActivity.CLICK_IMG_ACTION），obj 为图片地址。
 */
public class ShowImgAdapter extends BaseAdapter {

    /**
     * This value must match the what value the receiving handler checks for. It is private here,
     * so the two copies have to be kept in step by hand.
     */
    private static final int CLICK_IMG_ACTION = 99;

    private Context context;
    private LayoutInflater inflater;
    private List<String> list;
    private Handler handler;

    public ShowImgAdapter(Context context, List<String> list, Handler handler) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.handler = handler;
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
            convertView = inflater.inflate(R.layout.item_show_img, parent, false);
            holder = new ViewHolder();
            holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String url = list.get(position);
        Glide.with(context).load(url).error(R.drawable.empty_photo).into(holder.imgView);
        // A new listener is set on every bind because row views are recycled; keeping the old one
        // would report the URL of the row the view showed before. url is final so the anonymous
        // class can capture it.
        holder.imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // obtainMessage takes a Message from the pool and sets what and obj in one step.
                Message msg = handler.obtainMessage(CLICK_IMG_ACTION, url);
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView imgView;
    }
}
