/*
 * Shows a grid preview of the image paths staged in Bimp.drr, lets the user pick a target album
 * from a spinner filled by a server request, and opens the upload screen for that album. onCreate
 * registers each existing file with the media store and copies the paths into imgList for the grid
 * adapter, then builds the UI and starts the album fetch. When the fetch finishes, the spinner
 * adapter is set and a SET_CURRENT_ALBUM message selects the album whose id matches the
 * "current_album_id" extra. When the upload screen returns 200 for request 3, or back is pressed,
 * this screen finishes with result 200 and "result" = "seccess".
 */
package com.es.es_edu.ui.me;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.adapter.SelectedImgPreiewAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ClassAlbum_Entity;
import com.es.es_edu.service.ClassAlbumList_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MySelectedImgPreActivity extends Activity {

    private GridView gridView_ShowSelectedImg;
    private SelectedImgPreiewAdapter selectPreviewImgAdapter;

    /**
     * Replaced as a whole in onPostExecute and handed to the spinner adapter; the selection
     * listener and the preselect loop both index into it, so it must stay the same list the
     * adapter holds.
     */
    private List<ClassAlbum_Entity> getAlbumList = new ArrayList<ClassAlbum_Entity>();
    private Spinner spinner_ChooserAlbum;
    private ArrayAdapter<ClassAlbum_Entity> spinnerAdapter;
    /**
     * Stays "" until the spinner reports a selection; the upload button passes whatever value
     * these two fields hold at click time.
     */
    private String selectedAlbumID = "";
    private String selectedAlbumName = "";

    private Button btnBack;
    private Button sendToUpLoad;
    private Intent intent = null;
    private GetUserInfo userInfo = null;

    /**
     * Set from the launching intent's extra and compared against trimmed album ids to preselect
     * the spinner.
     */
    private String current_album_id = "";//当前相册 id
    /**
     * Built once in onCreate, one entry per Bimp.drr entry, and passed to the grid adapter.
     */
    private List<String> imgList =null;

    /**
     * Created while the activity is constructed on the main thread, so messages sent from
     * onPostExecute are handled on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the current Bimp.drr count joined with msg.obj, so a sender of what 0 must
                // supply a non-null obj.
                case 0:
                    Toast.makeText(MySelectedImgPreActivity.this,
                            Bimp.drr.size()+ ":" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                // Picks the first album whose trimmed id equals current_album_id; for ids [" 7",
                // "9"] and current "9" the loop stops at index 1, and with no match the spinner
                // keeps its default item.
                case SET_CURRENT_ALBUM:
                    if (getAlbumList != null) {
                        for (int i = 0; i < getAlbumList.size(); i++) {
                            if (current_album_id.equals(getAlbumList.get(i).getId().trim())) {
                                spinner_ChooserAlbum.setSelection(i);
                                break;
                            }
                        }
                    }
                    break;
                case NONE_DATA:
                    Toast.makeText(MySelectedImgPreActivity.this,
                            "无相册！请先创建相册！", Toast.LENGTH_SHORT).show();
                    break;
                case SERVER_ERROR:
                    Toast.makeText(MySelectedImgPreActivity.this,
                            "服务器错误！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private static final int SET_CURRENT_ALBUM = 10;
    private static final int NONE_DATA = 400;
    private static final int SERVER_ERROR = 500;

    /**
     * Back with repeat count 0 finishes with the 200 result; false is returned so the event is not
     * reported as consumed.
     */
    @Override
    public boolean onKeyDown ( int keyCode, KeyEvent event){
        /**按返回键时要执行的操作*/
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishThisActivity();
        }
        return false;
    }

    /**
     * Because super is not called, no key event reaches views or onKeyDown through normal
     * dispatch; back is acted on here on ACTION_DOWN only.
     */
    @Override
    public boolean dispatchKeyEvent (KeyEvent event){
        /** 按下返回键时结束当前界面，其他按键不再分发 */
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finishThisActivity();
            }
        }
        return false;
    }

    /**
     * 结束当前的Activity
     */
    private void finishThisActivity() {
        // 200 and "seccess" are the exact values MyZoneActivity tests before refetching its album
        // list.
        Intent intent = new Intent();
        intent.putExtra("result", "seccess");
        setResult(200, intent);
        this.finish();
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 3 is the upload screen started by the upload button; a 200 from it closes this
        // screen too, passing the same result on to the caller.
        if (requestCode == 3 && resultCode == 200) {
            finishThisActivity();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_selected_img_pre);
        ExitApplication.getInstance().addActivity(this);

        current_album_id = getIntent().getStringExtra("current_album_id");

        imgList =new ArrayList<String>();
        // Every entry, empty ones included, is copied into imgList so grid positions match
        // Bimp.drr indices; only non-empty paths whose file exists are registered with the media
        // store.
        for(int i=0;i<Bimp.drr.size();i++){
            String photo_path= Bimp.drr.get(i);
            if (!TextUtils.isEmpty(photo_path)) {
                File f =new File(photo_path);
                if(f.exists()){
                    addImageGallery(f);
                }
            }
            imgList.add(new String(photo_path));
        }

        // initUI must run first: it creates userInfo, which the background request reads, and the
        // spinner that onPostExecute fills.
        initUI();
        initData();
    }

    private void initUI() {
        userInfo = new GetUserInfo(this);
        btnBack = (Button) findViewById(R.id.btnBack);
        sendToUpLoad = (Button) findViewById(R.id.btnToUpLoad);
        spinner_ChooserAlbum = (Spinner) findViewById(R.id.activity_selected_img_preview_spinnerUploadAlbum);
        gridView_ShowSelectedImg = (GridView) findViewById(R.id.activity_selected_img_preview_gridViewUpload);
        selectPreviewImgAdapter = new SelectedImgPreiewAdapter(this,imgList);
        gridView_ShowSelectedImg.setAdapter(selectPreviewImgAdapter);

        // 上传---按钮
        sendToUpLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MySelectedImgPreActivity.this, MtpUpImgActivity.class);
                // Sends the album chosen in the spinner under the key "current_album_id", the same
                // key this screen reads from its own intent.
                intent.putExtra("current_album_id", selectedAlbumID);
                intent.putExtra("selectedAlbumName", selectedAlbumName);
                // Request code 3 ties the upload screen's 200 result to onActivityResult.
                startActivityForResult(intent, 3);

            }
        });

        // 返回---按钮
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the hardware back key, this finishes without setting a result, so the
                // caller gets no 200 and does not refetch.
                finish();
            }
        });
        // 相册选择---相册列表
        spinner_ChooserAlbum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent,
                    View view, int position, long id) {

                // position indexes getAlbumList, which is the list given to spinnerAdapter, so the
                // two stay aligned.
                selectedAlbumID = getAlbumList.get(position).getId();
                selectedAlbumName = getAlbumList.get(position).getTitle();

                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

    }

    private void initData() {

        // doInBackground runs off the main thread and only builds and posts the request;
        // onPostExecute runs on the main thread and touches views.
        new AsyncTask<String, Integer, String>() {
            // 执行后台耗时操作
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {

                    // Login details from userInfo and the token are sent as the client key JSON
                    // with each request.
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MySelectedImgPreActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("loginName", userInfo.getLoginName());
                    ClientKey.put("userType", userInfo.getUserType());

                    String classifyName = "Children";
                    String action = "getMyAlbumListInfo";

                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyZone/MyAlbum.ashx";

                    // Any exception leaves result as "", which onPostExecute reports as a server
                    // error.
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
                    // Three outcomes: empty result is a server error, the literal "NONE_DATA"
                    // means no albums, anything else is parsed as the album list.
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);
                        return;
                    }
                    if (result.equals("NONE_DATA")) {
                        handler.sendEmptyMessage(NONE_DATA);
                    } else {
                        // A parse failure is caught below and only printed, so no toast is shown
                        // and the spinner stays empty.
                        getAlbumList = ClassAlbumList_Service.getClassAlbumList(result);
                        spinnerAdapter = new ArrayAdapter<ClassAlbum_Entity>(MySelectedImgPreActivity.this, android.R.layout.simple_spinner_item,
                                getAlbumList);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_ChooserAlbum.setAdapter(spinnerAdapter);
                        // Sent only after the adapter is set, so the preselect loop can select an
                        // index that exists.
                        handler.sendEmptyMessage(SET_CURRENT_ALBUM);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * 选择图片弹出框
     *
     */
    public class ChooceImgPopWindows extends PopupWindow implements View.OnClickListener {
        /**
         * Inflates the popup layout, starts its fade and slide-in animations, sizes it to the full
         * parent, and shows it at the bottom during construction, so creating an instance displays
         * it at once.
         */
        public ChooceImgPopWindows(Context context, View parent) {
            // 实例化ContentView
            View view = View.inflate(context, R.layout.choose_img_popwin, null);
            // 渐变效果
            Animation scaleAnim = AnimationUtils.loadAnimation(context, R.anim.fade_ins);
            view.startAnimation(scaleAnim);
            // 实例化LinearLayout中的UI
            LinearLayout ll_popwin = (LinearLayout) view.findViewById(R.id.choose_img_popwin_ll_popup);
            Animation pushAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2);
            ll_popwin.startAnimation(pushAnim);
            // 设置弹出窗体的宽高
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setBackgroundDrawable(new BitmapDrawable(null, ""));
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            // 设置SelectPicPopupWindow的View
            this.setContentView(view);
            // 在底部显示
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            // update applies the settings made above to the popup now showing.
            this.update();

            // 实例化Button
            Button btnCamera = (Button) view.findViewById(R.id.choose_img_popwin_camera);
            Button btnAlbum = (Button) view.findViewById(R.id.choose_img_popwin_photo);
            Button btnCancel = (Button) view.findViewById(R.id.choose_img_popwin_cancel);

            // 添加监听
            btnCamera.setOnClickListener(this);
            btnAlbum.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the cancel button acts; camera and album clicks reach the empty default
                // branch.
                case R.id.choose_img_popwin_cancel:
                    // 关闭窗口
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        Log.i("BBBB", "MySelectedImgPreActivity-----onRestart");
        super.onRestart();
    }

    //将图片添加到Gallery
    private void addImageGallery(File file) {
        // Looks for an existing media row with the same DATA path and inserts one only when none
        // is found, so repeated previews of one file add no duplicate rows; the scan broadcast is
        // sent either way.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null);
        // A null cursor counts as no existing row, so the insert still runs.
        boolean exists = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        if (!exists) {
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        Uri uri = Uri.fromFile(file);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
    }

}
