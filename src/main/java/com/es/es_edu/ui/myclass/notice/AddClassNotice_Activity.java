/*
 * Lets a user write a class notice, pick target classes, common groups and custom groups, and post
 * it to the server. onCreate builds the views and starts initData, whose background POST returns
 * one reply string that is parsed into the school, class and group lists; the outcome goes through
 * the shared handler, which calls bindData to build one checkbox per class or group. Each checkbox
 * listener keeps one of three id maps in step with what is checked, refusing entries whose member
 * count is not a positive number. Tapping publish validates the title, content, selection and
 * school, asks for confirmation, then configPblsh joins the map keys into comma lists and posts
 * them; the handler shows the outcome and closes the screen on success or on fatal errors.
 */
package com.es.es_edu.ui.myclass.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.customview.WordWrapView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.entity.SchoolEntity;
import com.es.es_edu.entity.notice.temp.CommonGroup;
import com.es.es_edu.entity.notice.temp.CustomGroup;
import com.es.es_edu.service.ClassService;
import com.es.es_edu.service.NoticeTempService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发布班级通知页面
 *
 */
public class AddClassNotice_Activity extends Activity implements View.OnClickListener {

    private Button btnBack = null;
    private Button btnAdd = null;
    private EditText editTtitle = null, editContent = null;
    /**
     * Wrapping containers that hold the dynamically created checkboxes for classes, common groups
     * and custom groups; bindData empties and refills all three.
     */
    private WordWrapView llClass = null, llComGroup = null, llCustmGroup = null;
    private LinearLayout llSmsContrl = null;
    private Spinner schoolSpinner;
    /**
     * Trimmed copies of the edit fields, taken when publish is tapped; configPblsh reads these
     * fields on its background thread rather than reading the views.
     */
    private String title = "", content = "";

    /**
     * Value handed to setResult; kept public so a calling screen can compare it with the result
     * code it receives.
     */
    public static final int RESULT_CODE = 200;// 回传调用页面的值

    /**
     * These codes and the ones below are used only as Message.what values for the handler; each is
     * picked by a server reply, a parse outcome or a rejected checkbox.
     */
    private static final int ENVEN_NO_RIGHT = 300;// 该用户尚未获取该权限，请与管理员联系
    private static final int NO_RIGHT = 400;// 该用户无此权限
    private static final int SERVER_ERROR = 500;// 服务器连接错误
    private static final int ADD_SUCCESS = 600;// 添加成功
    private static final int ADD_FALSE = 700;// 添加失败

    private static final int NONE_CLASS = 11;// 未找到对应班级信息
    private static final int BIND_DATA = 12;// 绑定数据
    private static final int INFO_NOT_FULL = 13;// 用户信息未完善或相关联信息未配置
    private static final int DATA_ERROR = 14;// 分组人数为0
    private static final int NO_SMS_RIGHT = 15;// 短信发送权限未配置

    /**
     * tempID is never reset, so a second bindData run keeps numbering upward from where the first
     * stopped, and every generated checkbox id stays distinct within this screen.
     */
    private int count = 0, tempID = 0;// tempID 用于动态生成控件的ID
    /**
     * Comma-joined id lists rebuilt from the three maps at the start of each configPblsh call;
     * each stays the empty string when nothing of that kind is chosen.
     */
    private String classIds = "", comGroupIds = "", custmGroupIds = "";

    /**
     * Each map stores a selected id as both key and value, so it works as a set: checking the same
     * id twice keeps one entry, and only the keys are read when publishing.
     */
    private Map<String, String> classMap = null, comMap = null, custmMap = null;
    /**
     * True until the first bindData finishes; it gates both parsing the school list and building
     * the spinner adapter, so those happen once.
     */
    private boolean isFirst = true;
    /**
     * Filled from the server reply; only the exact string false raises the NO_SMS_RIGHT message.
     */
    private String isSmsRight = ""; // 是否具有发送短信权限
    /**
     * Updated by the spinner's selection listener; while it is empty, publishing is refused with a
     * toast.
     */
    private String slctSchlID = ""; // 选择的学校ID

