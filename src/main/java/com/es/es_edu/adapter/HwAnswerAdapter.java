/*
 * Shows answer attachments in list_item_hw_attach rows. Each row holds three image views, and only
 * the one matching the entry's type id is shown: "2" loads the local path as a picture, "3" shows
 * a video icon and "4" an audio icon, the last two with a duration. A playing type "4" entry runs
 * the speaker_anim animation. When bound, it also clears the playing flag on every other entry and
 * refreshes the list, leaving it the only flagged entry. getView never turns a flag on for an
 * entry that was not already playing.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.HwAnswerEntity;
import com.es.es_edu.ui.R;

import java.util.List;

public class HwAnswerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<HwAnswerEntity> list;
    /**
     * Shared by all rows and reassigned on each audio bind, so it refers only to the last audio
     * row touched.
     */
    private AnimationDrawable animationDrawable;


    public HwAnswerAdapter(Context context,
                           List<HwAnswerEntity> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = dataList;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            // Passing parent with false gives the row layout params from the parent without
            // attaching it, which the AdapterView does itself.
            view = inflater.inflate(R.layout.list_item_hw_attach, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
            viewHolder.iv_imgVideo = (ImageView) view
                    .findViewById(R.id.iv_imgVideo);
            viewHolder.iv_imgAudio = (ImageView) view
                    .findViewById(R.id.iv_imgAudio);
            viewHolder.txtTime = (TextView) view.findViewById(R.id.txtTime);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String type = list.get(index).getTypeId().trim();
        String imgUrl = list.get(index).getLocalPath().trim();
        String time = list.get(index).getTimeCount().trim();
        // Cleared first so a recycled row now showing a type "2" entry does not keep the previous
        // entry's duration.
        viewHolder.txtTime.setText("");
        if (type.equals("2")) {
            viewHolder.iv_imgVideo.setEnabled(false);
            viewHolder.iv_imgVideo.setVisibility(View.GONE);
            viewHolder.iv_imgAudio.setEnabled(false);
            viewHolder.iv_imgAudio.setVisibility(View.GONE);
            viewHolder.iv_img.setEnabled(true);
            viewHolder.iv_img.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(imgUrl)
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .into(viewHolder.iv_img);

        } else if (type.equals("4")) {
            viewHolder.iv_imgVideo.setEnabled(false);
            viewHolder.iv_imgVideo.setVisibility(View.GONE);
            viewHolder.iv_img.setEnabled(false);
            viewHolder.iv_img.setVisibility(View.GONE);
            viewHolder.iv_imgAudio.setEnabled(true);
            viewHolder.iv_imgAudio.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(R.drawable.icon_play_audio)
                    .placeholder(R.drawable.icon_play_audio)
                    .error(R.drawable.icon_play_audio)
                    .into(viewHolder.iv_imgAudio);

            viewHolder.iv_imgAudio
                    .setBackgroundResource(R.drawable.audio_bg);
            // A duration such as "15" displays as 15" with a trailing double quote; an empty one
            // shows nothing.
            if (!TextUtils.isEmpty(time)) {
                viewHolder.txtTime.setText(time + "\"");
            } else {
                viewHolder.txtTime.setText("");
            }

        } else if (type.equals("3")) {
            viewHolder.iv_imgAudio.setEnabled(false);
            viewHolder.iv_img.setEnabled(false);
            viewHolder.iv_imgAudio.setVisibility(View.GONE);
            viewHolder.iv_img.setVisibility(View.GONE);
            viewHolder.iv_imgVideo.setEnabled(true);
            viewHolder.iv_imgVideo.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(R.drawable.icon_video)
                    .placeholder(R.drawable.icon_video)
                    .error(R.drawable.icon_video)
                    .into(viewHolder.iv_imgVideo);
            if (!TextUtils.isEmpty(time)) {
                viewHolder.txtTime.setText(time + "\"");
            } else {
                viewHolder.txtTime.setText("");
            }
        }
        try {
            // The playing state is applied after the type branch. Only type "4" rows start or stop
            // the speaker animation; other rows just have their audio view's animation cleared.
            if (list.get(index).isPlaying()) {

                if (type.equals("4")) {
                    list.get(index).setPlaying(true);
                    // Replacing the image with speaker_anim makes getDrawable return that
                    // animation, which is then started.
                    viewHolder.iv_imgAudio
                            .setImageResource(R.drawable.speaker_anim);
                    animationDrawable = (AnimationDrawable) viewHolder.iv_imgAudio
                            .getDrawable();
                    animationDrawable.start();
                    boolean cleared = false;
                    // Clears the flag on every other playing entry. notifyDataSetChanged runs only
                    // when something was cleared, so the rebind it triggers finds nothing left to
                    // clear and does not repeat.
                    for (int i = 0; i < list.size(); i++) {
                        if (i != index && list.get(i).isPlaying()) {
                            list.get(i).setPlaying(false);
                            cleared = true;
                        }
                    }
                    if (cleared) {
                        notifyDataSetChanged();
                    }

                }

            } else {
                if (type.equals("4")) {
                    // On a non-playing audio row the current drawable is stopped if present. Any
                    // exception in this block is printed and the row is still returned.
                    animationDrawable = (AnimationDrawable) viewHolder.iv_imgAudio
                            .getDrawable();
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                }
                viewHolder.iv_imgAudio.clearAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    class ViewHolder {
        ImageView iv_img;
        ImageView iv_imgVideo;
        ImageView iv_imgAudio;
        private TextView txtTime;
    }
}
