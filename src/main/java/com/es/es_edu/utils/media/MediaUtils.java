/*
 * Static media helpers: one decides from a path's file extension whether an audio file may be
 * played, the other grabs a single frame from a video as a Bitmap. Both work on the path alone and
 * keep no state between calls.
 */
package com.es.es_edu.utils.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import java.util.HashMap;

public class MediaUtils {


    /**
     * 判别是否为合法类型的语音文件
     * @param url
     * @return 返回值为ture表示可以正常播放，否则为false
     */
    public static boolean isAudioCanPlay(String url){
        StringBuffer sb = new StringBuffer();
        boolean isPlayable = false;
        // A null url throws NullPointerException. Paths with no dot or of at most two characters
        // are rejected outright.
        if (!url.contains(".") || url.length() <= 2) {
            return false;
        } else {

            // The text after the last dot is lowercased, so "a/song.MP3" gives "mp3" and passes,
            // while "clip.mp4" gives "mp4" and fails.
            sb = sb.append(url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase());
            String stuff = sb.toString();
            if (stuff.equals("mp3") || stuff.equals("aac")
                    || stuff.equals("wav") || stuff.equals("ogg")
                    || stuff.equals("amr")) {
                isPlayable = true;
            } else {
                isPlayable = false;
            }
        }
        return isPlayable;
    }

    /**
     * 从视频文件中截取一帧并返回
     */
    public static Bitmap createFirstBitmap(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // 缩略图类型，仅为3时才缩放
        int kind = MediaStore.Images.Thumbnails.FULL_SCREEN_KIND;
        // A source the retriever rejects throws IllegalArgumentException, which is swallowed, so
        // the method then returns null.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // From API level 14 the overload taking a header map is used, here with an empty
                // map; older levels take the path alone.
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // Without a time argument the retriever picks a representative frame; it may return
            // null.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video files
        } finally {
            try {
                // The retriever is released in every case, and errors raised while releasing are
                // ignored.
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                // Ignore failures while cleaning up.
            }
        }

        // The frame is scaled only when kind equals MICRO_KIND; OPTIONS_RECYCLE_INPUT recycles the
        // full frame once the thumbnail is made.
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
