/*
 * Renders a chat conversation in which each row holds a left and a right layout. getView shows the
 * right one when a message's userId equals selfId, ignoring case, and the left one otherwise.
 * Within a side, the trimmed message type selects text, image, video or voice display on one
 * shared content ImageView. Voice playback combines PlayAudioCallBack with each entity's playing
 * flag: a tap marks one message playing, clears the flag on all others, starts the speaker
 * animation and refreshes the list. The next bind then stops the animation on rows whose flag is
 * false, and the animationDrawable field holds whichever animation was touched last.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.msg.MessageEntity;
import com.es.es_edu.ui.R;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
	
	private List<MessageEntity> list;
	private LayoutInflater inflater;
	private String selfId;
	private Context context;
	private AnimationDrawable animationDrawable;
	public interface PlayAudioCallBack{
		public void onPlay(int pos);
	}
	/**
	 * Must be set before any voice bubble is tapped, because both click handlers call it directly
	 * with the tapped position.
	 */
	private PlayAudioCallBack playAudioCallBack=null;
	public ChatAdapter(Context context,List<MessageEntity> entitys,String selfId) {
		inflater = LayoutInflater.from(context);
		list = entitys;
		this.selfId = selfId;
		this.context =context;
	}
	public void setPlayAudioCallBack(PlayAudioCallBack playAudioCallBack) {
		this.playAudioCallBack= playAudioCallBack;
	}

	@Override
	public int getCount() {
		// Both arms give list.size(), so an empty list yields 0.
		return list.size()>0?list.size():0;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_wechat, parent,
					false);
			viewHolder = new ViewHolder();

			viewHolder.layoutR = (LinearLayout)convertView.findViewById(R.id.layoutR);
			viewHolder.iv_userheadR = (ImageView)convertView.findViewById(R.id.iv_userheadR);
			viewHolder.tv_txtContentR = (TextView)convertView.findViewById(R.id.tv_chatcontentR);
			viewHolder.iv_imgContentR = (ImageView)convertView.findViewById(R.id.iv_imgContentR);
			viewHolder.tv_sendtimeR = (TextView)convertView.findViewById(R.id.tv_sendtimeR);
			viewHolder.tv_usernameR = (TextView)convertView.findViewById(R.id.tv_usernameR);
			viewHolder.tv_timeSpanR=(TextView)convertView.findViewById(R.id.tv_timeSpanR);
			
			viewHolder.layoutL = (LinearLayout)convertView.findViewById(R.id.layoutL);
			viewHolder.iv_userheadL = (ImageView)convertView.findViewById(R.id.iv_userheadL);
			viewHolder.tv_txtContentL = (TextView)convertView.findViewById(R.id.tv_chatcontentL);
			viewHolder.iv_imgContentL = (ImageView)convertView.findViewById(R.id.iv_imgContentL);
			viewHolder.tv_sendtimeL = (TextView)convertView.findViewById(R.id.tv_sendtimeL);
			viewHolder.tv_usernameL = (TextView)convertView.findViewById(R.id.tv_usernameL);
			viewHolder.tv_timeSpanL=(TextView)convertView.findViewById(R.id.tv_timeSpanL);
			
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// selfId must be non-null; a null userId on the message counts as a mismatch under
		// equalsIgnoreCase and goes to the left side.
		if(selfId.equalsIgnoreCase(list.get(position).getUserId())){
			// The opposite side is hidden on every bind because a recycled row may last have shown
			// a message from the other sender.
			viewHolder.layoutL.setVisibility(View.GONE);
			viewHolder.layoutR.setVisibility(View.VISIBLE);
			viewHolder.tv_txtContentR.setText(list.get(position).getContent());
			viewHolder.tv_sendtimeR.setText(list.get(position).getCreateTime());
			String userId = list.get(position).getUserId();
			String friendId = list.get(position).getFriendId();
			viewHolder.tv_usernameR.setText(list.get(position).getUserName());
			
			/**
		 * 1代表文本.2代表图片。3代表视频。4代表词语音
		 */
			//TODO 根据消息类型判断消息内容 1文本 2图片 4词语音
			String contentType = list.get(position).getMsgType().trim();
			// Clearing the listener first means only the voice branch leaves a click handler, so a
			// recycled voice row can't start playback once it shows text, an image or a video.
			viewHolder.iv_imgContentR.setOnClickListener(null);
			// A type other than 1, 2, 3 or 4 changes no visibility, so the row keeps the content
			// views left from its last use.
			if(contentType.equals("1")){//文字类型的消息
				//隐藏图片和视频图片，以及时长
				viewHolder.iv_imgContentR.setEnabled(false);
				viewHolder.iv_imgContentR.setVisibility(View.GONE);
				viewHolder.tv_txtContentR.setVisibility(View.VISIBLE);
				viewHolder.tv_timeSpanR.setVisibility(View.GONE);
			}else if(contentType.equals("2")){//根据消息内容显示相应的图片/
				viewHolder.iv_imgContentR.setVisibility(View.VISIBLE);
				viewHolder.iv_imgContentR.setEnabled(true);
				viewHolder.tv_txtContentR.setVisibility(View.GONE);
				viewHolder.tv_timeSpanR.setVisibility(View.GONE);
				// A recycled voice or video row leaves its size, alpha and tag background; the
				// layout's 120dp square and plain look are put back.
				ViewGroup.LayoutParams ps = viewHolder.iv_imgContentR.getLayoutParams();
				// Example: at density 2.0 both sides become 240 px; at 3.0 they become 360 px.
				ps.height = ps.width = (int) (120 * context.getResources().getDisplayMetrics().density);
				viewHolder.iv_imgContentR.setLayoutParams(ps);
				viewHolder.iv_imgContentR.setAlpha((float) 1);
				viewHolder.iv_imgContentR.setBackgroundResource(0);
				
				 String url = list.get(position).getContent().trim();
				//TODO 设置图片
				Log.i("AAAA", "url:"+url);
				// For type 2 the message content is the image URL; face is shown if loading fails.
				Glide.with(context).load(url).error(R.drawable.face).into(viewHolder.iv_imgContentR);
			}else if(contentType.equals("4")){//语音消息
				viewHolder.iv_imgContentR.setVisibility(View.VISIBLE);
				viewHolder.iv_imgContentR.setEnabled(true);
				viewHolder.tv_txtContentR.setVisibility(View.GONE);
				ViewGroup.LayoutParams ps = viewHolder.iv_imgContentR.getLayoutParams();
				// These sizes are raw pixels, not dp, so the voice bubble is 240 by 120 px on
				// every screen density.
				ps.height = 120;
				ps.width = 240;
				viewHolder.iv_imgContentR.setLayoutParams(ps);
				viewHolder.iv_imgContentR.setAlpha((float) 1);
				viewHolder.iv_imgContentR.setBackgroundResource(0);
				// Clearing Glide here stops a late image request from a recycled image row from
				// overwriting the speaker drawable.
				Glide.with(context).clear(viewHolder.iv_imgContentR);
				// The drawable is replaced only when it isn't already an AnimationDrawable, so a
				// row redrawn while playing keeps its running animation.
				if(!(viewHolder.iv_imgContentR.getDrawable() instanceof AnimationDrawable)){
					viewHolder.iv_imgContentR.setImageResource(R.drawable.speaker_anim);
				}
				
				viewHolder.tv_timeSpanR.setVisibility(View.VISIBLE);
				// Example: a duration of 5 shows as 5 followed by a double-quote sign.
				viewHolder.tv_timeSpanR.setText(list.get(position).getDuration()+"\"");
				// The anonymous listener needs a final reference; it points at the holder of the
				// row being bound now.
				final ViewHolder holder = viewHolder;
				viewHolder.iv_imgContentR.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Order on tap: flag this message, let the callback start playback, put in
						// a fresh speaker_anim and start it, then clear every other flag so those
						// rows stop on their next bind.
						list.get(position).setPlaying(true);
						playAudioCallBack.onPlay(position);
						holder.iv_imgContentR.setImageResource(R.drawable.speaker_anim);
						 // The cast relies on speaker_anim inflating to an AnimationDrawable.
						 animationDrawable = (AnimationDrawable) holder.iv_imgContentR.getDrawable();  
						 animationDrawable.start(); 
						 for(int i=0;i<list.size();i++){
							 if(i!=position){
								 list.get(i).setPlaying(false);
							 }
						 }
						
						 // Every visible row is rebound; this row keeps animating because its flag
						 // is true, while the others reach the stop block below.
						 notifyDataSetChanged();
					}
				});
				
			}else if(contentType.equals("3")){
				//TODO 根据消息内容显示相应的视频/
				viewHolder.iv_imgContentR.setVisibility(View.VISIBLE);
				viewHolder.iv_imgContentR.setEnabled(true);
				viewHolder.tv_txtContentR.setVisibility(View.GONE);
				// Type 3 sets a 0.9 alpha and the video tag background behind the content image,
				// and shows the duration as the voice branch does.
				viewHolder.iv_imgContentR.setAlpha((float) 0.9);
				viewHolder.iv_imgContentR.setBackgroundResource(R.drawable.icon_o_video_tag);
				viewHolder.tv_timeSpanR.setVisibility(View.VISIBLE);
				viewHolder.tv_timeSpanR.setText(list.get(position).getDuration()+"\"");
			}
			
			// getUserHeadImg must be non-null because of trim; face is the fallback when the head
			// image fails to load.
			String head_url =  list.get(position).getUserHeadImg().trim();
			Glide.with(context).load(head_url).error(R.drawable.face).into(viewHolder.iv_userheadR);
			// Only messages not flagged as playing are stopped, so the tapped voice message keeps
			// animating across refreshes.
			if(!list.get(position).isPlaying()){
				 // 图片消息的 drawable 不是动画，只停止语音动画
				 Drawable drawable = viewHolder.iv_imgContentR.getDrawable();
				 // The field is overwritten on every such bind, so afterwards it may be null or
				 // refer to another row's drawable.
				 animationDrawable = drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
				 if(animationDrawable!=null){
					 animationDrawable.stop();
				 }
				 
           		// clearAnimation removes any view Animation, which is separate from the frame
           		// animation stopped above.
           		viewHolder.iv_imgContentR.clearAnimation();
			}
				
            
		}else{
			// This branch mirrors the right side on the L views for messages from other users, so
			// a change to one side needs the same change on the other.
			viewHolder.layoutR.setVisibility(View.GONE);
			viewHolder.layoutL.setVisibility(View.VISIBLE);
			viewHolder.tv_txtContentL.setText(list.get(position).getContent());
			viewHolder.tv_sendtimeL.setText(list.get(position).getCreateTime());
			String userId = list.get(position).getUserId();
			String friendId = list.get(position).getFriendId();
			viewHolder.tv_usernameL.setText(list.get(position).getUserName());
			//TODO 根据消息类型判断消息内容 1文本 2图片 4词语音
			String contentType = list.get(position).getMsgType().trim();
			// As on the right, only a voice message leaves a click handler on the left content
			// view.
			viewHolder.iv_imgContentL.setOnClickListener(null);
			if(contentType.equals("1")){//文字类型的消息
				//隐藏图片和视频图片，以及时长
				viewHolder.iv_imgContentL.setEnabled(false);
				viewHolder.iv_imgContentL.setVisibility(View.GONE);
				viewHolder.tv_txtContentL.setVisibility(View.VISIBLE);
				viewHolder.tv_timeSpanL.setVisibility(View.GONE);
			}else if(contentType.equals("2")){
				//TODO 根据消息内容显示相应的图片/
				viewHolder.iv_imgContentL.setVisibility(View.VISIBLE);
				viewHolder.iv_imgContentL.setEnabled(true);
				viewHolder.tv_txtContentL.setVisibility(View.GONE);
				viewHolder.tv_timeSpanL.setVisibility(View.GONE);
				ViewGroup.LayoutParams ps = viewHolder.iv_imgContentL.getLayoutParams();
				// Same 120 dp square as the right side, computed as 120 times density in pixels.
				ps.height = ps.width = (int) (120 * context.getResources().getDisplayMetrics().density);
				viewHolder.iv_imgContentL.setLayoutParams(ps);
				viewHolder.iv_imgContentL.setAlpha((float) 1);
				viewHolder.iv_imgContentL.setBackgroundResource(0);
				 String url = list.get(position).getContent().trim();
				//TODO 设置图片
				Log.i("AAAA", "url:"+url);
				Glide.with(context).load(url).error(R.drawable.face).into(viewHolder.iv_imgContentL);
			}else if(contentType.equals("4")){
				//TODO 根据消息内容显示相应的语音条/
				viewHolder.iv_imgContentL.setVisibility(View.VISIBLE);
				viewHolder.iv_imgContentL.setEnabled(true);
				viewHolder.tv_txtContentL.setVisibility(View.GONE);
				ViewGroup.LayoutParams ps = viewHolder.iv_imgContentL.getLayoutParams();
				// Raw 240 by 120 px, matching the right-hand voice bubble.
				ps.height = 120;
				ps.width = 240;
				viewHolder.iv_imgContentL.setLayoutParams(ps);
				viewHolder.iv_imgContentL.setAlpha((float) 1);
				viewHolder.iv_imgContentL.setBackgroundResource(0);
				// Cancels any image load still pending from this view's previous use before the
				// speaker drawable is set.
				Glide.with(context).clear(viewHolder.iv_imgContentL);
				if(!(viewHolder.iv_imgContentL.getDrawable() instanceof AnimationDrawable)){
					viewHolder.iv_imgContentL.setImageResource(R.drawable.speaker_anim);
				}
				
				viewHolder.tv_timeSpanL.setVisibility(View.VISIBLE);
				viewHolder.tv_timeSpanL.setText(list.get(position).getDuration()+"\"");
				final ViewHolder holder = viewHolder;
				viewHolder.iv_imgContentL.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						list.get(position).setPlaying(true);
						// Same sequence as the right side: mark playing, call back, restart the
						// animation, clear the other flags, refresh.
						playAudioCallBack.onPlay(position);
						holder.iv_imgContentL.setImageResource(R.drawable.speaker_anim);
						 animationDrawable = (AnimationDrawable) holder.iv_imgContentL.getDrawable();  
						 animationDrawable.start(); 
						 
						 for(int i=0;i<list.size();i++){
							 if(i!=position){
								 list.get(i).setPlaying(false);
							 }
						 }
						
						 notifyDataSetChanged();
					}
				});
				
			}else if(contentType.equals("3")){
				//TODO 根据消息内容显示相应的视频/
				viewHolder.iv_imgContentL.setVisibility(View.VISIBLE);
				viewHolder.iv_imgContentL.setEnabled(true);
				viewHolder.tv_txtContentL.setVisibility(View.GONE);
				viewHolder.iv_imgContentL.setAlpha((float) 0.9);
				viewHolder.iv_imgContentL.setBackgroundResource(R.drawable.icon_o_video_tag);
				viewHolder.tv_timeSpanL.setVisibility(View.VISIBLE);
				viewHolder.tv_timeSpanL.setText(list.get(position).getDuration()+"\"");
			}
			
			String head_url =  list.get(position).getUserHeadImg().trim();
			Glide.with(context).load(head_url).error(R.drawable.face).into(viewHolder.iv_userheadL);
			// Stops the left voice animation for messages no longer flagged as playing.
			if(!list.get(position).isPlaying()){
				 // 图片消息的 drawable 不是动画，只停止语音动画
				 Drawable drawable = viewHolder.iv_imgContentL.getDrawable();
				 animationDrawable = drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
				 if(animationDrawable!=null){
					 animationDrawable.stop();
				 }
           		viewHolder.iv_imgContentL.clearAnimation();
			}
		}
		
		return convertView;
	}

	/**
	 * Holds both sides' views for one row; each bind makes exactly one side visible.
	 */
	class ViewHolder {
		LinearLayout layoutL;
		TextView tv_txtContentL;//文本聊天内容
		ImageView iv_imgContentL;//图片内容
		TextView tv_sendtimeL;//发送时间
		TextView tv_usernameL;//用户名
		TextView tv_timeSpanL;//音频时间间隔
		ImageView iv_userheadL;//用户头像
		
		LinearLayout layoutR;
		TextView tv_txtContentR;//文本聊天内容
		ImageView iv_imgContentR;//图片内容
		TextView tv_sendtimeR;//发送时间
		TextView tv_usernameR;//用户名
		TextView tv_timeSpanR;//音频时间间隔
		ImageView iv_userheadR;//用户头像
	}
}
