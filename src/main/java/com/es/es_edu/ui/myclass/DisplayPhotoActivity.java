/*
 * Shows a swipeable full-screen gallery of the photos passed in the intent, and offers a popup
 * menu, opened by the operate button or a long press on a photo, to set the album cover, save the
 * current photo to external storage, or delete it on the server. The current page's URL and id
 * fields are kept up to date by onPageSelected, and every menu action reads them. Server calls run
 * in AsyncTasks and the multi-thread download reports progress, but all results reach the UI
 * through one Handler. A successful delete removes the photo from the shared list and rebuilds the
 * pager, and leaving afterwards returns a result to the caller.
 */
package com.es.es_edu.ui.myclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.es.es_edu.customview.HackyViewPager;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.mark.Image_Entity;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.MD5Tools;
import com.es.es_edu.tools.muldowntools.DownloadTask;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.CheckSDSim;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * Acts as its own page-change listener, to track the visible photo, and as the click listener for
 * the title buttons and all four popup buttons, which onClick tells apart by view id.
 */
public class DisplayPhotoActivity extends Activity implements ViewPager.OnPageChangeListener, android.view.View.OnClickListener {

    private GetUserInfo userInfo;
    /**
     * currentImgURL and currentPhotoID always describe the visible page and are what save,
     * set-cover and delete act on; albumType decides who may delete; filepath keeps the last
     * download target so the completion toast can show it.
     */
    private String albumType = "", savePath = "", filepath = "", currentImgURL = "", albumId = "", currentPhotoID = "";
    private int imagePosition = 0;
    private Button btnBack, btnOperate;
    private HackyViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * The same list object is handed to ViewPagerAdapter, so a removal made in the handler is seen
     * at once by the adapter's getCount.
     */
    private List<Image_Entity> imgList = null;
    private TextView pageText, txtPercent, txtUnderDelLine;
    private ProgressBar pb;

    private PopupWindow pop;
    private LayoutInflater inflater;

    private Button btnSetCoverImg, btnSaveImg, btnDelImg, btnCancel;// 弹出来的4个操作按钮

    private DownloadTask dTask = null;
    /**
     * Codes for the server results; the download messages are handled in the handler as the
     * literal values 6 to 9.
     */
    private static final int SET_SUCCESS = 600, SET_FALSE = 700, DEL_SUCCESS = 300, DEL_FALSE = 400;
    private static final int ON_LONG_CLICK_MOTION = 100, NONE_DATA = 800;
    /**
     * Set when a delete is confirmed, whatever the server answers, and makes both exit paths go
     * through finishThisActivity so the caller gets a result.
     */
    private boolean isHasDel = false; // 是否已经删除了图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_display_photo);
        ExitApplication.getInstance().addActivity(this);
        userInfo = new GetUserInfo(this);
        imagePosition = getIntent().getIntExtra("clicked_img_position", 0);
        albumId = getIntent().getStringExtra("classAlbum_Id");
        albumType = getIntent().getStringExtra("AlbumType"); // 获取相册的类型
        try {
            imgList = new ArrayList<>();
            // A failed cast is caught here, but later lines call imgList.size() directly, so the
            // intent must carry a non-empty list under "dataList".
            imgList = (List<Image_Entity>) getIntent().getSerializableExtra("dataList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        pageText = (TextView) findViewById(R.id.page_text);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        adapter = new ViewPagerAdapter(this, imgList);
        viewPager.setAdapter(adapter);
        // The page is selected before the listener is attached, so onPageSelected does not run for
        // the first page; the counter and the current fields are filled in by hand below.
        viewPager.setCurrentItem(imagePosition);
        viewPager.setOnPageChangeListener(this);
        // Paging starts disabled; the isDownLoading("false") call further down enables it again
        // once the buttons exist.
        viewPager.setEnabled(false);
        pageText.setText((imagePosition + 1) + "/" + imgList.size());
        currentImgURL = imgList.get(imagePosition).getImageUrl().trim();
        currentPhotoID = imgList.get(imagePosition).getId().trim();

        btnBack = (Button) findViewById(R.id.btnBack);
        btnOperate = (Button) findViewById(R.id.btnOperate);
        pb = (ProgressBar) findViewById(R.id.pb);
        txtPercent = (TextView) findViewById(R.id.txtPercent);
        // 添加监听器
        btnBack.setOnClickListener(this);
        btnOperate.setOnClickListener(this);

        // Must come after btnBack, btnOperate, pb and txtPercent are looked up, because
        // isDownLoading touches all of them.
        isDownLoading("false"); // 隐藏进度条

        inflater = LayoutInflater.from(this);
        // 实例化引入的布局
        View view = inflater.inflate(R.layout.popwin_img_operate, null);
        btnSetCoverImg = (Button) view.findViewById(R.id.btnSetCoverImg);
        btnSaveImg = (Button) view.findViewById(R.id.btnSaveImg);
        btnDelImg = (Button) view.findViewById(R.id.btnDelImg);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        txtUnderDelLine = (TextView) view.findViewById(R.id.txtUnderDelLine);
        // PopupWindow和它的宽和高
        pop = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
        // 为PopupWindow指定主题
        pop.setAnimationStyle(R.style.popup_animation);
        // 这里设置点击其他位置可以使pop消失
        pop.setBackgroundDrawable(new BitmapDrawable(null, ""));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        // 添加监听器
        btnSetCoverImg.setOnClickListener(this);
        btnSaveImg.setOnClickListener(this);
        btnDelImg.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // 非个人相册时，只有管理员有删除权限
        if (!(albumType.equals("personAlbum")) && !userInfo.getUserType().equals("2")) {

            txtUnderDelLine.setVisibility(View.GONE);
            btnDelImg.setEnabled(false);
            btnDelImg.setVisibility(View.GONE); // 把按钮所占区域去掉
        }
    }

    /**
     * 隐藏、显示进度条 @param flag: "true" 显示; "false" 隐藏
     */
    private void isDownLoading(String flag) {
        // Only the exact string "true" shows the progress views and locks paging and buttons; any
        // other value hides them and unlocks everything.
        if (flag.equals("true")) {
            viewPager.setEnabled(false);
            btnBack.setEnabled(false);
            btnOperate.setEnabled(false);
            pb.setEnabled(true);
            pb.setVisibility(View.VISIBLE);
            txtPercent.setEnabled(true);
            txtPercent.setVisibility(View.VISIBLE);
        } else {
            viewPager.setEnabled(true);
            btnBack.setEnabled(true);
            btnOperate.setEnabled(true);
            pb.setEnabled(false);
            pb.setVisibility(View.GONE);
            txtPercent.setEnabled(false);
            txtPercent.setVisibility(View.GONE);
        }
    }

    /**
     * 开始下载
     */
    private void beginDown() {
        // The folder is created when missing, so the download writes into an existing Pictures
        // directory.
        savePath = Environment.getExternalStorageDirectory() + "/Pictures/";
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();// 创建文件夹
        }
        String fileName = currentImgURL.substring(currentImgURL.lastIndexOf("/") + 1);
        int threadNum = 3; // 下载线程数

        filepath = savePath + fileName;
        Log.d("DDDD", "download file  path:" + filepath);

        // Three threads share the download; DownloadTask reports start, progress, end and failure
        // to the handler, where they drive the progress bar and toasts.
        dTask = new DownloadTask(currentImgURL, threadNum, filepath, handler);
        dTask.start();
    }

