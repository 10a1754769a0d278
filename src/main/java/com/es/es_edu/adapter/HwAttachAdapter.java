/*
 * Shows homework attachment entries in list_item_hw_attach rows, making visible only the view that
 * matches each entry's type id. Type "3" shows a video icon with a duration, "4" an audio view
 * with a duration on an audio background, and "2" the local path as a picture with the duration
 * hidden. As in the answer list, a playing type "4" entry runs speaker_anim. When bound, it clears
 * the playing flag on all other entries and refreshes, so it stays the only flagged one. update
 * lets callers refresh rows after changing entries or their flags.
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
import com.bumptech.glide.signature.ObjectKey;
import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.Utils;

import java.util.List;

public class HwAttachAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<HomeWorkAttach_Entity> dataList;
    /**
     * Shared by all rows and reassigned on each audio bind, so it refers only to the last audio
     * row touched.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Reassigned to the current entry on every getView call; it is not tied to any one row.
     */
    private HomeWorkAttach_Entity tempAttach;

    public HwAttachAdapter(Context context,
                           List<HomeWorkAttach_Entity> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.dataList = dataList;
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
        ViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_hw_attach, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_imgAudio = (ImageView) view
                    .findViewById(R.id.iv_imgAudio);
            viewHolder.iv_imgVideo = (ImageView) view
                    .findViewById(R.id.iv_imgVideo);
            viewHolder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
            viewHolder.txtTime = (TextView) view.findViewById(R.id.txtTime);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        tempAttach = dataList.get(index);
        final String typeID = tempAttach.getTypeId().trim();
        final String path = tempAttach.getLocalPath().trim();
        final String time = tempAttach.getFileTime().trim();
        if (typeID.equals("3")) {
            viewHolder.iv_imgAudio.setEnabled(false);
            viewHolder.iv_img.setEnabled(false);
            viewHolder.iv_imgAudio.setVisibility(View.GONE);
            viewHolder.iv_img.setVisibility(View.GONE);
            viewHolder.iv_imgVideo.setEnabled(true);
            viewHolder.iv_imgVideo.setVisibility(View.VISIBLE);
            viewHolder.txtTime.setVisibility(View.VISIBLE);
            // The video icon is supplied through this request's error drawable.
            Glide.with(context)
                    .load("")
                    .error(R.drawable.icon_video)
                    .into(viewHolder.iv_imgVideo);
            // A time such as "15" displays as 15" with a trailing double quote; an empty time
            // clears the text.
            if (TextUtils.isEmpty(time)) {
                viewHolder.txtTime.setText("");
            } else {
                viewHolder.txtTime.setText(time + "\"");
            }

        } else if (typeID.equals("4")) {
            viewHolder.iv_imgVideo.setEnabled(false);
            viewHolder.iv_imgVideo.setVisibility(View.GONE);
            viewHolder.iv_img.setEnabled(false);
            viewHolder.iv_img.setVisibility(View.GONE);
            viewHolder.iv_imgAudio.setEnabled(true);
            viewHolder.iv_imgAudio.setVisibility(View.VISIBLE);
            viewHolder.txtTime.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(time)) {
                viewHolder.txtTime.setText("");
            } else {
                viewHolder.txtTime.setText(time + "\"");
            }
            viewHolder.iv_imgAudio
                    .setBackgroundResource(R.drawable.audio_bg);

        } else if (typeID.equals("2")) {
            viewHolder.iv_imgVideo.setEnabled(false);
            viewHolder.iv_imgVideo.setVisibility(View.GONE);
            viewHolder.iv_imgAudio.setEnabled(false);
            viewHolder.iv_imgAudio.setVisibility(View.GONE);
            viewHolder.iv_img.setEnabled(true);
            viewHolder.iv_img.setVisibility(View.VISIBLE);
            // Picture rows hide and clear the duration text, since a recycled row may have shown
            // one for an earlier entry.
            viewHolder.txtTime.setVisibility(View.GONE);
            viewHolder.txtTime.setText("");
            // The signature comes from Utils.getTimeNow() at bind time, so the cache key depends
            // on that value as well as on the path.
            Glide.with(context)
                    .load(path)
                    .signature(new ObjectKey(Utils.getTimeNow()))
                    .error(R.drawable.empty_photo)
                    .into(viewHolder.iv_img);
        }
        try {
            // Only type "4" entries act on the playing flag; for all others the audio view's
            // animation is just cleared.
            if (dataList.get(index).isPlaying()) {
                if (typeID.equals("4")) {
                    dataList.get(index).setPlaying(true);
                    viewHolder.iv_imgAudio
                            .setImageResource(R.drawable.speaker_anim);
                    animationDrawable = (AnimationDrawable) viewHolder.iv_imgAudio
                            .getDrawable();
                    animationDrawable.start();
                    boolean cleared = false;
                    // Turns off every other entry's playing flag. Because notifyDataSetChanged
                    // runs only when one was turned off, the rebind it causes finds none left and
                    // stops there.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (i != index && dataList.get(i).isPlaying()) {
                            dataList.get(i).setPlaying(false);
                            cleared = true;
                        }
                    }
                    if (cleared) {
                        notifyDataSetChanged();
                    }
                }
            } else {
                if (typeID.equals("4")) {
                    // On a non-playing audio row the current drawable is stopped if present.
                    // Exceptions anywhere in this block are printed and the row is still returned.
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
        ImageView iv_imgAudio;
        ImageView iv_imgVideo;
        TextView txtTime;
    }

    /**
     * Public wrapper around notifyDataSetChanged for callers that changed the entry list or
     * playing flags.
     */
    public void update() {
        notifyDataSetChanged();
    }
}
