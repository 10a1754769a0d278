/*
 * Builds the rows of an attachment list by type code: "3" shows a video icon with a duration, "4"
 * an audio icon with a duration and a speaker animation, and "2" a local image loaded with Glide.
 * Playback state lives in each entity's playing flag. Binding a playing audio row fires the
 * PlayAudioCallBack once, starts the animation, clears the flag on every other entry and refreshes
 * the list. startedPosition records which position has already fired, so the refresh does not fire
 * it again.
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

public class NtcAttachAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<HomeWorkAttach_Entity> dataList;
	private HomeWorkAttach_Entity tempAttach;
	private AnimationDrawable animationDrawable;
	/**
	 * -1 means no position has fired onPlay. It holds the position that last fired, and is reset
	 * when that entry stops playing.
	 */
	private int startedPosition = -1;

	public interface PlayAudioCallBack {
		public void onPlay(int position);
	}

	/**
	 * This must be set before any audio entry is bound as playing. Otherwise the onPlay call
	 * throws, the try block below catches it, and no animation starts.
	 */
	private PlayAudioCallBack playAudioCallBack = null;

	public void setPlayAudioCallBack(PlayAudioCallBack playAudioCallBack) {
		this.playAudioCallBack = playAudioCallBack;
	}

	public NtcAttachAdapter(Context context, List<HomeWorkAttach_Entity> entity) {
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
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it.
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
		// Type id, path and file time are trimmed, so none of them may be null.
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
			viewHolder.txtTime.setVisibility(View.VISIBLE);

			// An empty model fails to load, so Glide shows the video icon as its error image. This
			// also replaces any request left on the view.
			Glide.with(context).load("").error(R.drawable.icon_video).into(viewHolder.iv_imgVideo);

			if (TextUtils.isEmpty(time)) {
				viewHolder.txtTime.setText("");
			} else {
				// The duration gets a trailing double quote: "15" becomes 15".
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

		} else if (typeID.equals("2")) {
			// 图片
			viewHolder.iv_imgVideo.setEnabled(false);
			viewHolder.iv_imgVideo.setVisibility(View.GONE);
			viewHolder.iv_imgAudio.setEnabled(false);
			viewHolder.iv_imgAudio.setVisibility(View.GONE);
			viewHolder.iv_img.setEnabled(true);
			viewHolder.iv_img.setVisibility(View.VISIBLE);

			viewHolder.txtTime.setText("");
			// txtTime is hidden only here. The video and audio branches show it again.
			viewHolder.txtTime.setVisibility(View.GONE);

			// The cache signature is built from Utils.getTimeNow(), so the key changes whenever
			// that value changes rather than reusing an earlier result.
			Glide.with(context).load(path).signature(new ObjectKey(Utils.getTimeNow()))
					.error(R.drawable.empty_photo).into(viewHolder.iv_img);
		}

		// 根据播放状态启动或停止语音动画
		try {
			if (!dataList.get(position).isPlaying()) {
				// Resetting here lets a later play of the same position fire the callback again.
				if (startedPosition == position) {
					startedPosition = -1;
				}
				if (typeID.equals("4")) {
					// A drawable that is not an AnimationDrawable throws ClassCastException, which
					// the catch below absorbs.
					animationDrawable = ((AnimationDrawable) viewHolder.iv_imgAudio
							.getDrawable());
					if (animationDrawable != null) {
						animationDrawable.stop();
					}
				}

				viewHolder.iv_imgAudio.clearAnimation();
			} else {
				if (typeID.equals("4")) {
					// For example, if position 2 is flagged and startedPosition is -1, onPlay(2)
					// fires and startedPosition becomes 2.
					boolean started = startedPosition != position;
					if (started) {
						this.playAudioCallBack.onPlay(position);
						startedPosition = position;
					}
					dataList.get(position).setPlaying(true);
					viewHolder.iv_imgAudio.setImageResource(R.drawable.speaker_anim);
					animationDrawable = ((AnimationDrawable) viewHolder.iv_imgAudio
							.getDrawable());
					animationDrawable.start();
					
					// Clearing every other entry keeps at most one attachment flagged as playing.
					for (int i=0;i<dataList.size();i++){
						if (i != position){
							dataList.get(i).setPlaying(false);
						}						
					}

					// Only the first start refreshes the list. On the rebind that follows, started
					// is false, so the refresh does not loop.
					if (started) {
						notifyDataSetChanged(); 
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Rebinds all rows, so changes to playing flags or list contents made elsewhere show up.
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
