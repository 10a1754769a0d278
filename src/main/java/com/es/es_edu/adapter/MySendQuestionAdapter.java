/*
 * Binds Suggest_Entity records to list_item_in_listview rows for MainSendMyQuestion_Activity.
 * getView reuses a ViewHolder per row and hands the nested FullListView a MyCommentAdapter in
 * "receive" mode built over the entity's comments. It also shows the adding user's name, a trimmed
 * date, HTML content whose img tags load through a Volley ImageLoader, and the head image. Taps on
 * the comment icon and on the delete text become Messages to the supplied Handler; for the icon,
 * MainSendMyQuestion_Activity.tempView is set to the tapped view first.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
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
import com.es.es_edu.ui.myquestion.MainSendMyQuestion_Activity;

import java.util.ArrayList;
import java.util.List;

public class MySendQuestionAdapter extends BaseAdapter {
	
	private LayoutInflater inflater; 
	private Context context;
	private List<Suggest_Entity> dataList;
	private Handler handler;
	private List<CommentEntity> commentList;
	private MyCommentAdapter cAdapter;
	private FullListView tempListViewComment;
	/**
	 * The field itself is static: the first constructor call creates it from the application
	 * context, and every later instance of this class reuses it.
	 */
	private static RequestQueue queue;
	private ImageLoader imageLoader; 
	
	private String userId;
	
	public MySendQuestionAdapter(Context context,List<Suggest_Entity> dataList, 
														Handler handler,String userId){
		this.inflater = LayoutInflater.from(context); 
		this.context=context;
		this.dataList=dataList;
		this.handler=handler;
		this.userId=userId;
		// One Volley request queue shared by all adapters. Image results are cached via
		// LruImageCache.instance().
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		LruImageCache lruImageCache = LruImageCache.instance();
		// The same loader fetches head images and the content's inline images.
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
		
		// Positions are returned as ids, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			// With a null parent the root's layout_ attributes are not applied; the ListView
			// supplies layout params.
			convertView=inflater.inflate(R.layout.list_item_in_listview, null);
			viewHolder.imgHead=(NetworkImageView)convertView.findViewById(R.id.img_head);
			viewHolder.imgComment=(ImageView)convertView.findViewById(R.id.img_comment);
			viewHolder.txtName=(TextView)convertView.findViewById(R.id.txt_name);
			viewHolder.txtContent=(TextView)convertView.findViewById(R.id.txt_content);
			viewHolder.txtDate=(TextView)convertView.findViewById(R.id.txt_date);
			viewHolder.txtCDate=(TextView)convertView.findViewById(R.id.txt_cDate);
			viewHolder.listViewComment=(FullListView)convertView.findViewById(R.id.listView_comment);
			viewHolder.txtDel=(TextView)convertView.findViewById(R.id.txtIsDid);
			// The holder is kept in the tag so recycled rows skip findViewById.
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		commentList=new ArrayList<CommentEntity>();
		commentList=dataList.get(position).getListCommnet();
		// A new comment adapter on every bind keeps a recycled row's nested list in step with its
		// current position; the fields keep only the last row bound.
		cAdapter=new MyCommentAdapter(context, commentList,"receive",handler,userId);
		viewHolder.listViewComment.setAdapter(cAdapter);
		tempListViewComment=viewHolder.listViewComment;
		
		viewHolder.imgComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainSendMyQuestion_Activity.tempView=null;
				// Set before the message is queued, so the static field is ready when
				// SHOW_POPUP_WIN is handled on the handler's looper.
				MainSendMyQuestion_Activity.tempView=v;
				
				Message msg=new Message();
				// The entity is looked up at tap time with the position captured when the row was
				// bound.
				msg.obj=dataList.get(position);
				msg.what=MainSendMyQuestion_Activity.SHOW_POPUP_WIN;
				handler.sendMessage(msg);
			}
		});
		
		viewHolder.txtDel.setOnClickListener(new View.OnClickListener() {
		  @Override
	      public void onClick(View v) {
			//删除单个对象
			String tempId=dataList.get(position).getId();
			Message msg=new Message();
			msg.obj=tempId;
		    // Only the id string goes out with DEL_DATA; the comment tap sends the whole entity.
		    msg.what=MainSendMyQuestion_Activity.DEL_DATA;
		    handler.sendMessage(msg); 
	      }
	    });	
		
		//txtName
		viewHolder.txtName.setText(dataList.get(position).getAddUserName());
		//txtDate
		String temp_date=dataList.get(position).getAddDate();
		// Cuts from the last space to the end: "x y" shows as "x", "a b c" as "a b"; no space
		// means no change.
		if (temp_date.indexOf(" ")!=-1) {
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
				              // notifyDataSetChanged rebinds visible rows, which calls this getter
				              // again for the same source.
				              drawable = TextTool.loaderDrawable(context, imageLoader, source, MySendQuestionAdapter.this::notifyDataSetChanged);
				              // Without bounds a Drawable is zero-sized and would take no space in
				              // the text.
				              drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				          } catch (Exception e) {
				              // A loader exception, or setBounds on a null drawable, also leaves
				              // this source with null.
				              return null;
				          }
				          return drawable;
				      }
				  },
				  null);	
		viewHolder.txtContent.setText(sp);
		
		//txtCDate
		viewHolder.txtCDate.setText(dataList.get(position).getAddConDate());
		
		Suggest_Entity temp_data=dataList.get(position);
		String temp_url=temp_data.getHeadImgUrl();
		viewHolder.imgHead.setTag(temp_url);
		// Null and empty URLs go to the else branch.
		if (temp_url!=null&&!temp_url.equals("")) {
			viewHolder.imgHead.setDefaultImageResId(R.drawable.empty_photo);
			viewHolder.imgHead.setErrorImageResId(R.drawable.empty_photo);
			viewHolder.imgHead.setImageUrl(temp_url, imageLoader);
		}else {
			viewHolder.imgHead.setDefaultImageResId(R.drawable.empty_photo);
			// Volley's NetworkImageView treats a null URL as a request to cancel any pending load
			// and show the default image.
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
