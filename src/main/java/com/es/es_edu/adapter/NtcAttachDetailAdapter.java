/*
 * Builds attachment rows with the same type handling as NtcAttachAdapter: video "3", audio "4" and
 * image "2". The difference is that audio playback starts on a tap of the audio icon rather than
 * during binding. A tap fires PlayAudioCallBack.onPlay, flags the entry, starts the speaker
 * animation, clears every other entry's flag and refreshes the list. Binding only stops the
 * animation on audio rows that are not flagged. No position is remembered, so each tap fires the
 * callback again.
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

public class NtcAttachDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<HomeWorkAttach_Entity> dataList;
	private HomeWorkAttach_Entity tempAttach;
	private AnimationDrawable animationDrawable;

	public interface PlayAudioCallBack {
		public void onPlay(int position);
	}

	private PlayAudioCallBack playAudioCallBack = null;

	/**
	 * This must be set before any audio icon is tapped, because the click handler calls it without
	 * a null check.
	 */
	public void setPlayAudioCallBack(PlayAudioCallBack playAudioCallBack) {
		this.playAudioCallBack = playAudioCallBack;
	}

	public NtcAttachDetailAdapter(Context context, List<HomeWorkAttach_Entity> entity) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.dataList = entity;
	}

	@Override
	public int getCount() {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating against the parent with false gives layout params without attaching the
			// row.
			convertView = inflater.inflate(R.layout.list_item_ntc_attach,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_imgAudio = (ImageView) convertView
					.findViewById(R.id.iv_imgAudio);
			viewHolder.iv_imgVideo = (ImageView) convertView
					.findViewById(R.id.iv_imgVideo);
			viewHolder.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_img);
			viewHolder.txtTime = (TextView) convertView
					.findViewById(R.id.txtTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		tempAttach = dataList.get(position);
		String typeID = tempAttach.getTypeId().trim();
		String path = tempAttach.getLocalPath().trim();
		String time = tempAttach.getFileTime().trim();
		// 3.视频 4.语音 2.图片
		if (typeID.equals("3")) {
			// 视频
			viewHolder.iv_imgAudio.setEnabled(false);
			viewHolder.iv_img.setEnabled(false);
			viewHolder.iv_imgAudio.setVisibility(View.GONE);
			viewHolder.iv_img.setVisibility(View.GONE);
			viewHolder.iv_imgVideo.setEnabled(true);
			viewHolder.iv_imgVideo.setVisibility(View.VISIBLE);

			// Loading an empty model fails, so the video icon shows through Glide's error
			// drawable.
			Glide.with(context).load("").error(R.drawable.icon_video).into(viewHolder.iv_imgVideo);
			viewHolder.txtTime.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(time)) {
				viewHolder.txtTime.setText("");
			} else {
				// The duration is shown with a trailing double quote, for example 15".
				viewHolder.txtTime.setText(time + "\"");
			}

		} else if (typeID.equals("4")) {
			// 音频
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

			viewHolder.iv_imgAudio.setBackgroundResource(R.drawable.audio_bg);

			// A final copy, so the click listener can reach this row's views.
			final ViewHolder holder = viewHolder;
			// Replaced on every bind, so a recycled row plays its current position.
			viewHolder.iv_imgAudio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NtcAttachDetailAdapter.this.playAudioCallBack
							.onPlay(position);					
					// The flag is set after onPlay fires. The loop below then leaves this entry as
					// the only one playing.
					dataList.get(position).setPlaying(true);
					holder.iv_imgAudio
							.setImageResource(R.drawable.speaker_anim);
					animationDrawable = ((AnimationDrawable) holder.iv_imgAudio
							.getDrawable());
					animationDrawable.start();
					
					for (int i=0;i<dataList.size();i++){
						if (i != position){
							dataList.get(i).setPlaying(false);
						}						
					}

					// The refresh rebinds every row, so rows that were cleared stop their
					// animation in the check below.
					notifyDataSetChanged();
				}
			});
		} else if (typeID.equals("2")) {
			// 图片
			viewHolder.iv_imgVideo.setEnabled(false);
			viewHolder.iv_imgVideo.setVisibility(View.GONE);
			viewHolder.iv_imgAudio.setEnabled(false);
			viewHolder.iv_imgAudio.setVisibility(View.GONE);
			viewHolder.iv_img.setEnabled(true);
			viewHolder.iv_img.setVisibility(View.VISIBLE);

			// txtTime is hidden only for images. The video and audio branches make it visible
			// again.
			viewHolder.txtTime.setText("");
			viewHolder.txtTime.setVisibility(View.GONE);

			// The signature comes from Utils.getTimeNow(), so the Glide cache key changes whenever
			// that value does.
			Glide.with(context).load(path).signature(new ObjectKey(Utils.getTimeNow()))
					.error(R.drawable.empty_photo).into(viewHolder.iv_img);
		}

		// 未播放时停止语音动画
		try {
			// Only the stop side runs at bind time, and a flagged row is left untouched. A
			// drawable that is not an AnimationDrawable throws ClassCastException, which the catch
			// absorbs.
			if (!dataList.get(position).isPlaying()) {
				if (typeID.equals("4")) {
					animationDrawable = ((AnimationDrawable) viewHolder.iv_imgAudio
							.getDrawable());
					if (animationDrawable != null) {
						animationDrawable.stop();
					}
				}

				viewHolder.iv_imgAudio.clearAnimation();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Rebinds every row, so changes to the flags or the list made elsewhere take effect.
	 */
	public void update() {
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv_img;
		ImageView iv_imgVideo;
		ImageView iv_imgAudio;
		TextView txtTime;

	}

}
