/*
 * Finds the download folder through DownloadFileUtil and takes a file's extension from the last
 * path segment of a URL.
 */
package p5;

import android.content.Context;

import com.es.es_edu.tools.downloadtools.DownloadFileUtil;

/**
 * 下载文件的保存位置与文件后缀
 */
public class FileUtils {

    /**
     * 建好下载文件夹并返回其路径（末尾不带分隔符），与 DownloadFileUtil.setMkdir 同一个文件夹
     */
    public static String getDownloadDir(Context context) {
        return DownloadFileUtil.setMkdir(context);
    }

    /**
     * 地址中文件名的后缀，带 "."，如 ".pdf"；文件名没有 "." 时为 ""
     */
    public static String getFileExtension(String url) {
        // Only the text after the last "/" is searched, so "a.b/file" gives "" and "x/report.pdf"
        // gives ".pdf".
        String name = url.substring(url.lastIndexOf("/") + 1);
        if (name.lastIndexOf(".") == -1) {
            return "";
        }
        return name.substring(name.lastIndexOf("."));
    }
}