    private GetUserInfo userInfo = null;
    /**
     * Replaced by the parsed lists in initData, so the checkbox listeners look up counts in
     * whatever list was assigned last.
     */
    private List<Class_Entity> classLists = null;
    private List<SchoolEntity> schoolList = null;
    private List<CommonGroup> comList = null;
    private List<CustomGroup> custmList = null;
    private ArrayAdapter<SchoolEntity> spinnerAdapter;// 学校下拉框适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_class_notice);
        // Adds this activity to the shared ExitApplication instance.
        ExitApplication.getInstance().addActivity(this);
        // initUI must run first: it creates the lists, maps and userInfo that initData's task and
        // the later handler callbacks use.
        initUI();
        initData();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // Supplies the user id and the server base URL for both requests on this screen.
        userInfo = new GetUserInfo(this);
        classLists = new ArrayList<Class_Entity>();
        schoolList = new ArrayList<SchoolEntity>();
        comList = new ArrayList<CommonGroup>();
        custmList = new ArrayList<CustomGroup>();
        classMap = new HashMap<String, String>();
        comMap = new HashMap<String, String>();
        custmMap = new HashMap<String, String>();

        btnBack = (Button) findViewById(R.id.btnBack);
        btnAdd = (Button) findViewById(R.id.btnPblsh);
        editTtitle = (EditText) findViewById(R.id.editTitle);
        editContent = (EditText) findViewById(R.id.editContent);
        schoolSpinner = (Spinner) findViewById(R.id.spinnerSchool);
        llClass = (WordWrapView) findViewById(R.id.llClass);
        llComGroup = (WordWrapView) findViewById(R.id.llComGroup);
        llCustmGroup = (WordWrapView) findViewById(R.id.llCustmGroup);
        llSmsContrl = (LinearLayout) findViewById(R.id.llSmsContrl);

        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        schoolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener reads schoolList by position, so an empty list is skipped;
                // slctSchlID then keeps its previous value, which is empty on a first load.
                if (schoolList.size() > 0) {
                    slctSchlID = schoolList.get(position).getId();
                }
                // The spinner is made visible on every callback, whether or not an item was
                // chosen.
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Loads everything the form needs in one POST; the background step only fetches, and all
        // parsing happens in onPostExecute on the main thread, where the outcome becomes a handler
        // message.
        new AsyncTask<String, Integer, String>() {
            String result = "";

            protected String doInBackground(String... params) {
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AddClassNotice_Activity.this));
                    ClientKey.put("userId", userInfo.getId());
                    String classifyName = "Children";
                    String action = "getClsNoticeTemple";
                    String requestUrl = userInfo.getServerBaseURL()
                            + "/ESEduMobileURL/MyClass/ClsNoticeYnSdjjy.ashx";
                    result = NetUtils
                            .PostDataToServer(requestUrl, action, ClientKey, classifyName);
                } catch (Exception ex) {
                    // Any failure while building or sending the request leaves result as the empty
                    // string, which onPostExecute treats as a server error.
                    ex.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.i("KKKK", "result:" + result);
                try {
                    // Branches are checked in order: empty reply, the two exact permission
                    // strings, and anything else is treated as a data reply to parse.
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    } else if (result.equals("ENVEN_NO_RIGHT")) {
                        handler.sendEmptyMessage(ENVEN_NO_RIGHT);
                    } else if (result.equals("NO_RIGHT")) {
                        handler.sendEmptyMessage(NO_RIGHT);
                    } else {
                        // On a first load the school list comes from this reply; later loads keep
                        // the list already bound to the spinner.
                        if (isFirst) {
                            schoolList = ClassService.getSchoolList(result);
                        }
                        //短信发送管家权限
                        isSmsRight = ClassService.getRight(result);
                        // A missing SMS right only raises a message; loading continues and the
                        // classes and groups are still parsed.
                        if (isSmsRight.equals("false")) {
                            handler.sendEmptyMessage(NO_SMS_RIGHT);
                        }
                        classLists = ClassService.getClassList(result);
                        comList = NoticeTempService.getCommonGroup(result);
                        custmList = NoticeTempService.getCustomGroup(result);
                        // With no classes the form stays empty and only a toast is shown, even if
                        // common or custom groups were returned, because groups are bound only
                        // through BIND_DATA.
                        if (classLists.size() < 1) {
                            handler.sendEmptyMessage(NONE_CLASS);
                        } else {
                            handler.sendEmptyMessage(BIND_DATA);// 绑定数据
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure on any list closes the screen through the SERVER_ERROR
                    // branch of the handler.
                    handler.sendEmptyMessage(SERVER_ERROR);
                }
            }
        }.execute();
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // Selections and views are cleared first so a repeated call rebuilds the checkboxes from
        // the current lists instead of appending to old ones or keeping ids of entries no longer
        // listed.
        classMap.clear();
        comMap.clear();
        custmMap.clear();
        llClass.removeAllViews();
        llComGroup.removeAllViews();
        llCustmGroup.removeAllViews();
        if (isFirst) {
            // 配置所属学校下拉框
            spinnerAdapter = new ArrayAdapter<SchoolEntity>(this,
                    android.R.layout.simple_spinner_item, schoolList);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            schoolSpinner.setAdapter(spinnerAdapter);

            // Once filled, the spinner is disabled, so the user cannot pick another school from
            // it.
            schoolSpinner.setEnabled(false);
        }
        for (int i = 0; i < classLists.size(); i++) {
            final CheckBox cbBox = new CheckBox(this);
            // Label format is [grade]class(count); for example grade One, class 2 with a count of
            // 35 shows as [One]2(35).
            cbBox.setText("[" + classLists.get(i).getGradeName() + "]"
                    + classLists.get(i).getClassName() + "(" + classLists.get(i).getCount() + ")");
            cbBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_eight));
            // The trimmed class id becomes the tag, and the listener later matches it against
            // classLists to find the member count.
            String tempTag = classLists.get(i).getId().trim();
            cbBox.setTag(tempTag);
            tempID++;
            cbBox.setId(tempID);
            cbBox.setChecked(false);

            cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // The listener re-reads the tag and searches the whole list instead of holding
                    // the entity, and it accepts the box once any entry with this id has a
                    // positive count.
                    String tempTag = cbBox.getTag().toString().trim();
                    if (isChecked) {
                        // 判断班级人数是否为0
                        boolean isCanAdd = false;
                        for (int j = 0; j < classLists.size(); j++) {
                            String tmpCount = classLists.get(j).getCount().trim();
                            String cTags = classLists.get(j).getId().trim();
                            if (cTags.equals(tempTag)) {
                                // Only a non-empty numeric count above zero allows selection: a
                                // count of 35 adds the id, while 0, an empty string or a
                                // non-numeric value leaves isCanAdd false.
                                if(!TextUtils.isEmpty(tmpCount) && CheckTelNumber.isNumeric(tmpCount)){
                                    int num = Integer.parseInt(tmpCount);
                                    if (num > 0) {
                                        classMap.put(tempTag, tempTag);
                                        isCanAdd = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Unchecking a rejected box fires this same listener again with isChecked
                        // false; that pass finds no map entry to remove, so the map stays
                        // unchanged.
                        if (!isCanAdd) {
                            cbBox.setChecked(false);
                            handler.sendEmptyMessage(DATA_ERROR);
                        }
                    } else {
                        if (classMap.containsKey(tempTag)) {
                            classMap.remove(tempTag);
                        }
                    }
                }
            });
            llClass.addView(cbBox);
        }

        // Common groups follow the same pattern as classes, using the group id as tag and the
        // group's user count for the zero check; accepted selections go to comMap.
        for (int i = 0; i < comList.size(); i++) {
            final CheckBox cbBox = new CheckBox(this);
            cbBox.setText(comList.get(i).getComName());
            cbBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_eight));
            String tempTag = comList.get(i).getComId().trim();
            cbBox.setTag(tempTag);

            tempID++;
            cbBox.setId(tempID);
            cbBox.setChecked(false);

            cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    String tempTag = cbBox.getTag().toString().trim();
                    if (isChecked) {
                        // 判断分组人数是否为0
                        boolean isCanAdd = false;
                        for (int j = 0; j < comList.size(); j++) {
                            String tmpCount = comList.get(j).getComUserCount().trim();
                            String cTags = comList.get(j).getComId().trim();
                            if (cTags.equals(tempTag)) {
                                if(!TextUtils.isEmpty(tmpCount) && CheckTelNumber.isNumeric(tmpCount)){
                                    int num = Integer.parseInt(tmpCount);
                                    if (num > 0) {
                                        comMap.put(tempTag, tempTag);
                                        isCanAdd = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!isCanAdd) {
                            cbBox.setChecked(false);
                            handler.sendEmptyMessage(DATA_ERROR);
                        }
                    } else {
                        if (comMap.containsKey(tempTag)) {
                            comMap.remove(tempTag);
                        }
                    }
                }
            });
            llComGroup.addView(cbBox);
        }

        // Custom groups repeat the pattern with their own id and user count, filling custmMap;
        // unlike the other two loops, the label text is trimmed here.
        for (int i = 0; i < custmList.size(); i++) {
            final CheckBox cbBox = new CheckBox(this);
            String cTxt = custmList.get(i).getCustmName().trim();
            cbBox.setText(cTxt);
            cbBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_eight));
            String tempTag = custmList.get(i).getCustmId().trim();
            cbBox.setTag(tempTag);

            tempID++;
            cbBox.setId(tempID);
            cbBox.setChecked(false);

            cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    String tempTag = cbBox.getTag().toString().trim();
                    if (isChecked) {
                        // 判断分组人数是否为0
                        boolean isCanAdd = false;
                        for (int j = 0; j < custmList.size(); j++) {
                            String tmpCount = custmList.get(j).getCustmUserCount().trim();
                            String cTags = custmList.get(j).getCustmId().trim();
                            if (cTags.equals(tempTag)) {
                                if(!TextUtils.isEmpty(tmpCount) && CheckTelNumber.isNumeric(tmpCount)){
                                    int num = Integer.parseInt(tmpCount);
                                    if (num > 0) {
                                        custmMap.put(tempTag, tempTag);
                                        isCanAdd = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!isCanAdd) {
                            cbBox.setChecked(false);
                            handler.sendEmptyMessage(DATA_ERROR);
                        }
                    } else {
                        if (custmMap.containsKey(tempTag)) {
                            custmMap.remove(tempTag);
                        }
                    }
                }
            });
            llCustmGroup.addView(cbBox);
        }
        isFirst = false;
    }

    /**
     * 配置发布
     */
    private void configPblsh() {
        // The three id strings are reset before joining so a second publish attempt does not
        // append to ids from an earlier one.
        classIds = "";
        comGroupIds = "";
        custmGroupIds = "";
        // Keys are joined with a trailing comma that is cut off afterwards; with keys 4 and 9 the
        // string goes from 4,9, to 4,9. Order follows HashMap iteration, not the order the boxes
        // were checked.
        for (Map.Entry<String, String> entry : classMap.entrySet()) {
            classIds += entry.getKey() + ",";
        }
        // The size check avoids cutting a character from an empty string, which substring would
        // reject with an exception.
        if (classMap.size() > 0) {
            classIds = classIds.substring(0, classIds.length() - 1);
        }
        for (Map.Entry<String, String> entry : comMap.entrySet()) {
            comGroupIds += entry.getKey() + ",";
        }
        if (comMap.size() > 0) {
            comGroupIds = comGroupIds.substring(0, comGroupIds.length() - 1);
        }
        for (Map.Entry<String, String> entry : custmMap.entrySet()) {
            custmGroupIds += entry.getKey() + ",";
        }
        if (custmMap.size() > 0) {
            custmGroupIds = custmGroupIds.substring(0, custmGroupIds.length() - 1);
        }
        // The request reads the id strings, title and content from fields set on the main thread
        // before execute; isSendSms is always sent as the string true.
        new AsyncTask<String, Integer, String>() {

            protected String doInBackground(String... params) {
                String result = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(AddClassNotice_Activity.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("classIds", classIds);
                    ClientKey.put("title", title);
                    ClientKey.put("content", content);
                    ClientKey.put("commonGroupIds", comGroupIds);
                    ClientKey.put("customGroupIds", custmGroupIds);
                    ClientKey.put("isSendSms", "true");
                    String classifyName = "Children";
                    String action = "addSmsClassNotice";
                    String requestUrl = userInfo.getServerBaseURL()
                            + "/ESEduMobileURL/MyClass/ClsNoticeYnSdjjy.ashx";
                    result = NetUtils
                            .PostDataToServer(requestUrl, action, ClientKey, classifyName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.i("BBBB", "result:" + result);
                try {
                    // Replies are matched exactly; any non-empty reply other than the three known
                    // ones counts as a failed add and keeps the screen open for another try.
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    } else if (result.equals("success")) {
                        handler.sendEmptyMessage(ADD_SUCCESS);
                    } else if (result.equals("userInfoNotFull")) {
                        handler.sendEmptyMessage(INFO_NOT_FULL);
                    } else if (result.equals("NO_RIGHT")) {
                        handler.sendEmptyMessage(NO_RIGHT);
                    } else {
                        handler.sendEmptyMessage(ADD_FALSE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * 是否确认发布
     */
    private void isConfigPblsh() {
        // Publishing goes ahead only through the positive button, which calls configPblsh after
        // closing the dialog; cancel just dismisses it and keeps the form as filled in.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_pblsh);
        builder.setPositiveButton(R.string.config,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        configPblsh();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * Created with the activity on the main thread, so every message, whether from onPostExecute
     * or a checkbox listener, is handled there and may touch views. Codes that end with finish
     * leave without setting a result; only ADD_SUCCESS goes through finishThisActivity.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SERVER_ERROR:
                    Toast.makeText(AddClassNotice_Activity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case ENVEN_NO_RIGHT:
                    Toast.makeText(AddClassNotice_Activity.this,
                            "对不起，您尚未获取该权限，请与管理员联系！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case NO_RIGHT:
                    Toast.makeText(AddClassNotice_Activity.this,
                            "对不起，您无该权限！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case NONE_CLASS:
                    Toast.makeText(AddClassNotice_Activity.this,
                            "未找到对应班级信息！", Toast.LENGTH_SHORT).show();
                    break;
                case BIND_DATA:
                    bindData();
                    break;
                case DATA_ERROR:
                    Toast.makeText(AddClassNotice_Activity.this,
                            "该分组人数为0，请选择其他分组！", Toast.LENGTH_SHORT).show();
                    break;
                case ADD_FALSE:
                    Toast.makeText(AddClassNotice_Activity.this, "添加失败！", Toast.LENGTH_SHORT).show();
                    break;
                case ADD_SUCCESS:
                    Toast.makeText(AddClassNotice_Activity.this, "添加成功！", Toast.LENGTH_SHORT).show();
                    finishThisActivity();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; this anonymous Handler
            // does not override it.
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                configDrop();
                break;
            case R.id.btnPblsh:
                // Title and content are captured here, before the confirmation dialog, so
                // configPblsh posts the text as it was when publish was tapped.
                title = editTtitle.getText().toString().trim();
                content = editContent.getText().toString().trim();
                // Checks run in order and stop at the first failure: empty title, empty content,
                // nothing selected in any of the three maps, then no school id.
                int ecolor = getResources().getColor(R.color.red);
                if (TextUtils.isEmpty(title)) {
                    String eNameString = "标题不能为空！";
                    ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
                    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(eNameString);
                    // The red span covers the whole error message, from index 0 to its length.
                    ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);
                    editTtitle.requestFocus();
                    editTtitle.setError(ssbuilder);
                } else if (TextUtils.isEmpty(content)) {
                    String eNameString = "内容不能为空！";
                    ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
                    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(eNameString);
                    ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);
                    editContent.requestFocus();
                    editContent.setError(ssbuilder);
                } else if (classMap.size() == 0 && comMap.size() == 0 && custmMap.size() == 0) {
                    Toast.makeText(AddClassNotice_Activity.this, "至少选择一个班级或分组！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(slctSchlID)) {
                    Toast.makeText(AddClassNotice_Activity.this, "学校ID不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    boolean checkRight = true;
                    if (checkRight) {
                        isConfigPblsh();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 结束本Activity
     */
    private void finishThisActivity() {
        // Used both after a successful post and when leaving is confirmed, so the caller receives
        // RESULT_CODE and this extra in both cases.
        Intent intent = new Intent();
        intent.putExtra("result", "seccess");// 传递参数
        setResult(RESULT_CODE, intent);
        finish();
    }

    /**
     * 是否取消发布
     */
    private void configDrop() {
        // Reached from the back button and the back key; confirming closes the screen through
        // finishThisActivity even when nothing was published, while cancelling keeps the form and
        // its selections.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_drop_publish);
        builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishThisActivity();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 重写该事件，监听返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the leave-confirmation dialog and consumes the event; other keys are
        // passed on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            configDrop();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
