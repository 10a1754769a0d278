/*
 * Shows homework attachments one per row and picks the view by type id: "3" shows a video icon
 * with a duration, "4" a tappable audio button with a duration, and "2" an image loaded from the
 * local path. At most one entity is marked playing. Tapping an audio row reports its position to
 * PlayAudioCallBack, marks that entity playing, starts the speaker animation on it, clears the
 * flag on every other entity, and refreshes the list so the other rows stop their animation on
 * rebind. update() gives callers a way to redraw after changing the flags themselves. A type id
 * outside these three leaves the recycled row's views as they were.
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

public class CollectionMediaAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Overwritten with the current row's entity on every getView and read only within that call.
     */
    private HomeWorkAttach_Entity attach;
    private List<HomeWorkAttach_Entity> list;
    /**
     * The animation most recently started or stopped; it is shared across rows and reassigned on
     * each use.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Receives the position of the tapped audio row; set through setPlayAudioCallBack.
     */
    private PlayAudioCallBack playAudioCallBack = null;


    public CollectionMediaAdapter(Context context, List<HomeWorkAttach_Entity> list) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    public void setPlayAudioCallBack(PlayAudioCallBack callBack) {
        this.playAudioCallBack = callBack;
    }

    public int getCount() {
        return list.size() > 0 ? list.size() : 0;
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int id) {
        return id;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_ntc_attach, parent, false);

            holder = new ViewHolder();

            holder.iv_imgAudio = (ImageView) convertView.findViewById(R.id.iv_imgAudio);
            holder.iv_imgVideo = (ImageView) convertView.findViewById(R.id.iv_imgVideo);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        attach = list.get(position);


        // All three values are trimmed, and the type id is compared as a string.
        String typeID = attach.getTypeId().trim();
        String path = attach.getLocalPath().trim();
        String time = attach.getFileTime().trim();

        if (typeID.equals("3")) {

            // Each branch enables and shows only the view for its own type and disables and hides
            // the other two, because the row may have been recycled from a different type.
            holder.iv_imgAudio.setEnabled(false);
            holder.iv_img.setEnabled(false);

            holder.iv_imgAudio.setVisibility(View.GONE);
            holder.iv_img.setVisibility(View.GONE);

            holder.iv_imgVideo.setEnabled(true);
            holder.iv_imgVideo.setVisibility(View.VISIBLE);

            // The empty model gives Glide nothing to fetch, so the row shows the error drawable
            // icon_video as its video icon.
            Glide.with(context).load("").error(R.drawable.icon_video).into(holder.iv_imgVideo);

            holder.txtTime.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(time)) {
                holder.txtTime.setText("");
            } else {
                // The duration gets a trailing double quote, so "15" shows as 15".
                holder.txtTime.setText(time + "\"");
            }

        } else if (typeID.equals("4")) {

            holder.iv_imgVideo.setEnabled(false);
            holder.iv_imgVideo.setVisibility(View.GONE);
            holder.iv_img.setEnabled(false);
            holder.iv_img.setVisibility(View.GONE);

            holder.iv_imgAudio.setEnabled(true);
            holder.iv_imgAudio.setVisibility(View.VISIBLE);

            holder.txtTime.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(time)) {
                holder.txtTime.setText("");
            } else {
                holder.txtTime.setText(time + "\"");
            }

            // The background stays fixed; the animated speaker is set as the image only when the
            // row is tapped.
            holder.iv_imgAudio.setBackgroundResource(R.drawable.audio_bg);

            // The listener is set again on each bind and captures this bind's position and holder,
            // so a recycled view acts on the row it now shows.
            holder.iv_imgAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    playAudioCallBack.onPlay(position);

                    list.get(position).setPlaying(true);

                    holder.iv_imgAudio.setImageResource(R.drawable.speaker_anim);
                    // The cast relies on speaker_anim, set just above, being an animation
                    // drawable.
                    animationDrawable = (AnimationDrawable) holder.iv_imgAudio.getDrawable();
                    animationDrawable.start();

                    // Clearing every other entity keeps at most one entity marked playing.
                    for (int i = 0; i < list.size(); i++) {
                        if (i != position) {
                            list.get(i).setPlaying(false);
                        }
                    }

                    // Rebinding all rows lets every non-playing audio row reach the stop branch
                    // below, while the playing row is left alone.
                    notifyDataSetChanged();
                }
            });


        } else if (typeID.equals("2")) {

            holder.iv_imgVideo.setEnabled(false);
            holder.iv_imgVideo.setVisibility(View.GONE);
            holder.iv_imgAudio.setEnabled(false);
            holder.iv_imgAudio.setVisibility(View.GONE);

            holder.iv_img.setEnabled(true);
            holder.iv_img.setVisibility(View.VISIBLE);

            holder.txtTime.setText("");
            holder.txtTime.setVisibility(View.GONE);

            Glide.with(context)
                    .load(path)
                    .signature(new ObjectKey(Utils.getTimeNow()))
                    .error(R.drawable.empty_photo)
                    .into(holder.iv_img);
        }


        try {
            // A playing audio row is skipped, so its running animation continues. Non-playing
            // audio rows stop whatever animation their image holds, and the try block absorbs the
            // cast failure when that image is not animated.
            if (list.get(position).isPlaying()) {

                if (typeID.equals("4")) {
                }

            } else {

                if (typeID.equals("4")) {

                    animationDrawable = (AnimationDrawable) holder.iv_imgAudio.getDrawable();

                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                }

                // Runs for every non-playing row whatever its type, clearing any view animation on
                // the audio view.
                holder.iv_imgAudio.clearAnimation();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return convertView;
    }

    /**
     * Redraws all rows, so each audio row's animation is started or stopped according to the
     * current playing flags.
     */
    public void update() {
        notifyDataSetChanged();
    }

    /**
     * Holds the three media views and the duration text so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView iv_img;
        ImageView iv_imgVideo;
        ImageView iv_imgAudio;
        TextView txtTime;
    }

    /**
     * Receives the list position of the audio row the user tapped, before the adapter updates the
     * playing flags.
     */
    public interface PlayAudioCallBack {
        void onPlay(int position);
    }
}
