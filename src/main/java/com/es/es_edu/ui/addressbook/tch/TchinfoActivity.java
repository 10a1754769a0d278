/*
 * Shows the details of one contact, identified by the contactID and userID extras of the launching
 * intent. onCreate binds the views and builds a Volley queue and image loader. initData then posts
 * a "showContactDetail" request on a background thread; the reply is parsed into dataList and
 * turned into a handler message. The handler fills the views from the first entry, which also sets
 * phoneNumber, qq and chart for the call, SMS and chat buttons to use. finishThisActivity and the
 * back key hand RESULT_CODE and a "result" extra back to the caller.
 */
package com.es.es_edu.ui.addressbook.tch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ContactPersonEntity;
import com.es.es_edu.service.AddressBookService;
import com.es.es_edu.tools.CallAndSMS;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.addressbook.SendMsgActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 教师信息界面
 */
public class TchinfoActivity extends Activity implements View.OnClickListener{

	/**
	 * Message codes handled by handler on the main thread; each one maps to a toast, a view
	 * refresh or finishing the screen.
	 */
	private static final int INIT_DATA = 100;
	private static final int ADD_SUCCESS = 300;
	private static final int ADD_FALSE = 400;
	private static final int SERVER_ERROR = 500;
	private static final int DEL_SUCCESS = 600;
	private static final int DEL_FALSE = 700;
	/**
	 * Sent to the caller through setResult in finishThisActivity, so the caller's onActivityResult
	 * sees 200.
	 */
	public static final int RESULT_CODE = 200;
	
	
	private Button btnBack;
	private Button btnSendMsg;  //发送消息按钮
	private TextView txtName;   //显示当前联系人姓名
	private TextView txtTel;    //显示当前联系人电话号码
	private TextView txtDepart; //显示当前联系人职位
	private TextView txtQQ;     //显示当前联系人QQ
	private TextView txtChart;  //显示当前联系人微信
	private TextView txtEmail;  //显示当前联系人邮箱
	private ImageView imgTel;   //拨打电话图片按钮
	private NetworkImageView imgHead; //头像的url图片
	private ImageView imgSendMsg;//发送短信图片按钮
	private ImageView imgQQ;    //链接QQ图片按钮
	private ImageView imgChart; //链接微信图片按钮
	private ImageView imgEmail; //发送电子邮件图片
	private CallAndSMS callMsg;
	/**
	 * Starts empty and is replaced as a whole when the detail reply is parsed; only index 0 is
	 * ever read.
	 */
	private List<ContactPersonEntity> dataList=new ArrayList<ContactPersonEntity>();
	private ImageLoader imageLoader; //内存缓存头像
	private RequestQueue queue; //请求队列
	/**
	 * Passed as the message body to doSendSMSTo; nothing in this class changes it from the empty
	 * string.
	 */
	private String msgContent=""; //发送的短信内容
	/**
	 * phoneNumber, qq and chart stay empty until initUIData runs, and the click handlers test for
	 * that emptiness.
	 */
	private String phoneNumber=""; //接收短信的手机号码
	private String contactID=""; //联系人ID
	private String userID=""; //本用户ID uid
	private String qq="";      //qq号
	private String chart="";   //微信号
	
