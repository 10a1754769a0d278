/*
 * Binds a list of homework attachment entries to list rows. Each row shows an image, an audio
 * button with a duration label, or a video icon, chosen by the entry's type code. Rows are
 * recycled through a ViewHolder kept in the row's tag, so each branch sets the visibility and
 * enabled state of all three image views to clear what a recycled row left behind. Tapping an
 * audio row calls the registered PlayAudioCallBack, marks that entry as the only playing one,
 * starts a speaker animation and redraws the list. On redraw, rows whose entry is not playing stop
 * their animation.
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
import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

public class ShowHWAttachAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<HomeWorkAttach_Entity> dataList = null;
    private Context context = null;
    /**
     * Shared by all rows, not kept per row. It is overwritten by each audio click and by each
     * redraw of a non-playing audio row, so it only refers to the drawable touched last.
     */
    private AnimationDrawable animationDrawable;
    private PlayAudioCallBack playAudioCallBack = null;
    public ShowHWAttachAdapter(Context ct, List<HomeWorkAttach_Entity> data) {
        inflater = LayoutInflater.from(ct);
        dataList = data;
        context = ct;
    }

    public void setPlayAudioCallBack(PlayAudioCallBack playAudioCallBack) {
        this.playAudioCallBack = playAudioCallBack;
    }

    @Override
    public int getCount() {
        // size() is never negative, so this always returns dataList.size(). A null list throws
        // here.
        return dataList.size() > 0 ? dataList.size() : 0;
    }
    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_hw_attach_d, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.iv_imgAudio = (ImageView) convertView.findViewById(R.id.iv_imgAudio);
            viewHolder.iv_imgVideo = (ImageView) convertView.findViewById(R.id.iv_imgVideo);
            viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder holder = viewHolder;
        // trim() is called on the content, type and time values, so a null in any of them throws a
        // NullPointerException while binding.
        final String temp_url = dataList.get(position).getContent().trim();
        final String tempType = dataList.get(position).getTypeId().trim();
        final String time = dataList.get(position).getFileTime().trim();
        // A type code other than "2", "4" or "3" matches no branch. That row then keeps whatever
        // visibility, text and images the recycled view last had.
        if (tempType.equals("2")) {
            viewHolder.iv_imgAudio.setEnabled(false);
            viewHolder.iv_imgAudio.setVisibility(View.GONE);
            viewHolder.iv_imgVideo.setEnabled(false);
            viewHolder.iv_imgVideo.setVisibility(View.GONE);
            viewHolder.iv_img.setEnabled(true);
            viewHolder.iv_img.setVisibility(View.VISIBLE);
            viewHolder.txtTime.setText("");
            viewHolder.txtTime.setVisibility(View.GONE);
            Glide.with(context).load(temp_url).error(R.drawable.empty_photo).into(viewHolder.iv_img);
        } else if (tempType.equals("4")) {
            viewHolder.iv_img.setEnabled(false);
            viewHolder.iv_img.setVisibility(View.GONE);
            viewHolder.iv_imgVideo.setEnabled(false);
            viewHolder.iv_imgVideo.setVisibility(View.GONE);
            viewHolder.iv_imgAudio.setEnabled(true);
            viewHolder.iv_imgAudio.setVisibility(View.VISIBLE);
            viewHolder.txtTime.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(time)){
                viewHolder.txtTime.setText("");
            }else {
                // The duration gets a trailing double quote, e.g. time "15" is shown as 15".
                viewHolder.txtTime.setText(time+"\"");
            }
            viewHolder.iv_imgAudio.setBackgroundResource(R.drawable.audio_bg);
            // A new listener is set on every bind. It captures the final position and holder, so a
            // click acts on the entry bound most recently.
            viewHolder.iv_imgAudio.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This throws if setPlayAudioCallBack was not called first.
                    playAudioCallBack.onPlay(position);
                    dataList.get(position).setPlaying(true);
                    holder.iv_imgAudio.setImageResource(R.drawable.speaker_anim);
                    animationDrawable = (AnimationDrawable) holder.iv_imgAudio .getDrawable();
                    animationDrawable.start();
                    // Clears the flag on every other entry, so at most one entry is marked as
                    // playing after a click.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (i != position) {
                            dataList.get(i).setPlaying(false);
                        }
                    }
                    // The redraw sends the other audio rows through the non-playing block below,
                    // which stops their animation.
                    notifyDataSetChanged();
                }
            });
        } else if (tempType.equals("3")) {
            viewHolder.iv_img.setEnabled(false);
            viewHolder.iv_img.setVisibility(View.GONE);
            viewHolder.iv_imgAudio.setEnabled(false);
            viewHolder.iv_imgAudio.setVisibility(View.GONE);
            viewHolder.iv_imgVideo.setEnabled(true);
            viewHolder.iv_imgVideo.setVisibility(View.VISIBLE);
            viewHolder.txtTime.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(time)){
                viewHolder.txtTime.setText("");
            }else {
                viewHolder.txtTime.setText(time+"\"");
            }
            Glide.with(context).load(R.drawable.icon_video).error(R.drawable.icon_video).into(viewHolder.iv_imgVideo);
        }
        // Runs for every type, but only stops an animation for audio rows. If the current drawable
        // is not an AnimationDrawable, the ClassCastException is caught and printed.
        if (!dataList.get(position).isPlaying()) {
            try {
                if (tempType.equals("4")) {
                    animationDrawable = (AnimationDrawable) viewHolder.iv_imgAudio.getDrawable();
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                }
                viewHolder.iv_imgAudio.clearAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView iv_img, iv_imgAudio,iv_imgVideo;
        TextView txtTime;
    }

    public interface PlayAudioCallBack{
        void onPlay(int position);
    }
}
