/*
 * Shows chat messages using a right-hand layout for sent messages and a left-hand layout for
 * received ones, picked from each entity's getFrom value. getView inflates or reuses a row, then
 * setItemValue reveals exactly one content view for message type codes "1" to "4" and loads the
 * avatar with Glide. Tapping a voice icon reports the position through playAudioCallBack, marks
 * that entity as the only one playing, starts its speaker animation and refreshes the list. Rows
 * rebound while not playing stop their animation, so the playing flags on the entities are the
 * single source of which icon animates.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.msg.MessageEntity;
import com.es.es_edu.ui.R;

import java.util.List;

public class MsgAdapter extends BaseAdapter {

	/**
	 * getItemViewType returns getFrom unchanged, so these two values double as view type ids and
	 * must stay within 0 to getViewTypeCount() - 1.
	 */
	private final int MSG_TYPE_SEND = 0;
	private final int MSG_TYPE_RECEIVE = 1;
	private List<MessageEntity> list;
	private LayoutInflater inflaterSend, inflaterReceive;
	private String selfId;
	private Context context;
	/**
	 * Null until setPlayAudioCallBack is called. The click handler calls it without a check, so it
	 * must be set before any voice row can be tapped.
	 */
	private PlayAudioCallBack playAudioCallBack = null;
	/**
	 * One field for all rows: it holds whichever drawable was most recently started or stopped and
	 * is overwritten on each audio bind or tap.
	 */
	private AnimationDrawable animationDrawable;

	public void setPlayAudioCallBack(PlayAudioCallBack playAudioCallBack) {
		this.playAudioCallBack = playAudioCallBack;
	}

	public interface PlayAudioCallBack {
		void onPlay(int position);
	}

	public MsgAdapter(Context context, List<MessageEntity> list, String selfId) {
		this.inflaterSend = LayoutInflater.from(context);
		this.inflaterReceive = LayoutInflater.from(context);
		this.list = list;
		this.selfId = selfId;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size() > 0 ? list.size() : 0;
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
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		// Because the type comes from the sender side, ListView hands getView only a convertView
		// inflated from the same layout, which keeps the tag casts below matching.
		return list.get(position).getFrom();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SendViewHolder sendHolder = null;
		ReceiveViewHolder receiveHolder = null;

		int type = list.get(position).getFrom();

		if (convertView == null) {
			switch (type) {
			case MSG_TYPE_SEND:
				convertView = inflaterSend.inflate(
						R.layout.list_message_item_right, parent, false);
				sendHolder = new SendViewHolder();
				sendHolder.iv_userhead = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				sendHolder.tv_txtContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				sendHolder.iv_imgContent = (ImageView) convertView
						.findViewById(R.id.iv_imgContent);
				sendHolder.iv_imgVideo = (ImageView) convertView
						.findViewById(R.id.iv_imgVideo);
				sendHolder.iv_imgAudio = (ImageView) convertView
						.findViewById(R.id.iv_imgAudio);
				sendHolder.tv_sendtime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				sendHolder.tv_username = (TextView) convertView
						.findViewById(R.id.tv_username);
				sendHolder.tv_timeSpan = (TextView) convertView
						.findViewById(R.id.tv_timeSpan);
				convertView.setTag(sendHolder);
				break;
			case MSG_TYPE_RECEIVE:

				convertView = inflaterReceive.inflate(
						R.layout.list_message_item_left, parent, false);
				receiveHolder = new ReceiveViewHolder();
				receiveHolder.iv_userhead = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				receiveHolder.tv_txtContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				receiveHolder.iv_imgContent = (ImageView) convertView
						.findViewById(R.id.iv_imgContent);
				receiveHolder.iv_imgVideo = (ImageView) convertView
						.findViewById(R.id.iv_imgVideo);
				receiveHolder.iv_imgAudio = (ImageView) convertView
						.findViewById(R.id.iv_imgAudio);
				receiveHolder.tv_sendtime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				receiveHolder.tv_username = (TextView) convertView
						.findViewById(R.id.tv_username);
				receiveHolder.tv_timeSpan = (TextView) convertView
						.findViewById(R.id.tv_timeSpan);
				convertView.setTag(receiveHolder);
				break;

			}
		} else {
			// The cast relies on the view type guarantee above: a reused view of this type always
			// carries the holder class set when it was inflated.
			switch (type) {
			case MSG_TYPE_SEND:
				sendHolder = (SendViewHolder) convertView.getTag();
				break;
			case MSG_TYPE_RECEIVE:
				receiveHolder = (ReceiveViewHolder) convertView.getTag();
				break;

			}
		}
		if (type == MSG_TYPE_SEND)
			setItemValue(sendHolder, position);
		else
			setItemValue(receiveHolder, position);

		return convertView;
	}

	/**
	 * Both subclasses keep the same fields; they exist only so each layout's tag has its own
	 * holder class.
	 */
	class ViewHolder {
		TextView tv_txtContent;
		TextView tv_username;
		TextView tv_sendtime;
		TextView tv_timeSpan;
		ImageView iv_userhead;
		ImageView iv_imgContent;
		ImageView iv_imgVideo;
		ImageView iv_imgAudio;
	}

	class SendViewHolder extends ViewHolder {

	}

	class ReceiveViewHolder extends ViewHolder {

	}

	/**
	 * Each branch sets the visibility of every content view because a recycled row may last have
	 * shown a different message type.
	 */
	private void setItemValue(final ViewHolder viewHolder, final int position) {

		viewHolder.tv_txtContent.setText(list.get(position).getContent());
		viewHolder.tv_sendtime.setText(list.get(position).getCreateTime());
		viewHolder.tv_username.setText(list.get(position).getUserName());
		String contentType = list.get(position).getMsgType().trim();
		// Code "1" is a text message, and only the text view is shown.
		if (contentType.equals("1")) {
			viewHolder.iv_imgAudio.setVisibility(View.GONE);
			viewHolder.iv_imgAudio.setEnabled(false);
			viewHolder.iv_imgVideo.setVisibility(View.GONE);
			viewHolder.iv_imgVideo.setEnabled(false);
			viewHolder.iv_imgContent.setEnabled(false);
			viewHolder.iv_imgContent.setVisibility(View.GONE);
			viewHolder.tv_txtContent.setVisibility(View.VISIBLE);
			viewHolder.tv_timeSpan.setVisibility(View.GONE);
		} else if (contentType.equals("2")) {
			viewHolder.iv_imgAudio.setVisibility(View.GONE);
			viewHolder.iv_imgAudio.setEnabled(false);
			viewHolder.iv_imgVideo.setVisibility(View.GONE);
			viewHolder.iv_imgVideo.setEnabled(false);
			viewHolder.iv_imgContent.setVisibility(View.VISIBLE);
			viewHolder.iv_imgContent.setEnabled(true);
			viewHolder.tv_txtContent.setVisibility(View.GONE);
			viewHolder.tv_timeSpan.setVisibility(View.GONE);
			String url = list.get(position).getContent().trim();
			Log.i("AAAA", "url:" + url);
			Glide.with(context).load(url).error(R.drawable.face).centerCrop()
					.into(viewHolder.iv_imgContent);

		} else if (contentType.equals("4")) {

			// Code "4" is a voice message. The icon is sized 200 by 100 in layout units, and the
			// duration is shown with a trailing double quote, so a duration of 5 reads 5".
			viewHolder.iv_imgAudio.setVisibility(View.VISIBLE);
			viewHolder.iv_imgAudio.setEnabled(true);
			viewHolder.iv_imgVideo.setVisibility(View.GONE);
			viewHolder.iv_imgVideo.setEnabled(false);
			viewHolder.iv_imgContent.setVisibility(View.GONE);
			viewHolder.iv_imgContent.setEnabled(false);
			viewHolder.tv_txtContent.setVisibility(View.GONE);
			ViewGroup.LayoutParams ps = viewHolder.iv_imgAudio
					.getLayoutParams();
			ps.height = 100;
			ps.width = 200;
			viewHolder.iv_imgAudio.setLayoutParams(ps);

			viewHolder.tv_timeSpan.setVisibility(View.VISIBLE);
			viewHolder.tv_timeSpan.setText(list.get(position).getDuration()
					+ "\"");
			// The callback runs first, then this entity is flagged as playing and all others are
			// cleared. notifyDataSetChanged rebinds the visible rows, and the end of setItemValue
			// stops the animation on any rebound voice row that is no longer flagged.
			viewHolder.iv_imgAudio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playAudioCallBack.onPlay(position);
					list.get(position).setPlaying(true);
					viewHolder.iv_imgAudio
							.setImageResource(R.drawable.speaker_anim);
					animationDrawable = (AnimationDrawable) viewHolder.iv_imgAudio
							.getDrawable();
					animationDrawable.start();
					for (int i = 0; i < list.size(); i++) {
						if (i != position)
							list.get(i).setPlaying(false);
					}
					notifyDataSetChanged();

				}
			});

		} else if (contentType.equals("3")) {
			// Code "3" is a video message. It shows a fixed 240 by 240 video tag icon at 0.9 alpha
			// and its duration; the content is not loaded as an image.
			viewHolder.iv_imgAudio.setVisibility(View.GONE);
			viewHolder.iv_imgAudio.setEnabled(false);
			viewHolder.iv_imgContent.setVisibility(View.GONE);
			viewHolder.iv_imgContent.setEnabled(false);
			viewHolder.iv_imgVideo.setVisibility(View.VISIBLE);
			viewHolder.iv_imgVideo.setEnabled(true);
			ViewGroup.LayoutParams ps = viewHolder.iv_imgVideo
					.getLayoutParams();
			ps.height = 240;
			ps.width = 240;
			viewHolder.iv_imgVideo.setLayoutParams(ps);
			viewHolder.tv_txtContent.setVisibility(View.GONE);
			viewHolder.iv_imgVideo.setAlpha(0.9f);
			viewHolder.iv_imgVideo.setImageResource(R.drawable.icon_o_video_tag);

			viewHolder.tv_timeSpan.setVisibility(View.VISIBLE);
			viewHolder.tv_timeSpan.setText(list.get(position).getDuration()
					+ "\"");
		}
		// A blank or failing avatar URL falls back to the face drawable through Glide's error
		// image.
		String head_url = list.get(position).getUserHeadImg().trim();

		Glide.with(context).load(head_url).centerCrop()
				.error(R.drawable.face).into(viewHolder.iv_userhead);
		// Only rows not flagged as playing are stopped, so the tapped row keeps animating across
		// the refresh. The cast throws when the voice icon still holds a non-animated drawable,
		// and the catch absorbs that case.
		if (!list.get(position).isPlaying()) {
			try {
				if (contentType.equals("4")) {
					animationDrawable = (AnimationDrawable) viewHolder.iv_imgAudio
							.getDrawable();
					if (animationDrawable != null)
						animationDrawable.stop();
				}
				viewHolder.iv_imgAudio.clearAnimation();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
