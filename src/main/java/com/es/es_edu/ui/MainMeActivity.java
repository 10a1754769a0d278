/*
 * Shows the user's personal page: a round head image above a grid of function entries whose list
 * comes from the server. onCreate reads the stored user id and type, wires the click handlers,
 * then starts InitAsyncTask, which loads the grid, and GetImgHeadTask, which fetches a record
 * whose memo holds the head image URL. Background results become messages for the one Handler,
 * which fills the grid, starts DownSaveImg on a plain thread to save head.jpg, reloads the grid
 * when the config check asks for it, or clears the session when validation fails. onResume
 * refreshes only after the first load has finished, and onDestroy stops late messages and running
 * tasks.
 */
package com.es.es_edu.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.es.es_edu.adapter.FctAdapter;
import com.es.es_edu.customview.CircleImageView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.AliPayEntity;
import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.provider.AppFilePath;
import com.es.es_edu.provider.ConfigFile;
import com.es.es_edu.service.AliPay_Service;
import com.es.es_edu.service.Fct_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.addressbook.AddressBookActivity;
import com.es.es_edu.ui.addressbook.TchAdsBookActivity;
import com.es.es_edu.ui.addressbook.tch.ChsWchAddBkActivity;
import com.es.es_edu.ui.me.ChangeActivity;
import com.es.es_edu.ui.me.ChangeHeadImgActivity;
import com.es.es_edu.ui.me.FriendCircleActivity;
import com.es.es_edu.ui.me.LifePlanActivity;
import com.es.es_edu.ui.me.MyZoneActivity;
import com.es.es_edu.ui.me.OnLineHelpActivity;
import com.es.es_edu.ui.me.UserInfoActivity;
import com.es.es_edu.ui.me.WagesActivity;
import com.es.es_edu.ui.me.io.IoInfoActivity;
import com.es.es_edu.ui.me.statistics.StatisticsActivity;
import com.es.es_edu.ui.myclass.ChooseClassActivity;
import com.es.es_edu.ui.myclass.MyClassActivity;
import com.es.es_edu.ui.mycollection.MyCollectionActivity;
import com.es.es_edu.ui.onlinepay.PayStatusActivity;
import com.es.es_edu.ui.syssetting.SystemSetActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.FileUtils;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.Utils;
import com.es.es_edu.utils.alipaytools.AliPayTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainMeActivity extends Activity {

    /**
     * Head image view; tapping it opens ChangeHeadImgActivity unless the server marked the user as
     * a guest.
     */
    private CircleImageView circleView;
    private GridView gridView;
    /**
     * Shared by every open method; each one overwrites it with a new Intent before starting its
     * activity.
     */
    private Intent intent = null;


    //下载定义
    private String path = "";

    /**
     * Filled from the GetImgHeadTask reply in GET_HEAD_IMG_SUCCESS; only its first element is
     * read.
     */
    private List<AliPayEntity> paylist = null;

    //获取本地存储UserId
    private String id = "";
    /**
     * Source of the id, user type, login name and server base URL used by every request here;
     * created in onCreate before anything reads it.
     */
    private GetUserInfo userInfo = null;

    private FctAdapter adapter = null;
    /**
     * Entries shown in the grid: either the server's list or, after an error, a single settings
     * entry. onResume treats fewer than two entries as a failed load and reloads.
     */
    private List<FctEntity> list = null;
    /**
     * Trimmed in onCreate; "3" and "4" change the access and address book paths, and the value
     * also feeds UserRight checks.
     */
    private String userType = "";


    //更新配置相关
    private boolean isFirstRunPage = true;
    /**
     * Reset to false before each config check in GET_SERVER_HEAD_IMG and set true only when the
     * check's flag is "true" after the first load.
     */
    private boolean isNeedUpdate = false;

    /**
     * FncCount and newTime are passed to ConfigFile.isNeedUpdate and replaced by the count and
     * time it returns, so each check is made against the previous check's result; e.g. a returned
     * count "12" makes the next call pass "12".
     */
    private int FncCount = 0;
    private String newTime = "";

    /**
     * Result of the latest config check, holding "count", "time" and "flag" when complete.
     */
    private Map<String, String> fncMap = null;

    /**
     * Both tasks are kept so onDestroy can cancel them; initData replaces initTask on each reload,
     * so only the newest load is cancelled.
     */
    private InitAsyncTask initTask = null;
    private GetImgHeadTask getHeadTask = null;

    /**
     * Passed to openWitchActivity so a successful login check opens FriendCircleActivity.
     */
    private static final String FRIEND_GROUP_TAG = "friend_group";

    /**
     * Makes the handler run initData again; sent from onResume and after a positive config check.
     */
    private static final int RELOAD_DATA = 11;

    //异常相关
    private static final int CHECK_ERROR = 100;
    /**
     * These codes are only Handler message what values switched on in handleMessage;
     * SERVER_NONE_DATA and RELOAD_STATUS reach a case that does nothing.
     */
    private static final int SERVER_ERROR = 500;
    private static final int SERVER_NONE_DATA = 600;
    private static final int SERVER_ERROR_TWO = 550;
    private static final int NO_SCHOOL_INFO = 111;
    private static final int RELOAD_STATUS = 123;

    /**
     * Sent by openWitchActivity once the login check for the friend group succeeds.
     */
    private static final int LOAD_FRIED_GROUP_SECCESS = 300;
    /**
     * Sent by DownSaveImg after the image file has been written; the handler then decodes
     * head.jpg.
     */
    private static final int DOWN_FINISH = 200;
    /**
     * Carries the raw GetImgHeadTask reply in msg.obj for parsing on the main thread.
     */
    private static final int GET_HEAD_IMG_SUCCESS = 700;
    /**
     * Sent from onActivityResult after the head image or user info screen reports success, so
     * Glide reloads head.jpg.
     */
    private static final int SET_RESULT_HEAD_IMG = 800;
    /**
     * Sent from onResume to recheck the pay limit, refetch the head image and run the config
     * check.
     */
    private static final int GET_SERVER_HEAD_IMG = 900;

    /**
     * Set true by the download thread when its stream ends and never reset; DOWN_FINISH decodes
     * the file only once it is true.
     */
    private boolean finished = false;

    /**
     * Set first thing in onDestroy so messages still arriving are ignored by the handler.
     */
    private boolean destroyed = false;

    /**
     * True only when AliPayTools.isLimitUse holds and UserRight says this user type must pay; it
     * blocks my class and two of the three address book paths with a renewal toast.
     */
    private boolean isLimitUse = false;

    /**
     * Comes from the server reply in InitAsyncTask; stays false until the grid has loaded.
     */
    private boolean isGuest = false;
    /**
     * True only after a reply that produced a grid list; false after an empty reply, no school
     * info or a parse error, which makes onResume reload.
     */
    private boolean isNormal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_me);
        ExitApplication.getInstance().addActivity(this);
        // userInfo must exist before initUI, since initUI reads userType and the click handlers
        // read id and server data from it.
        userInfo = new GetUserInfo(MainMeActivity.this);
        id = userInfo.getId();
        userType = userInfo.getUserType().trim();
        initUI();
        // Both requests start together; their replies arrive on the main thread in either order.
        initData();
        getServerHeadImg();
    }

    /**
     * initialize this view.
     */
    private void initUI() {

        // Starts empty so the handler can clear and refill it even if the server reply never
        // arrives.
        list = new ArrayList<FctEntity>();

        // When the limit applies but the user type doesn't need to pay, isLimitUse keeps its
        // earlier value, which is false on first creation.
        if (AliPayTools.isLimitUse(MainMeActivity.this)) {
            if (UserRight.isUserNeedToPay(userType, true)) {
                isLimitUse = true;
            }
        } else {
            isLimitUse = false;
        }


        //默认头像
        circleView = (CircleImageView) findViewById(R.id.cover_user_photo);
        // Directory for the head image; "head.jpg" is appended both as the download target and as
        // the file shown.
        path = AppFilePath.HeadImgDir(MainMeActivity.this);

        ///头像控件点击
        circleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isGuest) {
                    openChgHeadImg();
                }
            }
        });

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // The entry's tag selects the screen; a tag with no matching branch does nothing.
                FctEntity temp = (FctEntity) parent.getItemAtPosition(position);
                String tags = temp.getTags().trim();
                String isGuestShow = temp.getIsGuestShow().trim();
                // Settings is checked before the guest rule, so guests can always reach it.
                if (tags.equals("setting")) {
                    openSysSet();
                } else {
                    // Only an exact "false" in isGuestShow blocks a guest; any other value lets
                    // the entry open.
                    if (isGuest && isGuestShow.equals("false")) {
                        Toast.makeText(MainMeActivity.this, "游客无法使用该功能！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (tags.equals("personalinfo")) {
                            openPersonData();
                        } else if (tags.equals("onlinehelp")) {
                            openHelp();
                        } else if (tags.equals("myzone")) {
                            openMyZone();
                        } else if (tags.equals("mycollection")) {
                            openMyCollection();
                        } else if (tags.equals("myclass")) {
                            openMyClass();
                        } else if (tags.equals("addresslist")) {
                            // Type "4" gets TchAdsBookActivity, teacher roles get
                            // ChsWchAddBkActivity and everyone else gets AddressBookActivity; only
                            // the first and last check isLimitUse.
                            if (userType.equals("4")) {
                                openTchBook();
                            } else {
                                if (UserRight.isTchRole(userType)) {
                                    openTchAddBk();
                                } else {
                                    openAddBook();
                                }
                            }
                        } else if (tags.equals("onlinepay")) {
                            openPay();
                        } else if (tags.equals("access")) {
                            openIoInfo();
                        } else if (tags.equals("statistics")) {
                            openStatistics();
                        } else if (tags.equals("changeid")) {
                            openChangeID();
                        } else if (tags.equals("wages") ) {
                            openWages();
                        } else if (tags.equals("lifeplan")) {
                            openLifePlan();
                        }
                    }
                }
            }
        });
    }

    /**
     * initialize the data .
     */
    private void initData() {
        // Called from onCreate and from RELOAD_DATA; each call starts a new InitAsyncTask whose
        // reply rebuilds the grid.
        Log.i("BBBB", "begin load");
        initTask = new InitAsyncTask();
        initTask.execute();

    }

    /**
     * check error.
     */
    private void checkError() {
        try {
            // SessionOverdue.clearDataAndFinish takes the stored id and server base URL; any
            // exception is only printed, leaving the page open.
            SessionOverdue.clearDataAndFinish(MainMeActivity.this, id, userInfo.getServerBaseURL());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getServerHeadImg() {
        // Also called from GET_SERVER_HEAD_IMG, so each resume after the first load fetches the
        // head image record again.
        getHeadTask = new GetImgHeadTask();
        getHeadTask.execute();
    }

    /**
     * open witch activity
     *
     * @param witchActivity
     */
    private void openWitchActivity(final String witchActivity) {

        // Repeats the login with the name and password saved in the "sharedata" preferences, and
        // opens the target screen only if the server accepts them.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    SharedPreferences sharedPreferences = getSharedPreferences("sharedata", MODE_PRIVATE);
                    String userName = sharedPreferences.getString("un", null);//取name值
                    String passWord = sharedPreferences.getString("pw", null);//取psw值
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("loginName", userName);
                    ClientKey.put("passWord", passWord);

                    String classifyName = "Children";
                    String action = "userLoginAction";
                    String UserLoginURL = "/ESEduMobileURL/Login.ashx";
                    String requestUrl = userInfo.getServerBaseURL() + UserLoginURL;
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
                    // An empty reply, "NONE_ACTION" or "NONE_DATA" all send CHECK_ERROR, which
                    // clears the session; any other reply counts as success.
                    if (!TextUtils.isEmpty(result) && !result.equals("NONE_ACTION")) {
                        if (result.equals("NONE_DATA")) {
                            handler.sendEmptyMessage(CHECK_ERROR);
                        } else {

                            // Only FRIEND_GROUP_TAG has a success action; a success reply for any
                            // other tag opens nothing.
                            if (witchActivity.equals(FRIEND_GROUP_TAG)) {
                                handler.sendEmptyMessage(LOAD_FRIED_GROUP_SECCESS);
                            }

                        }
                    } else {
                        handler.sendEmptyMessage(CHECK_ERROR);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failure while handling the reply is treated like a failed login check.
                    handler.sendEmptyMessage(CHECK_ERROR);
                }
            }
        }.execute();
    }


    /**
     * open the PersonData Window
     */
    private void openPersonData() {
        intent = new Intent(this, UserInfoActivity.class);
        // Request code 2 is matched in onActivityResult; a "seccess" result refreshes the head
        // image.
        startActivityForResult(intent, 2);
    }

    /**
     * open the FriendGroup Window
     */
    private void openFriendGroup() {
        // Goes through the login check first; FriendCircleActivity opens only from the
        // LOAD_FRIED_GROUP_SECCESS message.
        openWitchActivity(FRIEND_GROUP_TAG);
    }

    /**
     * open the MyZone Window
     */
    private void openMyZone() {
        intent = new Intent(this, MyZoneActivity.class);
        startActivity(intent);
    }

    /**
     * open the MyCollection Window
     */
    private void openMyCollection() {
        intent = new Intent(MainMeActivity.this, MyCollectionActivity.class);
        // The flag is passed as the string "false", not a boolean extra.
        intent.putExtra("isOnlyExam", "false");
        startActivity(intent);
    }

    /**
     * open the MyClass Window
     */
    private void openMyClass() {
        // Blocked with a renewal toast while isLimitUse is true.
        if (isLimitUse) {
            Toast.makeText(MainMeActivity.this, "请续费才能使用！", Toast.LENGTH_SHORT).show();
        } else {
            intent = new Intent(this, MyClassActivity.class);
            startActivity(intent);
        }
    }

    /**
     * open the help Window
     */
    private void openHelp() {
        intent = new Intent(MainMeActivity.this, OnLineHelpActivity.class);
        startActivity(intent);
    }

    /**
     * open the system setting Window
     */
    private void openSysSet() {
        intent = new Intent(this, SystemSetActivity.class);
        startActivity(intent);
    }

    /**
     * open the change head image window
     */
    private void openChgHeadImg() {
        intent = new Intent(MainMeActivity.this, ChangeHeadImgActivity.class);
        // Request code 1 is matched in onActivityResult so a changed head image is shown at once.
        startActivityForResult(intent, 1);
    }

    /**
     * open the life plan window
     */
    private void openLifePlan() {
        intent = new Intent(MainMeActivity.this, LifePlanActivity.class);
        startActivity(intent);
    }

    /**
     * open the address book window
     */
    private void openAddBook() {

        // Same renewal check as my class; reached only by user types that are neither "4" nor a
        // teacher role.
        if (isLimitUse) {
            Toast.makeText(MainMeActivity.this, "请续费才能使用！", Toast.LENGTH_SHORT).show();
        } else {
            intent = new Intent(MainMeActivity.this, AddressBookActivity.class);
            startActivity(intent);
        }
    }

    /**
     * open the address book window for teacher
     */
    private void openTchBook() {
        // Reached only by user type "4", and blocked while isLimitUse is true.
        if (isLimitUse) {
            Toast.makeText(MainMeActivity.this, "请续费才能使用！", Toast.LENGTH_SHORT).show();
        } else {
            intent = new Intent(MainMeActivity.this, TchAdsBookActivity.class);
            startActivity(intent);
        }
    }

    /**
     * open the address book window for teacher
     */
    private void openTchAddBk() {
        // Reached by teacher roles; unlike the other two address book paths it doesn't check
        // isLimitUse.
        intent = new Intent(MainMeActivity.this, ChsWchAddBkActivity.class);
        startActivity(intent);
    }

    /**
     * open the online pay window
     */
    private void openPay() {
        intent = new Intent(MainMeActivity.this, PayStatusActivity.class);
        startActivity(intent);

    }

    /**
     * when click the access button!!
     */
    private void openIoInfo() {
        // Types "3" and "4" open their own records with their id as studentId; other types pick a
        // class first, told by selectedType "io_info" what to open next.
        if (userType.equals("3") || userType.equals("4")) {
            intent = new Intent(MainMeActivity.this, IoInfoActivity.class);
            intent.putExtra("studentId", userInfo.getId());
            startActivity(intent);
        } else {
            //跳转到班级选择
            intent = new Intent(MainMeActivity.this, ChooseClassActivity.class);
            intent.putExtra("selectedType", "io_info");
            startActivity(intent);
        }
    }

    /**
     * open the Statistics window
     */
    private void openStatistics() {
        intent = new Intent(MainMeActivity.this, StatisticsActivity.class);
        startActivity(intent);
    }

    /**
     * open the ChangeID window
     */
    private void openChangeID() {
        intent = new Intent(MainMeActivity.this, ChangeActivity.class);
        startActivity(intent);
    }

    /**
     * open the wages window
     */
    private void openWages() {
        intent = new Intent(MainMeActivity.this, WagesActivity.class);
        startActivity(intent);
    }


    /**
     * Built while the activity is constructed on the main thread, so every message, including
     * those from DownSaveImg's thread, is handled there; returning false leaves the Handler's own
     * handleMessage to run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // After onDestroy the views and activity must not be touched, so late messages are
            // dropped here.
            if (destroyed) {
                return false;
            }
            switch (msg.what) {
                case SERVER_ERROR:
                    Toast.makeText(MainMeActivity.this, " 服务器错误！ ", Toast.LENGTH_SHORT).show();
                    break;
                // Replaces the grid with a single settings entry so the user can still reach
                // settings; that one-entry list makes the next onResume reload.
                case SERVER_ERROR_TWO:
                    if (list.size() > 0) {
                        list.clear();
                    }
                    list.add(new FctEntity("0", "设置", "", "me", "setting", "7", "true", "true"));
                    adapter = new FctAdapter(MainMeActivity.this, list, "5");
                    gridView.setAdapter(adapter);
                    Toast.makeText(MainMeActivity.this, " 服务器错误！", Toast.LENGTH_SHORT).show();
                    break;

                case GET_SERVER_HEAD_IMG:
                    // Recomputed on each resume because the pay state may have changed while
                    // another screen was open.
                    if (AliPayTools.isLimitUse(MainMeActivity.this)) {
                        if (UserRight.isUserNeedToPay(userInfo.getUserType().trim(), true)) {
                            isLimitUse = true;
                        }
                    } else {
                        isLimitUse = false;
                    }

                    Log.i("BBBB", "GET_SERVER_HEAD_IMG");
                    getServerHeadImg();

                    isNeedUpdate = false;
                    // The "5" page name and the last known count and time go to ConfigFile, which
                    // reports whether this page's function list has changed.
                    fncMap = ConfigFile.isNeedUpdate(MainMeActivity.this, "5", FncCount + "", newTime);

                    // All three keys are required; otherwise no reload is asked for and FncCount
                    // and newTime keep their values.
                    if (fncMap != null && fncMap.containsKey("count") && fncMap.containsKey("time") && fncMap.containsKey("flag")) {
                        newTime = fncMap.get("time");
                        String tmpCount = fncMap.get("count");
                        if (!TextUtils.isEmpty(tmpCount)) {
                            FncCount = Integer.parseInt(tmpCount);
                        } else {
                            FncCount = 0;
                        }

                        if (fncMap.get("flag").equals("true")) {
                            // A positive flag on the first run is ignored, since InitAsyncTask is
                            // already loading fresh data then.
                            if (isFirstRunPage == false) {
                                isNeedUpdate = true;
                            }
                        } else {
                            isNeedUpdate = false;
                        }
                    }

                    if (isNeedUpdate) {
                        handler.sendEmptyMessage(RELOAD_DATA);
                    }
                    // From here on, onResume will run its refresh checks.
                    isFirstRunPage = false;

                    break;


                case CHECK_ERROR:
                    Toast.makeText(MainMeActivity.this, "验证失效，请重新登录", Toast.LENGTH_SHORT).show();
                    // Shows the toast before clearing the session, since checkError may finish
                    // this activity.
                    checkError();
                    break;
                case LOAD_FRIED_GROUP_SECCESS:
                    intent = new Intent(MainMeActivity.this, FriendCircleActivity.class);
                    startActivity(intent);
                    break;

                case DOWN_FINISH:
                    // finished is true only if a download has reached end of stream; a null bitmap
                    // from FileUtils.returnBm falls back to the default face image.
                    if (finished) {
                        Bitmap bm = FileUtils.returnBm(path + "head.jpg");
                        if (bm != null) {
                            circleView.setImageBitmap(bm);
                            Log.i("UpLoadTAG", "下载设置完成");
                        } else {
                            circleView.setImageResource(R.drawable.face);
                        }
                    }
                    break;
                case GET_HEAD_IMG_SUCCESS:

                    try {
                        paylist = new ArrayList<AliPayEntity>();
                        String result = msg.obj.toString();

                        // If the parsed list is empty, get(0) throws and the catch below only
                        // prints it, leaving the current image.
                        paylist = AliPay_Service.getMemoIsPay(result);

                        String memo_url = paylist.get(0).getMemo().trim();
                        String isOpenPay = paylist.get(0).getIsOpenPay().trim();

                        // Both branches of isOpenPay act the same: a non-empty memo starts a
                        // download to head.jpg and an empty one is only logged.
                        if (!TextUtils.isEmpty(isOpenPay) && isOpenPay.equals("true")) {
                            if (!TextUtils.isEmpty(memo_url)) {
                                // Runs on a plain thread because network and file I/O can't run on
                                // the main thread; it reports back through DOWN_FINISH.
                                new Thread(new DownSaveImg(memo_url, path + "head.jpg")).start();
                            } else {
                                Log.e("BBBB", "未设置头像");
                            }
                        } else {
                            if (!TextUtils.isEmpty(memo_url)) {
                                new Thread(new DownSaveImg(memo_url, path + "head.jpg")).start();
                            } else {
                                Log.e("BBBB", "未设置头像");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SET_RESULT_HEAD_IMG:
                    // The path stays the same after a change, so the current time as signature
                    // makes Glide load the file again instead of its cached copy; a load error
                    // shows the default face.
                    Glide.with(MainMeActivity.this).load(path + "head.jpg").signature(new ObjectKey(Utils.getTimeNow())).error(R.drawable.face).into(circleView);
                    break;

                case NO_SCHOOL_INFO:
                    if (list.size() > 0) {
                        list.clear();
                    }
                    // Same single settings entry as SERVER_ERROR_TWO, with a toast about missing
                    // school information.
                    list.add(new FctEntity("0", "设置", "", "me", "setting", "7", "true", "true"));
                    adapter = new FctAdapter(MainMeActivity.this, list, "5");
                    gridView.setAdapter(adapter);
                    Toast.makeText(MainMeActivity.this, "学校信息错误或不完善！请与管理员联系！ ", Toast.LENGTH_SHORT).show();
                    break;
                case SERVER_NONE_DATA:
                    break;
                case RELOAD_STATUS:
                    break;

                case RELOAD_DATA:
                    // Starts a new load; if a reload is asked for twice, two tasks can run and the
                    // later reply sets the grid.
                    initData();
                    break;
            }
            return false;
        }
    });

    /**
     * Loads the function list for the grid from AppInfo.ashx with the token key, user id and page
     * index 5; the reply is parsed on the main thread.
     */
    class InitAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                JSONObject ClientKey = new JSONObject();
                ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MainMeActivity.this));
                ClientKey.put("userId", userInfo.getId());
                int index = 5;
                ClientKey.put("pageIndex", index);

                String classifyName = "Children";

                String action = "getAppFunction";
                String appInfoPath = "/ESEduMobileURL/SysSetting/AppInfo.ashx";
                String requestUrl = userInfo.getServerBaseURL() + appInfoPath;
                result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
            } catch (Exception ex) {
                // On any exception the reply stays empty, which onPostExecute treats as a server
                // error.
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("BBBB", "result:" + result);
            try {


                // Set on every reply, failed or not, so onResume starts its refresh checks from
                // now on.
                isFirstRunPage = false;
                if (TextUtils.isEmpty(result)) {
                    isNormal = false;
                    handler.sendEmptyMessage(SERVER_ERROR_TWO);
                } else {
                    // This exact reply means the school is not set up; it shows the settings-only
                    // grid.
                    if (result.equals("NO_CORRESPONDING_SCHOOL")) {
                        isNormal = false;
                        handler.sendEmptyMessage(NO_SCHOOL_INFO);
                    } else {
                        isNormal = true;
                        // The guest flag comes from the same reply as the list, so guest rules
                        // apply only after this point.
                        list = Fct_Service.getHomeList(result);
                        isGuest = Fct_Service.isGuest(result);
                        adapter = new FctAdapter(MainMeActivity.this, list, "5");
                        gridView.setAdapter(adapter);
                    }
                }
            } catch (Exception e) {
                // A parse failure is treated like an empty reply: settings-only grid and isNormal
                // false.
                e.printStackTrace();
                isNormal = false;
                handler.sendEmptyMessage(SERVER_ERROR_TWO);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Asks UserInfo.ashx with action "getServerPayInfo" for the record whose memo holds the head
     * image URL; parsing happens in GET_HEAD_IMG_SUCCESS.
     */
    class GetImgHeadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {

                JSONObject ClientKey = new JSONObject();
                ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MainMeActivity.this));
                ClientKey.put("userId", userInfo.getId());
                ClientKey.put("loginName", userInfo.getLoginName());

                String classifyName = "Children";
                String action = "getServerPayInfo";
                String UserLoginURL = "/ESEduMobileURL/MyZone/UserInfo.ashx";
                String requestUrl = userInfo.getServerBaseURL() + UserLoginURL;
                result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.i("AAAA", result);
            try {
                // An empty reply shows a server error toast; "NONE_DATA" sends SERVER_NONE_DATA,
                // whose case does nothing.
                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(SERVER_ERROR);

                } else {
                    if (result.equals("NONE_DATA")) {
                        handler.sendEmptyMessage(SERVER_NONE_DATA);

                    } else {
                        // With no head image set, the current image is left as it is.
                        if (result.equals("head_img_empty")) {
                            Log.e("EEEE", "未设置头像");
                        } else {
                            // obtainMessage puts the raw reply string in msg.obj for
                            // GET_HEAD_IMG_SUCCESS.
                            Message msg = handler.obtainMessage(GET_HEAD_IMG_SUCCESS, result);
                            handler.sendMessage(msg);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    //下载图片存储
    private class DownSaveImg implements Runnable {
        /**
         * URL to read from and file to write; downloadSize counts bytes written during this run.
         */
        String imgURl;
        String savePath;
        int downloadSize = 0;


        public DownSaveImg(String imgURl, String savePath) {
            this.imgURl = imgURl;
            this.savePath = savePath;
        }

        /**
         * Streams the URL into savePath and sends DOWN_FINISH on success; failures are only
         * logged, so the shown image stays unchanged.
         */
        @Override
        public void run() {
            Log.i("UpLoadTAG", imgURl);
            Log.i("UpLoadTAG", savePath);
            RandomAccessFile fos = null;
            URL url = null;
            URLConnection conn = null;
            BufferedInputStream bis = null;
            // 1024 bytes per read; the buffered stream uses the same size.
            byte[] buf = new byte[1024];//下载缓冲区
            File file = new File(savePath);
            try {
                url = new URL(imgURl);
                conn = url.openConnection();
                // Connect and read each give up after 5000 ms with an exception, caught below.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setAllowUserInteraction(true);
                // Mode "rwd" writes file content straight to storage; setLength(0) truncates the
                // old head.jpg so a smaller image leaves no old trailing bytes.
                fos = new RandomAccessFile(file, "rwd"); //文件保存类
                fos.setLength(0);
                bis = new BufferedInputStream(conn.getInputStream(), buf.length); //从URL获取输入流
                int len = 0;
                // Reads until read returns -1 at end of stream, writing each chunk in order.
                while (true) {
                    len = bis.read(buf, 0, buf.length);

                    if (len == -1) {
                        finished = true;
                        Log.e("UpLoadTAG", "下载完成");
                        break;
                    } else {
                        fos.write(buf, 0, len);
                        // After each write, file.length() normally equals downloadSize plus len,
                        // so the else branch runs; e.g. reads of 1024 and 300 bytes leave
                        // downloadSize at 1324.
                        if ((downloadSize + len) > file.length()) {
                            downloadSize = (int) file.length();
                            finished = true;
                        } else {
                            downloadSize += len;
                        }
                    }
                }

                //关闭处理。。。。。

                if (bis != null)
                    bis.close();

                if (fos != null)
                    fos.close();

                // Reached only when the whole stream was read without an exception.
                handler.sendEmptyMessage(DOWN_FINISH);

            } catch (Exception e) {
                Log.e("UpLoadTAG", "download error Exception " + e.getMessage());
                e.printStackTrace();
            } finally {
                // Closes again in case an exception skipped the closes above.
                try {
                    if (bis != null)
                        bis.close();
                    if (fos != null)
                        fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Skipped until the first load has finished; after that every resume rechecks the head image
     * and config.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("EEEE", "ME onResume");
        if (!isFirstRunPage) {
            handler.sendEmptyMessage(GET_SERVER_HEAD_IMG);
            // Reloads when the last load failed, the list is missing, or it holds fewer than two
            // entries, as in the settings-only fallback.
            if (!isNormal || list == null || list.size() < 2) {
                handler.sendEmptyMessage(RELOAD_DATA);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("EEEE", "ME onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("EEEE", "ME onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("EEEE", "ME onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("EEEE", "ME onStop");
    }


    @Override
    protected void onDestroy() {
        // Set before messages are removed so anything posted in between is still ignored.
        destroyed = true;
        // A null token removes every pending message and callback for this handler.
        handler.removeCallbacksAndMessages(null);
        if (initTask != null) {
            // Cancels only a task that is still running; a finished or cancelled task is left as
            // it is.
            if (!initTask.isCancelled() && initTask.getStatus() != AsyncTask.Status.FINISHED) {
                initTask.cancel(true);
                initTask = null;
            }
        }

        if (getHeadTask != null) {
            if (!getHeadTask.isCancelled() && getHeadTask.getStatus() != AsyncTask.Status.FINISHED) {
                getHeadTask.cancel(true);
                getHeadTask = null;
            }
        }

        Log.i("EEEE", "ME onDestroy");
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from openChgHeadImg and 2 from openPersonData; both refresh the
        // head image when the result extra is "seccess", and both read data's extras whenever the
        // result code matches.
        if (requestCode == 1) {
            if (resultCode == ChangeHeadImgActivity.RESULT_CODE) {
                String strResult = data.getExtras().getString("result");
                if (!TextUtils.isEmpty(strResult) && strResult.equals("seccess")) {
                    handler.sendEmptyMessage(SET_RESULT_HEAD_IMG);
                }
            }
        }

        if (requestCode == 2) {
            if (resultCode == UserInfoActivity.RESULT_CODE) {
                String strResult = data.getExtras().getString("result");
                if (!TextUtils.isEmpty(strResult) && strResult.equals("seccess")) {
                    handler.sendEmptyMessage(SET_RESULT_HEAD_IMG);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
