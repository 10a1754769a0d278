/*
 * Downloads an APK from the URL in a string resource into the app's cache directory on a worker
 * thread, shows a progress notification, then opens the system installer and kills its own
 * process. onStartCommand starts the worker through startDownload. The worker stores
 * progressPercent and downloadProgress and sends message 14 to the handler, which redraws the
 * notification. Every failure goes through broadcastFailure, which cancels the notification, drops
 * the thread reference and broadcasts an "err_msg" extra.
 */
package com.es.es_edu.mservice;

import cache.AnswerCache;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.es.es_edu.ui.MainFrameActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.AppCheck;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Locale;

import o3.Logger;

public class UpdateAppService extends Service {

    // 更新软件用到的;
    private DownloadApkThread downloadThread = null;
    private NotificationManager notificationManager = null;
    private Notification.Builder notificationBuilder = null;
    /**
     * Last whole percent that was notified; the worker compares against it so that a notification
     * goes out only when the integer part changes, not for every 1 KB chunk.
     */
    private int progressPercent;            //记录进度条数量
    private float downloadProgress;
    private Intent serviceIntent;
    /**
     * One fixed id, so each progress notification replaces the previous one and cancelNotification
     * removes it.
     */
    private int notificationId = 41982;
    /**
     * The service is constructed on the main thread, so this handler's messages run there;
     * returning false lets Handler.handleMessage run afterwards.
     */
    final Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    break;
                case 12:
                case 13:
                    break;
                case 14:    //显示进度条
                    showProgressNotification(progressPercent,downloadProgress);
                    break;
                default:
                    stopService(serviceIntent);
                    break;
            }
            return false;
        }
    });

    private class DownloadApkThread extends Thread {

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                Logger.d("AAAA", "=======【UpAppService】 DownloadApkThread===========");
                // Without mounted external storage nothing is fetched, and the storage failure
                // message is broadcast.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String apkPath = AnswerCache.getCachePath(UpdateAppService.this);
                    String serverApkURL = getString(R.string.server_apk_url);
                    URL url = new URL(serverApkURL);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(50000);
                    conn.setReadTimeout(50000);
                    conn.connect();
                    // When the server sends no Content-Length this is -1, which makes the
                    // percentages negative and lets the final count >= length check pass for any
                    // byte count.
                    int length = conn.getContentLength();
                    is = conn.getInputStream();

                    File file = new File(apkPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // The file name is the text after the last slash, so a URL ending in
                    // /dir/app.apk is saved as app.apk inside apkPath.
                    int lastIndexStart = serverApkURL.lastIndexOf("/");
                    String apkName = serverApkURL.substring(lastIndexStart + 1, serverApkURL.length());
                    File ApkFile = new File(apkPath, apkName);
                    if (ApkFile.exists()) {
                        ApkFile.delete();
                    }
                    fos = new FileOutputStream(ApkFile);

                    int count = 0;
                    byte[] buf = new byte[1024];
                    int numRead;
                    while (true) {
                        numRead = is.read(buf);
                        if (numRead == -1) {
                            break;
                        }

                        count += numRead;
                        // Percent of the declared length; for example, 512000 of 2048000 bytes
                        // gives 25.0.
                        float temp = (float) count * 100 / length;
                        Logger.d("AAAA", "=====【正在下载】" + new DecimalFormat("0.00").format(temp) + "=======================");
                        fos.write(buf, 0, numRead);

                        if ((int) temp != progressPercent) {
                            progressPercent = (int) temp;
                            downloadProgress = temp;
                            // The fields are set before the message is sent, and the handler reads
                            // them only when it runs, so a later chunk may already have
                            // overwritten them.
                            handler.sendEmptyMessage(14);
                        }
                    }

                    // The streams are closed here rather than left to the finally block, because a
                    // successful install kills the process and the finally block would then never
                    // run.
                    fos.flush();
                    fos.close();
                    is.close();

                    // Compares the bytes received with the declared length; a connection that ends
                    // early leaves count short and leads to the code=1 failure.
                    if (count >= length) {
                        showProgressNotification(100, 100.0f);
                        Logger.d("AAAA", "=====【下载完成】" + numRead + "=======================");
                        //apk已经下载完成，开始打开安装界面进行升级安装操作
                        if (canRequestInstall()) {
                            installApk(ApkFile.getAbsolutePath());
                        } else {
                            broadcastFailure("没有安装权限！");
                        }

                    } else {
                        broadcastFailure("下载失败! code=1");
                    }
                } else {
                    broadcastFailure("没有存储权限！");
                }
            } catch (IOException e) {
                Logger.d("", e.getLocalizedMessage());
                broadcastFailure("下载失败! code=2");
            } finally {
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Close errors are logged and swallowed, so one failed close does not stop the next one in the
     * finally block.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Logger.d("", e.getLocalizedMessage());
            }
        }
    }

    // 通知栏
    // 进度条Notification
    public synchronized void showProgressNotification(int progress, float downloadProgress) {
        // Every call builds a fresh builder and, on Android O and later, registers the channel
        // again; tapping the notification opens MainFrameActivity.
        Intent resultIntent = new Intent(UpdateAppService.this, MainFrameActivity.class);
        int requestCode = 0;
        int flags = PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(UpdateAppService.this, requestCode, resultIntent, flags);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel; creating one whose id already exists
        // leaves it in place, and IMPORTANCE_MIN keeps the updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(UpdateAppService.this, "default");
            final String channelId = "default";
            final String channelName = "测试渠道名称";
            final NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);
        }else{
            notificationBuilder = new Notification.Builder(UpdateAppService.this);
            notificationBuilder.setVibrate(null);
            notificationBuilder.setSound(null);
            notificationBuilder.setLights(0, 0, 0);
        }
        // Two decimals in the default locale, so 37.456 shows as 37.46; from 100 on, the text
        // switches to the completion message.
        String contextStr =  "正在下载 "+String.format(Locale.getDefault(),"%.2f",downloadProgress) +"%";
        if(downloadProgress>=100.0f){
            contextStr = "下载完成 "+"100%";
        }
        notificationBuilder.setContentTitle("下载").setContentText(contextStr).setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher).setProgress(100, progress, false);
        notificationBuilder.setAutoCancel(true);   //设置点击过后自动消失
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, notificationBuilder.build()); // 通过通知管理器发送通知
    }

    /**
     * Below Android O there is no per-app install permission, so true is returned; from O on, it
     * asks whether the user has allowed this app to install unknown apps.
     */
    public boolean canRequestInstall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    // 安装apk
    public void installApk(String apkFilePath) {
        synchronized (this) {
            Logger.d("AAAA", "=======【UpAppService】 installApk===========");
            File apkFile = new File(apkFilePath);
            if (apkFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String provider = AppCheck.getPackageName(this) + ".fileProvider";
                    Logger.d("AAAA", "=======【authority】" + provider + "========================");
                    Uri apkUri = FileProvider.getUriForFile(this, provider, apkFile);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
                }
                // The process is killed right after the installer is launched, which also ends the
                // worker thread and the service.
                startActivity(intent);
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
                return;
            }
        }
    }

    /**
     * The null check stops a repeated start command from launching a second worker while the
     * reference is set; only stopDownload clears it.
     */
    public void startDownload() {
        if (downloadThread == null) {
            downloadThread = new DownloadApkThread();
            downloadThread.start();
        }
    }

    /**
     * interrupt does not break a read that is blocked on the HTTP stream, so join waits until run
     * returns.
     */
    public void stopDownload() {
        if (downloadThread != null) {
            try {
                downloadThread.interrupt();
                // a thread cannot wait for itself to finish
                if (downloadThread != Thread.currentThread()) {
                    downloadThread.join();
                }
                // Clearing the reference lets a later start command begin a new download; if join
                // is interrupted, this line is skipped and the old reference stays.
                downloadThread = null;
            } catch (InterruptedException e) {
                Logger.d("", e.getLocalizedMessage());
            }
        }
    }

    private void cancelNotification(int id) {
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(id);
    }

    /**
     * Runs on the worker thread, so stopDownload takes its no-join path; the text reaches
     * receivers as the "err_msg" extra of the broadcast.
     */
    private void broadcastFailure(String err_msg) {
        cancelNotification(notificationId);
        stopDownload();

        Intent msgEvent = new Intent("com.es.update.app.fail.bbc");
        Bundle msgData = new Bundle();
        msgData.putString("err_msg", err_msg);
        msgEvent.putExtras(msgData);
        sendBroadcast(msgEvent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("AAAA", "=======【UpAppService】 onCreate===========");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("AAAA", "=============【TestServiceActivity onDestroy】===============");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("AAAA", "=======【UpAppService】 onStartCommand===========");

        // A null intent, as when the system restarts the service, starts no download; the lock
        // plus startDownload's null check ignore repeated starts while a worker is set.
        try {
            if (intent != null) {
                synchronized (this) {
                    startDownload();
                }
            }

        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
