/*
 * Binds Suggest_Entity records to list_item_in_listview rows for MySendLeaveMg_Activity. getView
 * reuses a ViewHolder per row and gives the nested FullListView a MyCommentAdapter in "send" mode
 * over the entity's comments. It also shows the adding user's name, a trimmed date, HTML content
 * whose img tags load through a Volley ImageLoader, and the head image. Taps on the comment icon
 * and on the delete text are forwarded as Messages to the supplied Handler; for the icon,
 * MySendLeaveMg_Activity.tempView is set to the tapped view first. The Volley queue is static, so
 * instances after the first reuse it.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.es.es_edu.customview.FullListView;
import com.es.es_edu.entity.CommentEntity;
import com.es.es_edu.entity.Suggest_Entity;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.tools.texttools.TextTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myleavemsg.MySendLeaveMg_Activity;

import java.util.ArrayList;
import java.util.List;

public class MySendLeaveMsgAdapter extends BaseAdapter {

	private LayoutInflater inflater; 
	private Context context;
	private List<Suggest_Entity> dataList;
	private Handler handler;
	private List<CommentEntity> commentList;
	private MyCommentAdapter cAdapter;
	private FullListView tempListViewComment;
	private RequestQueue queue;
	/**
	 * Created once from the application context by the first constructor call, then shared by
	 * every instance of this class.
	 */
	private static RequestQueue sharedQueue;
	private ImageLoader imageLoader; 
	
	private String userId;
	
	public MySendLeaveMsgAdapter(Context context,List<Suggest_Entity> dataList, 
														Handler handler,String userId){
		this.inflater = LayoutInflater.from(context); 
		this.context=context;
		this.dataList=dataList;
		this.handler=handler;
		this.userId=userId;
		// All instances share one Volley request queue. Images go through the cache from
		// LruImageCache.instance().
		if (sharedQueue == null) {
			sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		queue = sharedQueue;
		LruImageCache lruImageCache = LruImageCache.instance();
		// This loader serves head images and the img tags inside the content.
		imageLoader = new ImageLoader(queue,lruImageCache);
	}

	@Override
	public int getCount() {
		
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Positions double as ids, so an id is not tied to an item once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			// A null parent means the root's layout_ attributes are ignored; the ListView sets the
			// row's layout params.
			convertView=inflater.inflate(R.layout.list_item_in_listview, null);
			viewHolder.imgHead=(NetworkImageView)convertView.findViewById(R.id.img_head);
			viewHolder.imgComment=(ImageView)convertView.findViewById(R.id.img_comment);
			
			viewHolder.txtName=(TextView)convertView.findViewById(R.id.txt_name);
			viewHolder.txtContent=(TextView)convertView.findViewById(R.id.txt_content);
			viewHolder.txtDate=(TextView)convertView.findViewById(R.id.txt_date);
			viewHolder.txtCDate=(TextView)convertView.findViewById(R.id.txt_cDate);
			viewHolder.listViewComment=(FullListView)convertView.findViewById(R.id.listView_comment);
			viewHolder.txtDel=(TextView)convertView.findViewById(R.id.txtIsDid);
			// Stored in the tag so recycled rows get their child views without another lookup.
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		commentList=new ArrayList<CommentEntity>();
		commentList=dataList.get(position).getListCommnet();
		// Rebuilt on every bind so a recycled row's nested list shows this position's comments;
		// the fields only hold the most recent row.
		cAdapter=new MyCommentAdapter(context, commentList,"send",handler,userId);
		viewHolder.listViewComment.setAdapter(cAdapter);
		tempListViewComment=viewHolder.listViewComment;
		
		viewHolder.imgComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MySendLeaveMg_Activity.tempView=null;
				// Set before posting, so the activity's static field already holds the tapped icon
				// when SHOW_POPUP_WIN is handled.
				MySendLeaveMg_Activity.tempView=v;
				Message msg=new Message();
				// The entity is read from dataList when tapped, using the position captured at
				// bind time.
				msg.obj=dataList.get(position);
				msg.what=MySendLeaveMg_Activity.SHOW_POPUP_WIN;
				handler.sendMessage(msg);
			}
		});
		
		// This adapter never changes the delete text's visibility or enabled state, so it appears
		// as the layout defines it.
		viewHolder.txtDel.setOnClickListener(new View.OnClickListener() {
		  @Override
	      public void onClick(View v) {
			//删除单个对象
			String tempId=dataList.get(position).getId();
			Message msg=new Message();
			// The delete message carries only the entity's id string, unlike the comment tap,
			// which sends the whole entity.
			msg.obj=tempId;
		    msg.what=MySendLeaveMg_Activity.DEL_DATA;
		    handler.sendMessage(msg); 
	      }
	    });	
		
		//txtName
		viewHolder.txtName.setText(dataList.get(position).getAddUserName());
		// Both names are logged under tag DDDD on every bind; the row itself shows getAddUserName.
		Log.i("DDDD", "UserName:"+dataList.get(position).getUserName());
		Log.i("DDDD", "AddUserName:"+dataList.get(position).getAddUserName());
		//txtDate
		String temp_date=dataList.get(position).getAddDate();
		// Drops everything from the last space on: "x y" becomes "x", "a b c" becomes "a b"; text
		// without a space is unchanged.
		if (temp_date.contains(" ")) {
			temp_date=temp_date.substring(0,temp_date.lastIndexOf(" "));
		}
		viewHolder.txtDate.setText(temp_date);
		
		//txtContent
		Spanned sp = Html.fromHtml(TextTool.ReturnEncChar(dataList.get(position).getContent()),
				  new Html.ImageGetter() {
				      // Each img source is loaded through the image loader. Until it is cached this
				      // returns null, and the list is rebound once the image arrives.
				      @Override
				      public Drawable getDrawable(String source) {
				          Drawable drawable = null;
				          try {
				              // notifyDataSetChanged as the callback makes visible rows bind
				              // again, so this getter runs again for the same source.
				              drawable = TextTool.loaderDrawable(context, imageLoader, source, MySendLeaveMsgAdapter.this::notifyDataSetChanged);
				              // Drawables start with zero bounds; setting the intrinsic size lets
				              // the image take its real space in the text.
				              drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				          } catch (Exception e) {
				              // Covers loader errors and the NullPointerException from setBounds
				              // when the loader returns null.
				              return null;
				          }
				          return drawable;
				      }
				  },
				  null);	
		viewHolder.txtContent.setText(sp);
		
		//txtCDate
		viewHolder.txtCDate.setText(dataList.get(position).getAddConDate());
		
		Suggest_Entity tempList=dataList.get(position);
		String temp_url=tempList.getHeadImgUrl();
		// Logs the head image URL, which may be null, on every bind.
		Log.i("CCCC", "Send temp_url:"+temp_url);
		viewHolder.imgHead.setTag(temp_url);
		if (temp_url!=null&&!temp_url.equals("")) {
			viewHolder.imgHead.setDefaultImageResId(R.drawable.empty_photo);
			viewHolder.imgHead.setErrorImageResId(R.drawable.empty_photo);
			viewHolder.imgHead.setImageUrl(temp_url, imageLoader);
		}else {
			viewHolder.imgHead.setDefaultImageResId(R.drawable.empty_photo);
			// A null URL makes NetworkImageView cancel any earlier request for this row and show
			// the default image.
			viewHolder.imgHead.setImageUrl(null, imageLoader);
		}

		return convertView;
	}
	
	

	class ViewHolder{
		NetworkImageView imgHead;
		TextView txtName;
		TextView txtContent;
		TextView txtDate;
		TextView txtCDate;
		ImageView imgComment;
		FullListView listViewComment;
		TextView txtDel;
	}
}
