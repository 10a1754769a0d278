/*
 * Starts a background refresh of home screen messages. startService must get the home activity as
 * its Context: it sets the shared SessionOverdue.isRun flag, keeps the activity in a static field
 * and starts the service. onStartCommand then gives that activity to a new HomeMsgThread. A later
 * start with no fresh startService call launches nothing. Stopping the service leaves the thread
 * running until isRun turns false or the thread is interrupted.
 */
package com.es.es_edu.main.msgthread;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.MainHomeActivity;

public class HomeMsgService extends Service
{
	private final static String TAG = "AAAA";
	private Thread mThread = null;
	private static MainHomeActivity mainActivity  =  null;
	public static void startService(Context c)
	{
		SessionOverdue.isRun = true;
		mainActivity = (MainHomeActivity)c;
		Intent in =  new Intent(c,HomeMsgService.class);
		c.startService(in);
	}
	public static void stopService(Context c)
	{
		Intent in =  new Intent(c,HomeMsgService.class);
		c.stopService(in);
	}
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	@Override
	public void onCreate()
	{
		Log.i(TAG, "TestService start ok2");
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		//****首页消息的自动定时刷新****
		if(mainActivity!=null){
			// Interrupting the previous loop keeps one poller per start. It ends at its next
			// sleep, not in mid-request.
			if(mThread != null){
				mThread.interrupt();
			}
			mThread = new Thread(new HomeMsgThread(mainActivity));
			mThread.start();
			// Only the thread holds the home screen from here, so a finished one is not kept.
			mainActivity = null;
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy()
	{
		Log.i(TAG, "onDestroy");
		if(SessionOverdue.isRun){
		}
	}
}