	Intent intent=null;
	private GetUserInfo userInfo; //获得当前用户信息
	 /**
	  * Created during construction on the main thread, so handleMessage runs on the main looper
	  * and may touch views.
	  */
	 private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case INIT_DATA :  //加载数据
				// The parse can yield an empty list, and initUIData reads index 0 without
				// checking.
				if(dataList.size() > 0){
					initUIData();
				}
				break;
			case ADD_SUCCESS:
				Toast.makeText(TchinfoActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break;
			case ADD_FALSE:
				Toast.makeText(TchinfoActivity.this, "添加失败！", Toast.LENGTH_SHORT).show();
				break;
			case DEL_SUCCESS:
				Toast.makeText(TchinfoActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break;
			case DEL_FALSE:
				Toast.makeText(TchinfoActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(TchinfoActivity.this, "无法获取用户信息！", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tchinfo);
		
		// Order matters: initData reads userInfo, userID and contactID, which are all set in
		// initUI.
		initUI();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// queue is created in initUI; stopping it halts Volley's dispatchers, including pending
		// head-image requests.
		queue.stop();
	}
	
	/* 
	 * 初始化UI界面控件
	 */
	private void initUI(){
		ExitApplication.getInstance().addActivity(this);//将当前activity加入activitylist		
		//获得前一个界面传过来的参数
		contactID=getIntent().getStringExtra("contactID");
		userID=getIntent().getStringExtra("userID"); 
		userInfo=new GetUserInfo(TchinfoActivity.this);
		callMsg = new CallAndSMS(TchinfoActivity.this);
		btnBack=(Button) findViewById(R.id.btnBack);
	    txtName=(TextView) findViewById(R.id.txtName);
	    txtTel=(TextView) findViewById(R.id.txtTelNumber);
	    txtDepart=(TextView) findViewById(R.id.txtDepart);
	    txtQQ=(TextView) findViewById(R.id.txtQQ);
	    txtChart=(TextView) findViewById(R.id.txtChart);
	    txtEmail=(TextView) findViewById(R.id.txtEmail);
	    imgHead=(NetworkImageView)findViewById(R.id.imgHead);
	    imgTel=(ImageView) findViewById(R.id.imgTel);
	    imgSendMsg=(ImageView) findViewById(R.id.imgSendMsg);
	    imgQQ=(ImageView) findViewById(R.id.imgQQ);
	    imgChart=(ImageView) findViewById(R.id.imgChart);
	    imgEmail=(ImageView) findViewById(R.id.imgEmail);
	    btnSendMsg=(Button) findViewById(R.id.btnSendMsg);
	    
	    //设置监听事件
	    btnBack.setOnClickListener(this);
	    imgTel.setOnClickListener(this);
	    imgSendMsg.setOnClickListener(this);
	    btnSendMsg.setOnClickListener(this);
	    imgQQ.setOnClickListener(this);
	    imgChart.setOnClickListener(this);
	    
        // The ImageLoader checks lruImageCache before it queues a network fetch on this same
        // queue.
        queue = Volley.newRequestQueue(this);
		LruImageCache lruImageCache=LruImageCache.instance();
		imageLoader=new ImageLoader(queue, lruImageCache);
	}
	
	/* 
	 * 初始化数据
	 */
	private void initData(){
		new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... params) {
				// Stays empty if building or posting the request throws, and onPostExecute treats
				// an empty result as a server error.
				String result="";
				try {
					//连接服务器地址，获得其中数据并返回字符串
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(TchinfoActivity.this));
					ClientKey.put("userId", userID);
					ClientKey.put("contactID", contactID);
					String classifyName = "Children";
			    	//要调用的方法名
			        String action="showContactDetail";
			        //请求地址
			        String url = userInfo.getServerBaseURL()+"/ESEduMobileURL/AddressBook/AddressBook.ashx";
			        result = NetUtils.PostDataToServer(url, action,ClientKey,classifyName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// The empty reply and the two sentinel strings all map to the same "cannot get
					// user info" toast.
					if(TextUtils.isEmpty(result)||result.equals("NONE_ACTION")||result.equals("NONE_DATA")){
						handler.sendEmptyMessage(SERVER_ERROR);
					}else{
						// onPostExecute runs on the main thread; the view fill still waits for
						// INIT_DATA to pass through the handler.
						dataList=AddressBookService.getContactDetail(result);//获取数据
						handler.sendEmptyMessage(INIT_DATA);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.execute();
	}
	
	/* 
	 * 初始化UI并显示数据
	 */	
	private void initUIData(){
		// trim strips surrounding whitespace, so the stored phone number and qq value carry none
		// into the call and SMS intents.
		qq=dataList.get(0).getQq().toString().trim();
		chart=dataList.get(0).getChart().toString().trim();
		txtName.setText(dataList.get(0).getName().toString().trim());
		phoneNumber=dataList.get(0).getTel().toString().trim();
		txtTel.setText(phoneNumber);
		txtDepart.setText(dataList.get(0).getDepart().toString().trim());
		txtQQ.setText(qq);
		txtChart.setText(chart);
		txtEmail.setText(dataList.get(0).getEmail().toString().trim());
		String imgUrl=dataList.get(0).getImgUrl().toString().trim();
		
    	// An empty URL leaves the layout's own image; otherwise the placeholder shows while
    	// loading and on error, and setImageUrl starts the fetch.
    	if(!TextUtils.isEmpty(imgUrl)){
			imgHead.setDefaultImageResId(R.drawable.empty_photo);     //加载时显示空图片
			imgHead.setErrorImageResId(R.drawable.empty_photo);       //出错时显示空图片
			imgHead.setImageUrl(imgUrl,imageLoader);       //初始化，下载远程图片
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnBack://返回
				finish();
				break;
			case R.id.btnClose://关闭界面
				finish();
				break;
			case R.id.btnSendMsg://发送短信按钮
				// Ignores the tap until the detail has loaded, since the contact name comes from
				// dataList.get(0).
				if(dataList.isEmpty()) break;
				intent=new Intent(this,SendMsgActivity.class);
				intent.putExtra("contactID", contactID);
				intent.putExtra("contactName", dataList.get(0).getName().toString().trim());
				startActivity(intent);
				break;
			case R.id.imgSendMsg://发送短信
				if(!TextUtils.isEmpty(phoneNumber)){
					// Both the SMS and the call action require a non-empty number that passes
					// CheckTelNumber.isNumeric; otherwise a toast explains why.
					if(CheckTelNumber.isNumeric(phoneNumber)){
						//调用短信发送接口
						callMsg.doSendSMSTo(phoneNumber, msgContent);
					}else{
						Toast.makeText(this, "电话号码无效，无法发送短信！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "该用户尚未填写电话号码，无法发送短息！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.imgTel://拨打电话
				if(!TextUtils.isEmpty(phoneNumber)){
					if(CheckTelNumber.isNumeric(phoneNumber)){
						// ACTION_CALL dials at once instead of opening the dialer, which needs the
						// call-phone permission.
						Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
			            startActivity(intent);
					}else{
						Toast.makeText(this, "电话号码无效果，无法拨打电话！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "该用户尚未填写电话号码，无法拨打电话！", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.imgQQ: //链接QQ按钮
				if(!TextUtils.isEmpty(qq)){
					String url="mqqwpa://im/chat?chat_type=wpa&uin="+qq;
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
				}else{
					Toast.makeText(this, "QQ号空为空！", Toast.LENGTH_SHORT).show();}
				break;
			case R.id.imgChart://链接微信
				// getLaunchIntentForPackage returns null when the package is not installed, and
				// the tap then does nothing.
				Intent  intent = getPackageManager()
                .getLaunchIntentForPackage("com.tencent.mm");
				//未安装微信时无法启动
				if(intent != null){
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				break;
		}
	}
	//监听返回键
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// The result is set before the default back handling closes the screen, so the caller
		// receives it.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){

			finishThisActivity();

		}
		return super.onKeyDown(keyCode, event);
	}
	
	//返回结果并关闭界面
	private void finishThisActivity(){
		// Any exit through this method reports "success", whatever was done on this screen.
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		setResult(RESULT_CODE, intent);
		finish();
	}
}
