/*
 * Lets the user pick a paid plan and passes the choice on to ConfigPayActivity. initData posts a
 * request from an AsyncTask and forwards the response to the handler as INIT_PRODUCT_UI. The
 * handler parses the response into plans, shown as radio buttons, and product details. Checking a
 * radio button copies that plan's fields into the current* strings and enables the submit button.
 * Submit checks those fields and starts ConfigPayActivity for a result. A "success" result is
 * passed back to this screen's caller, and this screen finishes. An empty or "false" response, or
 * a parse error, ends in GET_PRODUCT_ERROR, which shows a toast and closes the screen.
 */
package com.es.es_edu.ui.onlinepay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ProductEntity;
import com.es.es_edu.service.ProductSerivce;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.DigitalUtils;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 付费购买-套餐选择
 */
public class ChoosePayActivity extends Activity implements View.OnClickListener {
    // 启动ConfigPayActivity的请求码
    private static final int REQUEST_CODE = 100;
    // UI 线程 -初始化UI
    private static final int INIT_PRODUCT_UI = 200;
    // 获取套餐信息失败
    private static final int GET_PRODUCT_ERROR = 300;
    // 返回按钮
    private Button btnBack;
    // 手机选择信息记录
    private TextView txtViewChsInfo;
    // 提交支付操作
    private Button btnConfigOrders;
    // 参数有效性服务器URL
    private String validateServerIP = "";
    // 购买年缴费模式-布局操作
    private LayoutInflater mInflater;
    // 缴费年份设置-弹出菜单
    private PopupWindow mPopWin;
    // 支付方式组
    private RadioGroup rdGroup;
    // 控件Id
    private int count = 0;
    // popupView中的元素集合
    // 编辑-时间
    private EditText popwin_editMonth;
    // 取消
    private Button popwin_Cancel;
    // 添加
    private Button popwin_btnConfig;

    // 用于记录当前所选的缴费项目
    private String currentPrice = "";
    /**
     * Filled from the selected plan's type name, while currentPayID below is filled from the
     * plan's type, not its id.
     */
    private String currentPayTag = "";
    private String currentPayID = "";
    private String currentPayName = "";
    // 产品名称
    private String productName = "";
    // 产品描述
    private String productDescript = "";

    // 缴费年限
    private int monthCount = 1;
    // 用户个人信息
    private GetUserInfo userInfo = null;
    // 营销套餐集合
    private List<ProductEntity> pList = null;
    /**
     * pList holds the plans shown as radio buttons. productList supplies the product name and
     * description, and only its first entry is read.
     */
    private List<ProductEntity> productList = null;

    // Handler处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_PRODUCT_UI:
                    // Fresh lists are made on every load, so if parsing throws, the lists are
                    // empty rather than left over from an earlier load.
                    pList = new ArrayList<ProductEntity>();
                    productList = new ArrayList<ProductEntity>();

