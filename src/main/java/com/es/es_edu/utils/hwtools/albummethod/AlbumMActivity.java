/*
 * Lets the user pick images by browsing device image folders in one grid and a chosen folder's
 * images in a second grid, switching between them with showView. The selection itself lives in
 * static fields of HW_M_Bimp, which the image adapter, the label callback and this screen all
 * share. Finishing through the done or album back button returns the selected paths to the caller.
 * Finishing, the system back key and onDestroy each clear the helper cache and reset the shared
 * selection state, so the next opening starts with nothing selected.
 */
package com.es.es_edu.utils.hwtools.albummethod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.es.es_edu.entity.ImageBucket;
import com.es.es_edu.entity.ImageItem;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.hwtools.HW_FileUtils;
import com.es.es_edu.utils.hwtools.adapterm.HW_M_ImageBucketAdapter;
import com.es.es_edu.utils.hwtools.adapterm.HW_M_ImageGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumMActivity extends Activity {

    public static final String EXTRA_ALBUM_LIST = "imagelist";
    /**
     * The two view ids accepted by showView; any other value leaves both layouts as they are.
     */
    private static final int SHOW_ALBUM_VIEW = 0;
    private static final int SHOW_PHOTO_VIEW = 1;
    public static Bitmap bitmap = null;
    private LinearLayout layoutAlbum;
    private LinearLayout layoutPhoto;
    private List<ImageBucket> albumList = null;
    private List<ImageItem> photoList = null;

    private Button btnAlbumBack;//ALBUM列表返回键
    private Button btnConfig;//完成按钮
    private Button btnPhotoBack;//photo图片列表返回键

    private GridView gridViewAlBum = null;
    private HW_M_ImageBucketAdapter bucketAdapter = null;
    private HW_M_AlbumHelper helper = null;

    private GridView gridViewPhoto = null;
    private HW_M_ImageGridAdapter imageAdapter = null;

    /**
     * Temporary folder under external storage, deleted each time this screen is created.
     */
    private String tempFilePath = Environment.getExternalStorageDirectory().getPath() + "/PressImgTempFile";
    /**
     * Read from the incoming "type_tag" extra and copied back unchanged into the result Intent; it
     * is null if the caller sent no such extra.
     */
    private String typeTag = "";

    /**
     * 重构Handler类处理主UI操作
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The image grid adapter gets this handler in showPhoto; a message with what 0 shows
            // the limit toast with the current HW_M_Bimp.maxSize.
            switch (msg.what) {
                case 0: {
                    Toast.makeText(AlbumMActivity.this, "最多选择" + HW_M_Bimp.maxSize + "张图片", 400).show();
                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alubm_local);

        typeTag = getIntent().getStringExtra("type_tag");

        //清空原临时缓存存储区域
        HW_FileUtils.delFile(tempFilePath);

        // The helper is a shared instance and must be initialised with this context before
        // getImagesBucketList is called.
        helper = HW_M_AlbumHelper.getHelper();
        helper.init(AlbumMActivity.this);

        layoutAlbum = (LinearLayout) findViewById(R.id.activity_local_album_grid_layoutAlbum);
        layoutPhoto = (LinearLayout) findViewById(R.id.activity_local_album_grid_layoutPhoto);

        albumList = new ArrayList<ImageBucket>();
        photoList = new ArrayList<ImageItem>();

        //构造图片文件夹列表
        albumList = helper.getImagesBucketList(false);

        gridViewAlBum = (GridView) findViewById(R.id.activity_local_album_grid_gridviewAlbumList);
        bucketAdapter = new HW_M_ImageBucketAdapter(AlbumMActivity.this, albumList);
        gridViewAlBum.setAdapter(bucketAdapter);
        gridViewAlBum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The photo grid always shows the images of the folder last tapped, because
                // photoList is replaced before showPhoto builds a new adapter over it.
                photoList = albumList.get(position).imageList;
                showPhoto(position);
            }
        });

        btnConfig = (Button) findViewById(R.id.activity_local_album_grid_btnConfig);
        btnAlbumBack = (Button) findViewById(R.id.btnBack);
        btnPhotoBack = (Button) findViewById(R.id.activity_local_album_grid_btnBack);

        gridViewPhoto = (GridView) findViewById(R.id.activity_local_album_grid_gridviewImgList);
        // A transparent selector stops the grid drawing its default highlight over a tapped image.
        gridViewPhoto.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap only asks the adapter to redraw its cells from the current data.
                imageAdapter.notifyDataSetChanged();
            }
        });

        // The label shows selected count over maximum; for example, with 2 images chosen and a
        // maximum of 9 it reads 完成(2/9). Here it starts from the shared count, and the adapter
        // callback set in showPhoto keeps it current.
        btnConfig.setText("完成(" + HW_M_Bimp.selectCount + "/" + HW_M_Bimp.maxSize + ")");
        btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("BBBB", tempFilePath);
                // The done button and the album list back button both end through
                // finishThisActivity, so both hand back the current selection.
                finishThisActivity();
            }
        });

        btnPhotoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回到相册列表
                showView(SHOW_ALBUM_VIEW);
            }
        });

        btnAlbumBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisActivity();
            }
        });


    }


    /**
     * 展示选定相册
     */
    protected void showPhoto(int position) {
        // Each opened folder gets a fresh adapter bound to the same handler and a callback that
        // rewrites the done button label with the new count.
        imageAdapter = new HW_M_ImageGridAdapter(AlbumMActivity.this, photoList, mHandler);
        gridViewPhoto.setAdapter(imageAdapter);
        imageAdapter.setTextCallback(new HW_M_ImageGridAdapter.Text_M_Callback() {
            @Override
            public void onListen(int count) {
                btnConfig.setText("完成(" + count + "/" + HW_M_Bimp.maxSize + ")");
            }
        });
        showView(SHOW_PHOTO_VIEW);
    }

    /**
     * 关闭当前窗口Activity
     */
    private void finishThisActivity() {
        // A result is set only when at least one path is selected; with an empty selection the
        // caller gets the default cancelled result.
        if (HW_M_Bimp.drr.size() > 0) {
            Intent intent = new Intent();

            intent.putExtra("result", "seccess");
            intent.putExtra("type_tag", typeTag);
            // The raw cast requires HW_M_Bimp.drr to be an ArrayList at runtime, otherwise it
            // throws ClassCastException.
            intent.putStringArrayListExtra("imgPathList", (ArrayList) HW_M_Bimp.drr);
            // The result code is 200, not RESULT_OK, so the caller has to test for 200.
            setResult(200, intent);

        }
        finish();
        // Cache and shared selection are reset after setResult and finish, so the next opening of
        // the picker starts at a count of zero.
        helper.clearCache(); //清除缓存

        //回收内存缓存内容
        if (HW_M_Bimp.bmp.size() > 0) {
            HW_M_Bimp.bmp.clear();
        }
        //清除已选择图片的加载路径内容
        if (HW_M_Bimp.drr.size() > 0) {
            HW_M_Bimp.drr.clear();
        }

        HW_M_Bimp.selectCount = 0;//恢复选择计数
    }

    /**
     * 系统返回键捕获
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes without setting a result, after the same reset as
        // finishThisActivity; the key event is still passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            helper.clearCache(); //清除缓存

            //回收内存缓存内容
            if (HW_M_Bimp.bmp.size() > 0) {
                HW_M_Bimp.bmp.clear();
            }
            //清除已选择图片的加载路径内容
            if (HW_M_Bimp.drr.size() > 0) {
                HW_M_Bimp.drr.clear();
            }

            HW_M_Bimp.selectCount = 0;//恢复选择计数
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The required super.onDestroy() call is made inside onDestory, which then repeats the
        // shared state reset.
        onDestory();
    }

    /**
     * 清除缓存及已选择的图片状态
     */
    protected void onDestory() {
        super.onDestroy();

        helper.clearCache(); //清除缓存

        //回收内存缓存内容
        if (HW_M_Bimp.bmp.size() > 0) {
            HW_M_Bimp.bmp.clear();
        }
        //清除已选择图片的加载路径内容
        if (HW_M_Bimp.drr.size() > 0) {
            HW_M_Bimp.drr.clear();
        }

        HW_M_Bimp.selectCount = 0;//恢复选择计数
    }


    /**
     * 通过viewId来指定前端对应的视图显示
     *
     * @param viewId 视图Id为预先设定的常量
     */
    protected void showView(int viewId) {
        // Exactly one of the two layouts is left visible.
        switch (viewId) {
            case SHOW_ALBUM_VIEW: {
                layoutAlbum.setVisibility(View.VISIBLE);
                layoutPhoto.setVisibility(View.GONE);
                break;
            }
            case SHOW_PHOTO_VIEW: {
                layoutPhoto.setVisibility(View.VISIBLE);
                layoutAlbum.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

}
