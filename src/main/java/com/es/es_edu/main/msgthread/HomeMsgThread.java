/*
 * Polls the server for home screen messages about every 20 seconds while SessionOverdue.isRun
 * stays true. Each pass builds a JSON body from the login token, user and class identity, the
 * last-seen time of each message category, an optional student id and the newest chat time. It
 * posts the body with action getHomeMsg and passes the raw reply to the home activity's Handler as
 * message 1 under result_value. The context must be a MainHomeActivity, and its Handler is read
 * once, in the constructor.
 */
package com.es.es_edu.main.msgthread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.es.es_edu.db.GetLastTime;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.MainHomeActivity;
import com.es.es_edu.utils.NetUtils;

import org.json.JSONObject;

/**
 * 定时从服务器获取首页消息，并把结果发给首页的Handler
 */
public class HomeMsgThread implements Runnable
{
	private Context context;
	private Handler handler;
	private GetLastTime getTime = null;
	private GetUserInfo userInfo = null;

	public HomeMsgThread(Context context)
	{
		userInfo = new GetUserInfo(context);
		this.handler = new Handler();
		this.handler = ((MainHomeActivity)context).getHandler();
		this.context = context;
	}

	@Override
	public void run()
	{
		while (SessionOverdue.isRun)
		{
			try
			{
				// Preferences are read again on every pass, so a student id or chat time saved
				// elsewhere is used at the next poll. An empty student id leaves mStudentId out of
				// the request.
				String mStudentId = context.getSharedPreferences("sharedata", Context.MODE_PRIVATE).getString("student_id", "");
				getTime = new GetLastTime(context);
				String time = context.getSharedPreferences("home_data", Context.MODE_PRIVATE).getString("Current_Friend_Msg_Time", "");

				//----获取网络首页数据----
				JSONObject ClientKey = new JSONObject();          //包含客户端信息参数
				ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(context));
				ClientKey.put("userId", userInfo.getId());
				ClientKey.put("loginName", userInfo.getLoginName());
				ClientKey.put("userType", userInfo.getUserType());
				ClientKey.put("classId", userInfo.getClassID());
				ClientKey.put("schoolNoticeTime", getTime.getSchoolNoticeTime());
				ClientKey.put("schoolNewsTime", getTime.getSchoolNewsTime());
				ClientKey.put("bulletinTime", getTime.getBulletinTime());
				ClientKey.put("leaveMsgTime", getTime.getLeaveMsgTime());
				ClientKey.put("suggestTime", getTime.getSuggestTime());
				ClientKey.put("homeworkTime", getTime.getHomeworkTime());
				ClientKey.put("questionTime", getTime.getQuestionTime());
				ClientKey.put("classNoticeTime", getTime.getClassNoticeTime());
				ClientKey.put("accessTime", getTime.getAccessTime());
				if (!TextUtils.isEmpty(mStudentId))
				{
					ClientKey.put("mStudentId", mStudentId);
				}
				ClientKey.put("newChatDate", time);

				String classifyName = "Children";
				String action = "getHomeMsg";
				String getUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MainHome/MainHomeYnSdjjy_1.ashx";
				String result = NetUtils.PostDataToServer(getUrl, action, ClientKey, classifyName);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("result_value", result);
				msg.setData(data);
				msg.what = 1;
				if(handler!=null){
					handler.sendMessage(msg);
				}

				Thread.sleep(20 * 1000);
			} catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("thread error...");
				// A failed pass sends nothing and waits the same 20 seconds before trying again.
				// isRun is checked only between passes. An interrupt during either sleep ends the
				// thread, which is how the service retires an old loop.
				if (e instanceof InterruptedException)
				{
					return;
				}
				try
				{
					Thread.sleep(20 * 1000);
				} catch (InterruptedException ie)
				{
					return;
				}
			}

		}
	}

}