                    // obj is the raw response string that onPostExecute attached with
                    // obtainMessage.
                    String result = msg.obj.toString();
                    // A parse error or null field is treated as a load error, which shows the
                    // failure message and closes the screen.
                    try {
                        pList = ProductSerivce.getSetMeal(result);
                        productList = ProductSerivce.getProduct(result);

                        // 移除所有的RadioButton组件
                        rdGroup.removeAllViews();
                        // With no plans, the group stays empty and submit stays disabled.
                        if (pList.size() > 0) {
                            for (int i = 0; i < pList.size(); i++) {
                                // count supplies each button's view id, which RadioGroup uses to
                                // track the checked one. It wraps so ids stay between 1 and 10001:
                                // at 10001 it resets to 0 and the next id is 1.
                                if (count > 10000) {
                                    count = 0;
                                }
                                RadioButton rb = new RadioButton(
                                        ChoosePayActivity.this);
                                pList.get(i).getType().trim();
                                pList.get(i).getTypeName().trim();
                                String tempName = pList.get(i).getName().trim();
                                String tempPrice = pList.get(i).getPrice()
                                        .trim();
                                String unitName = pList.get(i).getUnitName()
                                        .trim();

                                // The tag carries the plan id, which the listener uses to find the
                                // plan again in pList.
                                rb.setTag(pList.get(i).getId());
                                count++;
                                rb.setId(count);
                                // For example, name "A", price "30" and unit "月" give the label
                                // "A(30 元/月)".
                                rb.setText(tempName + "(" + tempPrice + " 元/"
                                        + unitName + ")");
                                // 配置文字尺寸
                                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                                        R.dimen.txt_size_six));
                                // 配置事件处理
                                rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(
                                            CompoundButton buttonView,
                                            boolean isChecked) {
                                        // Only the checked event acts. The unchecked event fired
                                        // for the previously selected button is ignored.
                                        if (isChecked) {
                                            // 启用提交申请按钮
                                            btnConfigOrders.setEnabled(true);
                                            // 设置可用按钮的背景色
                                            btnConfigOrders
                                                    .setBackgroundColor(Color
                                                            .parseColor("#8fc320"));
                                            // 根据Tag获取当前选中的套餐ID
                                            String tagID = rb.getTag()
                                                    .toString().trim();
                                            if (pList != null
                                                    && pList.size() != 0) {
                                                for (int j = 0; j < pList
                                                        .size(); j++) {
                                                    String tempID = pList.get(j)
                                                            .getId().trim();
                                                    // The first plan whose trimmed id equals the tag
                                                    // wins, and the loop stops there.
                                                    if (tagID.equals(tempID)) {
                                                        currentPayName = pList
                                                                .get(j)
                                                                .getName()
                                                                .trim();
                                                        currentPayID = pList
                                                                .get(j)
                                                                .getType()
                                                                .trim();
                                                        currentPayTag = pList
                                                                .get(j)
                                                                .getTypeName()
                                                                .trim();
                                                        currentPrice = pList
                                                                .get(j)
                                                                .getPrice()
                                                                .trim();

                                                        // The amount is formatted through
                                                        // DigitalUtils.getDigit2Point. currentPrice itself
                                                        // keeps the unformatted server string that is passed
                                                        // on.
                                                        String res = "您所选的套餐为："
                                                                + currentPayName
                                                                + "\n\r需要支付金额为："
                                                                + DigitalUtils
                                                                .getDigit2Point(currentPrice)
                                                                + " 元";
                                                        txtViewChsInfo
                                                                .setText(res);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                return;
                                            }

                                        }
                                    }
                                });
                                rdGroup.addView(rb,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                if (i < pList.size() - 1) {
                                    View view = new View(
                                            ChoosePayActivity.this);
                                }
                            }
                        }
                        // Only the first product entry is used. If the list is empty, both fields
                        // stay empty and submit is refused later.
                        if (productList.size() > 0) {
                            productName = productList.get(0).getProductName().trim();
                            productDescript = productList.get(0).getProductDescript().trim();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Posting to this same handler queues the error, which runs after this
                        // message finishes: a toast, then finish.
                        sendEmptyMessage(GET_PRODUCT_ERROR);
                    }
                    break;
                case GET_PRODUCT_ERROR:
                    Toast.makeText(ChoosePayActivity.this, "获取套餐信息失败!",
                            Toast.LENGTH_SHORT).show();
                    // The screen closes right after the error toast.
                    btnConfigOrders.setEnabled(false);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pay);
        ExitApplication.getInstance().addActivity(this);
        initUI();
        initData();
    }

    /**
     * @Description: 初始化UI界面
     */
    private void initUI() {
        // 获取服务器的IP
        validateServerIP = getIntent().getStringExtra("server_ip");
        // The server_ip extra is not used for the request. It is only passed on to
        // ConfigPayActivity.
        userInfo = new GetUserInfo(ChoosePayActivity.this);

        btnBack = (Button) findViewById(R.id.btnBack);
        txtViewChsInfo = (TextView) findViewById(R.id.txtViewChsInfo);
        btnConfigOrders = (Button) findViewById(R.id.btnConfigOrders);
        rdGroup = (RadioGroup) findViewById(R.id.radioGroupChoose);

        // 禁用提交申请按钮
        btnConfigOrders.setEnabled(false);
        // 设置不可用按钮的背景色
        btnConfigOrders.setBackgroundColor(Color.parseColor("#bbbbbb"));

        // Both buttons, plus the popup's cancel button, share the single onClick switch.
        btnBack.setOnClickListener(this);
        btnConfigOrders.setOnClickListener(this);

        // 缴费年限
        mInflater = LayoutInflater.from(this);
        // Inflated without a parent, so the popup sizes itself from the layout given to the
        // PopupWindow below.
        View mView = mInflater.inflate(R.layout.popwin_choose_month, null);
        popwin_editMonth = (EditText) mView.findViewById(R.id.popwin_editMonth);
        popwin_btnConfig = (Button) mView.findViewById(R.id.popwin_btnConfig);
        popwin_Cancel = (Button) mView.findViewById(R.id.popwin_Cancel);

        popwin_btnConfig.setOnClickListener(this);
        popwin_Cancel.setOnClickListener(this);

        // Created non-focusable, then made focusable below, so while shown it takes input away
        // from the screen underneath.
        mPopWin = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        mPopWin.setAnimationStyle(R.style.popup_animation);
        // 设置空背景，保证点击外部能关闭
        mPopWin.setBackgroundDrawable(new BitmapDrawable(null, ""));
        // 设置点击外部消失
        mPopWin.setOutsideTouchable(true);
        // 保证底部不可操作
        mPopWin.setFocusable(true);
    }

    /**
     * @Description: 处理WebService异步
     */
    private void initData() {
        // doInBackground runs off the main thread, and onPostExecute runs back on it, which is
        // where the handler is fed.
        AsyncTask<String, Integer, String> loadTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Any exception leaves this empty string, which onPostExecute treats as a failed
                // load.
                String result = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    // 安全验证码
                    ClientKey.put("tokenKey",
                            CreateLoginInfo.GetTokenKey(ChoosePayActivity.this));
                    // 用户ID
                    ClientKey.put("userId", userInfo.getId());
                    // 当前登录用户
                    ClientKey.put("loginName", userInfo.getLoginName());
                    // 服务器请求地址
                    ClientKey.put("productUrl", "/MobileURL/Product.ashx");
                    // 执行操作
                    ClientKey.put("subAction", "getProductInfo");
                    // 服务器分类
                    String classifyName = "Children";
                    // WebService方法名称
                    String action = "getPaySetMeal";
                    // 服务器地址
                    String requestUrl = userInfo.getServerBaseURL()
                            + "/ESEduMobileURL/SysSetting/Check.ashx";
                    // The action and classify name go as separate arguments, while the product URL
                    // and subAction travel inside ClientKey alongside the token and user fields.
                    result = NetUtils
                            .PostDataToServer(requestUrl, action, ClientKey,
                                    classifyName);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.i("FFFF", "result:" + result);
                try {

                    // Both an empty body and the literal text "false" count as failure.
                    if (TextUtils.isEmpty(result) || result.equals("false")) {
                        handler.sendEmptyMessage(GET_PRODUCT_ERROR);
                    } else {
                        Message msg = handler
                                .obtainMessage(INIT_PRODUCT_UI, result);
                        handler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // The task takes no parameters, because everything it needs is read from userInfo.
        loadTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.btnBack:
                finish();
                break;
            // 进入配置选购
            case R.id.btnConfigOrders:
                // A plan must have been checked first. Cancelling the popup clears currentPrice,
                // so after a cancel this check fails until a plan is checked again.
                if (TextUtils.isEmpty(currentPrice)
                        || TextUtils.isEmpty(currentPayTag)) {

                    Toast.makeText(ChoosePayActivity.this, "请选择支付类型！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Product details must have loaded, or ConfigPayActivity would get empty name and
                // description extras.
                if (TextUtils.isEmpty(productName)
                        || TextUtils.isEmpty(productDescript)) {
                    Toast.makeText(
                            ChoosePayActivity.this,
                            "服务信息获取错误,请与管理员联系！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(ChoosePayActivity.this,
                        ConfigPayActivity.class);
                intent.putExtra("productName", productName);
                intent.putExtra("productDescript", productDescript);
                // 支付TagID
                intent.putExtra("currentPayID", currentPayID);
                // 支付Tag
                intent.putExtra("currentPayTag", currentPayTag);
                // 支付金额
                intent.putExtra("currentPrice", currentPrice);
                // 服务器地址
                intent.putExtra("server_ip", validateServerIP);
                // REQUEST_CODE is matched in onActivityResult to recognise this activity's reply.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.popwin_Cancel:
                if (mPopWin.isShowing()) {
                    mPopWin.dismiss();
                }
                // Cancel resets the month count to 1 and clears the selected price.
                monthCount = 1;
                currentPrice = "";
                break;
        }

    }

    /**
     * 回调处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 200 with a "result" extra equal to "success" closes this screen. Any
        // other reply leaves it open for another choice.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == 200) {
                String res = data.getExtras().getString("result");
                if (res.equals("success")) {
                    finishThisActivity();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 关闭当前Activity
     */
    private void finishThisActivity() {
        // 设置返回状态
        Intent intent = new Intent();
        // Replies with the same code-200 and "success" form that this screen itself expects from
        // ConfigPayActivity.
        intent.putExtra("result", "success");
        setResult(200, intent);
        finish();
    }
}
