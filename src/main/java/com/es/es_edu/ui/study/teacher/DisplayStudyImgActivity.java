/*
 * Shows a full-screen, swipeable and zoomable gallery of study images. onCreate reads the tapped
 * index and the image list from the launching Intent, builds a PhotoPagerAdapter over that list,
 * and jumps the pager to the tapped page. After that, onPageSelected keeps the title, the page
 * counter, imageUrl and currentPosition in step with the visible page. updateViewState switches
 * the screen between a busy state and an idle state, and the Handler drives that switch and the
 * save messages from numeric codes. onDestroy cancels any unfinished saveTask.
 */
package com.es.es_edu.ui.study.teacher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.es.es_edu.customview.HackyViewPager;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import n5.ActivityCollector;
import n5.ApiRequest;

import o3.Logger;

import q3.FileDownloader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 *  显示图片
 */
public class DisplayStudyImgActivity 
                              extends 
                                     AppCompatActivity
                              implements 
                                         ViewPager.OnPageChangeListener,
                                         View.OnClickListener{
    
    private HackyViewPager viewPager=null; // viewpager界面
    private PhotoPagerAdapter adapter=null;  // viewpager适配器
    /**
     * Filled from the "img_list" extra; every element is cast to Test_Entity when read.
     */
    private List imageList=null; // 图片列表
    /**
     * Trimmed URL of the page currently on screen, reset on each page change.
     */
    private String imageUrl=""; // 图片地址
    
    private FileDownloader downloader=null; // 文件下载对象
    
    private ApiRequest saveTask=null; 
    private String saveName="";
    /**
     * Shown in the success toast for handler code 8.
     */
    private String savedPath="";
    
    private TextView titleText;
    private ImageView backImage;
    private Button operateButton;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView pageText;
    
    /**
     * Zero-based index of the visible page; it starts at the tapped image and follows
     * onPageSelected.
     */
    private int currentPosition; // 点击时的图片索引值
    
    /**
     * OnCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_display_study_img);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                             WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        ActivityCollector.getInstance().addActivity(this);
        // 获取点击时的图片位置
        Intent intent=getIntent();
        // Falls back to the first image (index 0) when the extra is absent.
        currentPosition=intent.getIntExtra("clicked_img_position",0);
        // 获取图片列表
        try{
            imageList=new ArrayList<Test_Entity>();
            // This overwrites the empty list from the line above, so that list survives only if
            // this cast throws.
            imageList=(List)getIntent().getSerializableExtra("img_list");
        }catch (Exception e){
            Logger.d("",e.getLocalizedMessage());
        }
        // 初始化界面相关控件
        titleText=(TextView)findViewById(R.id.txtTitle);
        backImage=(ImageView)findViewById(R.id.imgBack);
        operateButton=(Button)findViewById(R.id.btnOperate);
        progressBar=(ProgressBar)findViewById(R.id.pb);
        percentText=(TextView)findViewById(R.id.txtPercent);
        pageText=(TextView) findViewById(R.id.page_text);
        // 初始化并设置viewpager
        viewPager=(HackyViewPager)findViewById(R.id.view_pager);
        // The adapter holds the same list reference as the activity, so page indexes match
        // imageList indexes.
        adapter=new PhotoPagerAdapter(this,imageList);
        viewPager.setAdapter(adapter);
        // 设置当前位置
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(this);
        // 设置ViewPager不可滚动
        viewPager.setEnabled(false);
        // The counter is one-based; for example, index 2 in a list of 5 shows "3/5".
        pageText.setText((currentPosition+1)+"/"+imageList.size());
        imageUrl=((Test_Entity)imageList.get(currentPosition)).getImgURL().trim();
        titleText.setText(((Test_Entity)imageList.get(currentPosition)).getName());
        // 返回按钮
        backImage.setOnClickListener(this);
        // 隐藏保存按钮
        operateButton.setVisibility(View.GONE);
        // 隐藏进度条
        updateViewState("false");
    }
    
    /**
     * OnPageScrolled
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
    
    /**
     * OnPageSelected
     */
    @Override
    public void onPageSelected(int position)
    {
        // Runs only when the page changes, so the first page's counter, URL and title come from
        // onCreate.
        pageText.setText((position+1)+"/"+imageList.size());
        imageUrl=((Test_Entity)imageList.get(position)).getImgURL().trim();
        currentPosition=position;
        titleText.setText(((Test_Entity)imageList.get(position)).getName());
    }
    
    /**
     * OnPageScrollStateChanged
     */
    @Override
    public void onPageScrollStateChanged(int state){}
    
    /**
     * 按钮点击事件
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v)
    {
        // 返回按钮
        if (v.getId() == R.id.imgBack){
            this.finish();
        }
    }

    /**
     * 控制进度条的显示隐藏
     */
    private void updateViewState(String state)
    {
        // Only the exact string "true" selects the busy state; any other non-null value selects
        // the idle state.
        if(state.equals("true"))
        {
            // 设置ViewPager不可滚动
            viewPager.setEnabled(false);
            // 禁用返回和保存按钮
            backImage.setEnabled(false);
            operateButton.setEnabled(false);
            // 显示进度条
            progressBar.setEnabled(true);
            progressBar.setVisibility(View.VISIBLE);
            // 显示百分比
            percentText.setEnabled(true);
            percentText.setVisibility(View.VISIBLE);
        }
        else
        {
            // 设置ViewPager可滚动
            viewPager.setEnabled(true);
            // 启用返回和保存按钮
            backImage.setEnabled(true);
            operateButton.setEnabled(true);
            // 隐藏进度条
            progressBar.setEnabled(false);
            progressBar.setVisibility(View.GONE);
            // 隐藏百分比
            percentText.setEnabled(false);
            percentText.setVisibility(View.GONE);
        }
    }
    
    /**
     * Handler
     */
    private final Handler handler=new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what){
                case 6: // 显示保存百分比
                    // Reads the downloader's progress at the moment the message arrives, so each
                    // code-6 message refreshes the percentage once.
                    percentText.setText("正在保存 "+downloader.getProgress()+" %");
                    break;
                case 7: // 保存失败
                    // Codes 7 and 8 both return the screen to the idle state before showing their
                    // toast.
                    updateViewState("false");
                    Toast.makeText(DisplayStudyImgActivity.this,
                            "保存失败！无效的地址！", 
                            Toast.LENGTH_SHORT).show();
                    break;
                case 8: // 保存成功
                    updateViewState("false");
                    Toast.makeText(DisplayStudyImgActivity.this,
                            "已保存至 "+savedPath,
                            Toast.LENGTH_SHORT).show();   
                    break;
                case 9: // 开启进度条
                    updateViewState("true");
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run after this callback.
            return false;
        }
    });
    
    /**
     * 返回按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
        {
            // After finishing, the event still goes to the superclass, which handles the back key
            // as usual.
            this.finish();
        }
        return super.onKeyDown(keyCode,event);
    }
    
    /**
     * OnDestroy
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels only a task that exists and has not finished, passing true so its running thread
        // may be interrupted.
        if(saveTask!=null&&saveTask.getStatus()!=AsyncTask.Status.FINISHED)
        {
            saveTask.cancel(true);
            saveTask=null;
        }
    }
    
    
    /**
     * 图片适配器
     */
    private class PhotoPagerAdapter extends PagerAdapter{
        private Context context;
        private List images;
        /**
         * While this count is above zero, each getItemPosition call uses one count and reports the
         * page as gone. For example, a count of 2 makes the next two calls return POSITION_NONE,
         * which makes the pager rebuild those pages.
         */
        private int reloadCount = 0;
        
        private PhotoPagerAdapter(Context context, List images){
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount(){
            return images.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object){
            // instantiateItem returns the inflated layout itself, so the page key and its view are
            // the same object.
            return view == object;
        }
           
        @Override
        public int getItemPosition(Object object){
            if(reloadCount > 0){
                --reloadCount;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
           
        @Override
        public Object instantiateItem(ViewGroup container, int position){
            LayoutInflater inflater = LayoutInflater.from(DisplayStudyImgActivity.this);
            View layout = inflater.inflate(R.layout.list_item_photo_view, container, false);
            PhotoView iv = (PhotoView)layout.findViewById(R.id.avatar);
            iv.setEnabled(true);
            // The attacher adds pinch and double-tap zoom to this page's PhotoView.
            PhotoViewAttacher mAttacher=new PhotoViewAttacher(iv);
            mAttacher.setZoomable(true);
            int width=((Test_Entity)images.get(position)).getImageWidth();
            ((Test_Entity)images.get(position)).getImageHeight();
            // If loading fails, Glide shows this mipmap instead of the image.
            RequestOptions options=new RequestOptions().error(R.mipmap.icon_no_asw_rep);
            String url=((Test_Entity)images.get(position)).getImgURL().trim();
            File file=((Test_Entity)images.get(position)).getImageFile();
            // Images narrower than 100 px, such as 80 px, are centred without being enlarged.
            // Wider images are scaled to fit the page.
            if(width<100)
            {
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            else
            {
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // 本地文件存在时优先加载本地文件
            if(file==null||!file.exists())
            {
                // A null file or a missing file falls back to loading the remote URL.
                Glide.with(context).load(url).apply(options).into(iv);
            }
            else
            {
                Glide.with(context).load(file).apply(options).into(iv);
            }
            // 长按响应事件
            iv.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View view)
                {
                    // Sends code 11, which matches none of the switch cases, so the callback takes
                    // no action for it.
                    handler.sendEmptyMessage(11);
                    // Returning false leaves the long press unconsumed, so other handlers can
                    // still react to it.
                    return false;
                }
            });
            // 点击响应事件
            iv.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view)
                {
                    Log.i("CCCC","PhotoView Clicked !");
                }
            });
            // The page has to be added to the container here, because destroyItem removes the same
            // view when the pager drops this page.
            container.addView(layout);
            return layout;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }
    }
}
