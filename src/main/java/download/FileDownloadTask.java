/*
 * Runs the download on its own thread. Call start() once, and it streams the response body into
 * the target file in 8 KB chunks, sending status codes to the handler's thread as it goes. A
 * non-200 reply reports 4 without touching the file. Any exception after that deletes the file at
 * filePath and reports 4. The handler must stay usable for the thread's whole run.
 */
package download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到 dirPath + fileName，并通过 Handler 通知界面：
 * 1 开始下载；2 下载进度，数据中 downLoadFileSize（int，已下载字节）、downloadSpeed（float，m/s）、
 * downloadPercent（float，0~100），约每秒一次，完成时以 100 再发一次；3 下载完成；
 * 4 地址无效或下载失败（已写的部分文件被删除）。
 */
public class FileDownloadTask extends Thread {

    private static final int BUFF_SIZE = 8 * 1024;

    private final String fileUrl;
    private final String filePath;
    private final Handler handler;

    /**
     * @param fileUrl  下载地址
     * @param dirPath  保存的文件夹，末尾带分隔符
     * @param fileName 保存的文件名
     * @param handler  接收消息的Handler
     */
    public FileDownloadTask(String fileUrl, String dirPath, String fileName, Handler handler) {
        this.fileUrl = fileUrl;
        // dirPath must end with a separator: "/sdcard/dl/" plus "a.pdf" gives /sdcard/dl/a.pdf,
        // while "/sdcard/dl" would give /sdcard/dla.pdf.
        this.filePath = dirPath + fileName;
        this.handler = handler;
    }

    @Override
    public void run() {
        File file = new File(filePath);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                handler.sendEmptyMessage(4);
                return;
            }
            // This is -1 when the server sends no length; the percent then stays 0 until the final
            // 100.
            int fileSize = conn.getContentLength();
            handler.sendEmptyMessage(1);

            InputStream is = conn.getInputStream();
            FileOutputStream fos;
            try {
                // If the file cannot be opened, the stream and connection are still released
                // before rethrowing to the outer catch, which deletes the file and reports 4.
                fos = new FileOutputStream(file);
            } catch (Exception e) {
                is.close();
                conn.disconnect();
                throw e;
            }
            byte[] buf = new byte[BUFF_SIZE];
            int downloadSize = 0;
            int lastSize = 0;
            long lastTime = System.currentTimeMillis();
            int len;
            try {
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    downloadSize += len;
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= 1000) {
                        // Speed is the bytes since the last report per second, in MiB: 2,097,152
                        // bytes over 1000 ms gives 2.0.
                        float speed = (downloadSize - lastSize) * 1000f / (now - lastTime) / (1024 * 1024);
                        float percent = fileSize > 0 ? downloadSize * 100f / fileSize : 0;
                        // 最后一段未读完前不报 100
                        sendProgress(downloadSize, speed, Math.min(percent, 99.99f));
                        // Both baselines move together, so the next speed covers only the next
                        // interval.
                        lastSize = downloadSize;
                        lastTime = now;
                    }
                }
            } finally {
                // These are closed in finally, so a read or write error still releases the file
                // and socket before the outer catch deletes the file.
                fos.close();
                is.close();
                conn.disconnect();
            }
            // This is sent only after the streams are closed, so the UI sees 100 and then 3 once
            // the file is complete on disk.
            sendProgress(downloadSize, 0, 100);
            handler.sendEmptyMessage(3);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            handler.sendEmptyMessage(4);
        }
    }

    private void sendProgress(int downloadSize, float speed, float percent) {
        Message msg = handler.obtainMessage(2);
        Bundle data = new Bundle();
        data.putInt("downLoadFileSize", downloadSize);
        data.putFloat("downloadSpeed", speed);
        data.putFloat("downloadPercent", percent);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
