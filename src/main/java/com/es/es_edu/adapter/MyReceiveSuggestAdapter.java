/*
 * Binds a list of Suggest_Entity records to rows built from list_item_in_listview for
 * MyReceiveSuggestActivity. Each getView call reuses the row's ViewHolder and gives the nested
 * FullListView a MyCommentAdapter in "receive" mode over that entity's comments. It also shows the
 * sender's name, a trimmed date, HTML content whose img tags load through a Volley ImageLoader,
 * and the head image. The row acts on nothing directly: a tap on the comment icon is posted as a
 * Message to the Handler passed in, after the tapped view is stored in
 * MyReceiveSuggestActivity.tempView.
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
import android.widget.ListView;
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
import com.es.es_edu.ui.mysuggest.MyReceiveSuggestActivity;

import java.util.ArrayList;
import java.util.List;

public class MyReceiveSuggestAdapter extends BaseAdapter {
	private LayoutInflater inflater; 
	private Context context;
	private List<Suggest_Entity> dataList;
	private Handler handler;
	private List<CommentEntity> commentList;
	private MyCommentAdapter cAdapter;
	private FullListView tempListViewComment;
	private ListView listView;
	private RequestQueue queue;
	/**
	 * Static, so the first constructor call creates it and every later instance of this class
	 * reuses it. It is built from the application context, so the queue holds no reference to the
	 * caller's activity.
	 */
	private static RequestQueue sharedQueue;
	private ImageLoader imageLoader; 
	
	private String userId;
	
	public MyReceiveSuggestAdapter(Context context,List<Suggest_Entity> dataList, 
														Handler handler,ListView listView,
														String userId){
		this.inflater = LayoutInflater.from(context); 
		this.context=context;
		this.dataList=dataList;
		this.handler=handler;
		this.listView=listView;
		this.userId=userId;
		// All adapter instances share one Volley request queue. Images are cached through
		// LruImageCache.instance().
		if (sharedQueue == null) {
			sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		queue = sharedQueue;
		LruImageCache lruImageCache = LruImageCache.instance();
		// Each adapter gets its own ImageLoader over the shared queue; the same loader serves both
		// head images and inline content images.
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
		
		// Ids are just positions, so an item's id changes whenever items before it are inserted or
		// removed.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			// Inflating with a null parent means the layout_ attributes on the XML root are not
			// applied; the ListView gives the row its own layout params.
			convertView=inflater.inflate(R.layout.list_item_in_listview, null);
			viewHolder.imgHead=(NetworkImageView)convertView.findViewById(R.id.img_head);
			viewHolder.imgComment=(ImageView)convertView.findViewById(R.id.img_comment);
			viewHolder.txtName=(TextView)convertView.findViewById(R.id.txt_name);
			viewHolder.txtContent=(TextView)convertView.findViewById(R.id.txt_content);
			viewHolder.txtDate=(TextView)convertView.findViewById(R.id.txt_date);
			viewHolder.txtCDate=(TextView)convertView.findViewById(R.id.txt_cDate);
			viewHolder.listViewComment=(FullListView)convertView.findViewById(R.id.listView_comment);
			viewHolder.txtDel=(TextView)convertView.findViewById(R.id.txtIsDid);
			
			// The holder travels in the view's tag, so recycled rows skip the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		commentList=new ArrayList<CommentEntity>();
		commentList=dataList.get(position).getListCommnet();
		// A new comment adapter is built on every bind, recycled rows included, so the nested list
		// always matches the current position; the commentList, cAdapter and tempListViewComment
		// fields only keep the last row bound.
		cAdapter=new MyCommentAdapter(context, commentList,"receive",handler,userId);
		viewHolder.listViewComment.setAdapter(cAdapter);
		tempListViewComment=viewHolder.listViewComment;
		
		viewHolder.imgComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyReceiveSuggestActivity.tempView=null;
				// The view is stored before the message is queued, so it is already set when the
				// handler processes SHOW_POPUP_WIN later on its looper.
				MyReceiveSuggestActivity.tempView=v;
				Message msg=new Message();
				// position is captured at bind time, but the entity is read at tap time; if
				// dataList changed in between, whatever sits at that index then is sent.
				msg.obj=dataList.get(position);
				msg.what=MyReceiveSuggestActivity.SHOW_POPUP_WIN;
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
		    msg.what=MyReceiveSuggestActivity.DEL_DATA;
		    handler.sendMessage(msg); 
	      }
	    });	
		
		// The delete text is disabled and hidden on every bind, so no row of this adapter shows
		// it.
		viewHolder.txtDel.setEnabled(false);
		viewHolder.txtDel.setVisibility(View.GONE);
		
		//txtName
		viewHolder.txtName.setText(dataList.get(position).getUserName());
		//txtDate
		String temp_date=dataList.get(position).getAddDate();
		// Everything from the last space on is dropped: "x y" shows as "x", "a b c" as "a b", and
		// a value with no space is shown whole.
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
				              // Passing notifyDataSetChanged as the callback makes the ListView
				              // call getView again for visible rows, which runs this getter again
				              // for the same source.
				              drawable = TextTool.loaderDrawable(context, imageLoader, source, MyReceiveSuggestAdapter.this::notifyDataSetChanged);
				              // A new Drawable has zero bounds, so without this the image would
				              // take no space in the text; intrinsic width and height keep its own
				              // size.
				              drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				          } catch (Exception e) {
				              // Any exception, including setBounds on a null result from the
				              // loader, makes this source yield null as well.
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
		// Null and empty URLs both take the else branch.
		if (temp_url!=null&&!temp_url.equals("")) {
			viewHolder.imgHead.setDefaultImageResId(R.drawable.empty_photo);
			viewHolder.imgHead.setErrorImageResId(R.drawable.empty_photo);
			viewHolder.imgHead.setImageUrl(temp_url, imageLoader);
		}else {
			viewHolder.imgHead.setDefaultImageResId(R.drawable.empty_photo);
			// In Volley's NetworkImageView a null URL cancels any request left over from the row's
			// earlier use and shows the default image, so a recycled row does not keep an old
			// photo.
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