    /**
     * 提示：是否删除图片？
     */
    private void showDelDialog() {
        // Both branches build the same confirm dialog; the only difference is that outside a
        // personal album a user whose type is not "2" gets a toast instead.
        if (albumType.equals("personAlbum")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.config_del);
            builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The flag is set before the request starts, so the caller is told about a
                    // deletion even if the server later reports failure.
                    isHasDel = true;
                    dialog.dismiss();
                    delSingleImg();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            Dialog noticeDialog = builder.create();
            noticeDialog.show();
        } else {
            if (userInfo.getUserType().equals("2")) {
                // 是班级管理员操作时，弹出对话框：是否确定删除
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.tips);
                builder.setMessage(R.string.config_del);
                builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        isHasDel = true;
                        dialog.dismiss();
                        delSingleImg();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                Dialog noticeDialog = builder.create();
                noticeDialog.show();
            } else {
                Toast.makeText(DisplayPhotoActivity.this, "对不起，你无该权限！", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 删除单张图片
     */
    private void delSingleImg() {
        // The id is copied before the background work starts, so swiping to another photo while
        // the request runs cannot change which photo is removed locally.
        final String delPhotoID = currentPhotoID;
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = "";

                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(DisplayPhotoActivity.this));
                    ClientKey.put("albumID", albumId);
                    // The multi-delete action is sent with a single id as its selection.
                    ClientKey.put("selectedIds", delPhotoID);
                    String classifyName = "Children";
                    String action = "delMultiPhotos";
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyClass/CreateClassAlbum.ashx";

                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Only the exact reply "success" counts; an exception in the background leaves the
                // empty string and is reported as a failure.
                if (result.equals("success")) {
                    handler.sendMessage(handler.obtainMessage(DEL_SUCCESS, delPhotoID));
                } else {
                    handler.sendEmptyMessage(DEL_FALSE);
                }

            }
        }.execute();
    }

    /**
     * 设置为相册封面
     */
    private void setAlbumCover() {
        // Sends the user's id, name and type with the album id and the visible photo's URL to the
        // album endpoint, which chooses the cover by URL.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = "";

                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(DisplayPhotoActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("userName", userInfo.getName());
                    ClientKey.put("userType", userInfo.getUserType());
                    ClientKey.put("albumID", albumId);
                    ClientKey.put("currentImgURL", currentImgURL);

                    String classifyName = "Children";
                    String action = "setAlbumCoverImg";
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyZone/MyAlbum.ashx";

                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // As with delete, any reply except "success", including the empty string left
                    // by a failed request, shows the failure toast.
                    if (result.equals("success")) {
                        handler.sendEmptyMessage(SET_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(SET_FALSE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    private class ViewPagerAdapter extends PagerAdapter {

        private Context context;
        private List<Image_Entity> imgList;
        /**
         * Number of pages still to be reported as changed after the last notifyDataSetChanged;
         * getItemPosition counts it down.
         */
        private int mChildCount = 0;

        private ViewPagerAdapter(Context context, List<Image_Entity> imgList) {
            this.context = context;
            this.imgList = imgList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(DisplayPhotoActivity.this).inflate(R.layout.list_item_photo_view, null);
            PhotoView zoomImageView = (PhotoView) view.findViewById(R.id.avatar);
            // A non-empty local path is preferred over the remote URL, so photos already on the
            // device load without the network; Glide shows empty_photo when loading fails.
            String s = TextUtils.isEmpty(imgList.get(position).getLocalPath().trim()) ? imgList.get(position).getImageUrl().trim()
                    : imgList.get(position).getLocalPath().trim();

            Glide.with(context).load(s).error(R.drawable.empty_photo).into(zoomImageView);

            zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    handler.sendEmptyMessage(ON_LONG_CLICK_MOTION);
                    // Returning false leaves the long press unconsumed, so the view's other touch
                    // handling still receives it.
                    return false;
                }
            });

            zoomImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("CCCC", "PhotoView Clicked !");
                }
            });
            // Each page is inflated fresh and added here; destroyItem removes the same view, and
            // isViewFromObject relies on the view itself being the key.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public void notifyDataSetChanged() {
            // Takes the page count after the list changed, so getItemPosition can mark that many
            // pages for rebuilding.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据变化后强制重建所有页面
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    /**
     * The handler is created with the activity on the main thread, so the AsyncTask results and
     * the download thread's messages all update views safely from here.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SET_SUCCESS:
                    Toast.makeText(DisplayPhotoActivity.this, "设置成功！", Toast.LENGTH_SHORT).show();
                    break;

                case SET_FALSE:
                    Toast.makeText(DisplayPhotoActivity.this, "设置失败！", Toast.LENGTH_SHORT).show();
                    break;

                case DEL_SUCCESS:
                    int delIndex = -1;
                    for (int i = 0; i < imgList.size(); i++) {
                        // msg.obj is the id copied in delSingleImg; it is compared with each
                        // trimmed id, and if no entry matches (for example it was already removed)
                        // nothing changes.
                        if (imgList.get(i).getId().trim().equals(msg.obj)) {
                            delIndex = i;
                            break;
                        }
                    }
                    if (delIndex >= 0) {
                        imgList.remove(delIndex);
                        // When the last photo is gone there is nothing left to show, so the
                        // activity closes with its result instead of refreshing an empty pager.
                        if (imgList.size() > 0) {
                            adapter.notifyDataSetChanged();
                            // After removal the same index points at a different photo, or past
                            // the end clamped by the pager, so the counter and current URL and id
                            // are recomputed for whatever is now shown.
                            onPageSelected(viewPager.getCurrentItem());
                            Toast.makeText(DisplayPhotoActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            finishThisActivity();
                            Toast.makeText(DisplayPhotoActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                case DEL_FALSE:
                    Toast.makeText(DisplayPhotoActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                    break;

                case ON_LONG_CLICK_MOTION:
                    showPopWin(btnOperate);
                    break;

                // Download started: the progress bar appears and paging and buttons lock until
                // code 8 or 7 arrives.
                case 9:
                    isDownLoading("true");
                    break;

                case 6:
                    // Reads the percentage from the running task on each progress message; dTask
                    // is always set by beginDown before these messages arrive.
                    txtPercent.setText("正在保存 " + dTask.getDownloadPercent() + " %");
                    break;

                // Download finished: the views unlock and the toast names the path built in
                // beginDown.
                case 8:
                    isDownLoading("false"); // 隐藏进度条
                    Toast.makeText(DisplayPhotoActivity.this, "已保存至 " + filepath, Toast.LENGTH_SHORT).show();
                    break;

                case 7:
                    isDownLoading("false"); // 隐藏进度条
                    Toast.makeText(DisplayPhotoActivity.this, "保存失败！无效的地址！", Toast.LENGTH_SHORT).show();
                    break;

                case NONE_DATA:
                    Toast.makeText(DisplayPhotoActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
                    finishThisActivity();
                    break;
            }
            return false;
        }
    });

    public static long getFileSizes(File f) {
        long size = 0;
        try {
            FileInputStream fis = null;
            if (f.exists()) {
                fis = new FileInputStream(f);
                try {
                    // The size is what available() reports for a freshly opened stream; when the
                    // file is missing an empty file is created and 0 is returned.
                    size = fis.available();
                } catch (Exception e) {
                    return size;
                }
            } else {
                f.createNewFile();
                System.out.println("文件不存在");
            }
            fis.close();
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * 根据缩放比例获取bitmap的option
     *
     * @param scale
     *            缩放比例
     */
    public static BitmapFactory.Options getBitmapOption(int scale) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // inSampleSize shrinks the decoded bitmap by this factor in each dimension; a scale of 4
        // gives one quarter of the width and height.
        options.inSampleSize = scale;
        return options;
    }

    /**
     * Chooses a value from the number of decimal digits in the size; 0 means no usable value.
     */
    public static int getFileOption(long sizes) {
        int option = 0; // 无效图片文件
        if (sizes > 0) {
            try {
                String sizeStr = Long.toString(sizes);
                int length = sizeStr.length();

                // Sizes of 1 to 999,999 (one to six digits) give 1; for example 2,048 has four
                // digits and gives 1.
                if (length > 0 && length < 4) {
                    option = 1;

                } else if (length >= 4 && length < 7) {
                    option = 1;

                } else if (length >= 7 && length < 10) {
                    // Seven, eight and nine digits give 20, 100 and 1000; for example 2,500,000
                    // has seven digits and gives 20, while anything of ten or more digits gives 0.
                    if (length == 7) {
                        option = 20;

                    } else if (length == 8) {
                        option = 100;

                    } else if (length == 9) {
                        option = 1000;
                    }

                } else if (length >= 10 && length < 13) {
                    option = 0;
                } else if (length >= 13) {
                    option = 0;

                } else {
                    option = 0;
                }
            } catch (Exception ex) {
            }
        }
        return option;
    }

    public String getDiskCacheDir(Context context, String uniqueName, String imgUrl) {
        String cachePath;
        // The external cache is used when storage is mounted or built in; otherwise the internal
        // cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        // The key is the MD5 of the image URL, so the same URL always maps to the same file under
        // cacheDir/uniqueName.
        String path = cachePath + File.separator + uniqueName + File.separator + MD5Tools.MD5(imgUrl);
        Log.i("IMGKEY", "Display Key:" + path);
        return path;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int currentPage) {

        pageText.setText((currentPage + 1) + "/" + imgList.size());
        currentImgURL = imgList.get(currentPage).getImageUrl().trim();
        currentPhotoID = imgList.get(currentPage).getId().trim();
        imagePosition = currentPage;

    }

    /** 手机自带 退出键（键盘上的返回键）作为监听器 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back picks between finishThisActivity and a plain finish by the same isHasDel check as
        // btnBack, so both exits behave alike.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isHasDel) {
                finishThisActivity();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭当前页面
     */
    private void finishThisActivity() {

        // Result code 200 with a "result" extra tells the opening screen that photos were removed,
        // so it can reload its list.
        Intent intent = new Intent();
        intent.putExtra("result", "seccess");
        setResult(200, intent);
        finish();
    }

    /**
     * 保存图片到SDcard
     */
    private void saveImg() {
        Log.i("DDDD", "\tcurrentImgURL: " + currentImgURL);
        // The download only starts when CheckSDSim reports the card usable; otherwise only a toast
        // is shown and nothing is written.
        if (CheckSDSim.IsCanUseSdCard()) { // SD卡可用
            beginDown();
        } else {
            Toast.makeText(this, "SD卡不可用！请检查SD卡，是否可用！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 显示操作弹出窗
     */
    private void showPopWin(View v) {
        // Checked first so that a long press while the menu is already open does not show it a
        // second time.
        if (!pop.isShowing()) {
            pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The operate button toggles the menu; the popup's own buttons dismiss it before
            // acting, so a dialog or progress bar is not covered by it.
            case R.id.btnOperate:
                if (!pop.isShowing()) {
                    showPopWin(v);
                } else {
                    pop.dismiss();
                }
                break;

            case R.id.btnSetCoverImg:
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                setAlbumCover();
                break;

            case R.id.btnSaveImg:
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                saveImg();
                break;

            case R.id.btnDelImg:
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                showDelDialog();
                break;

            case R.id.btnCancel:
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                break;

            // The popup is closed first so the window is not left open when the activity finishes;
            // then the same isHasDel choice as the back key decides whether a result is returned.
            case R.id.btnBack:
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                if (isHasDel) {
                    finishThisActivity();
                } else {
                    finish();
                }
                break;

        }
    }

}
