/*
 * A started service that, when created, builds a UserSession and a RequestClient whose response
 * callback does nothing with the reply, then runs a Timer that fires every 5 seconds. The timer
 * cancels itself once its tick count passes 10. Each start intent's "key" extra is stored in
 * requestKey, and onDestroy cancels whatever timer and task remain.
 */
package com.es.es_edu.mservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import q2.UserSession;

import x2.RequestClient;

import o3.Logger;

public class ReqPayRightService extends Service {
    private UserSession payRightManager;
    private RequestClient requestClient;        // 请求服务器数据
    int tickCount = 0;
    private Timer timer;
    private TimerTask timerTask;
    private String requestKey = "";

    public ReqPayRightService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("AAAA", "HOME SERVICE onCreate");
        payRightManager = new UserSession(getBaseContext());
        // 网络请求
        requestClient = new RequestClient();
        requestClient.setCallback(new RequestClient.RequestCallback() {
            @Override
            public void onResponse(String msgJson) {
            }
        });

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks land at 0 s, 5 s, 10 s and so on; the eleventh, at 50 s, pushes tickCount
                // to 11 and cancels the timer.
                tickCount++;
                if (tickCount > 10) {
                    timer.cancel();
                    // Because the timer is nulled here, onDestroy has to check it for null before
                    // cancelling.
                    timer = null;
                    Log.e("BBBB", "==================== timer cancel!!!!");
                }
            }
        };
        timer.schedule(timerTask, 0, 5000); // 5s触发一次
    }

    @Override
    public void onDestroy() {
        try {
            Logger.d("AAAA", "HomeMsgService onDestroy 停止定时任务");
            if (timer != null) {
                timer.cancel();
            }

            if (timerTask != null) {
                timerTask.cancel();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // getStringExtra gives null when the extra is absent, so requestKey can end up null.
            requestKey = intent.getStringExtra("key");
            Log.e("BBBB", "==================key: " + requestKey);
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
