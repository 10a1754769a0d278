package q3;

import android.os.Handler;

import com.es.es_edu.tools.muldowntools.DownloadTask;

/**
 * 多线程保存一张图片：与 DownloadTask 同一个下载（Handler 收到 9 开始，6 进度，8 完成，7 失败），
 * 进度以 getProgress() 读取。
 */
public class FileDownloader extends DownloadTask {

    public FileDownloader(String downloadUrl, int threadNum, String filePath, Handler handler) {
        super(downloadUrl, threadNum, filePath, handler);
    }

    /**
     * 已下载的百分比
     */
    public int getProgress() {
        return getDownloadPercent();
    }
}
