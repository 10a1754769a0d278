/*
 * Sends a JSON body by POST and returns the response text, keeping a session cookie in the shared
 * SaveSession.cookiestr across calls. PostDataToServer wraps the payload under one key, attaches
 * the stored cookie when one is set, and on HTTP 200 stores the part of Set-Cookie before ';' and
 * reads the body through readString, which relies on readBytes. Any other status, or any
 * exception, yields an empty string.
 */
package com.es.es_edu.utils;

import android.util.Log;

import com.es.es_edu.ui.session.SaveSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetUtils {


    /**
     * 以POST方式向服务端提交json数据，返回服务端的响应内容，失败时返回空字符串
     */
    public static String PostDataToServer(String serverPath, String type, JSONObject toUploadedDataStr, String classifyName) {
        String result = "";
        HttpURLConnection urlConnection = null;
        try {
            // The action goes into the query string without encoding, so path P with type "login"
            // becomes "P?action=login".
            URL url = new URL(serverPath + "?action=" + type);
            JSONObject jsonObject = new JSONObject();
            // Nests the payload one level deep: classifyName "data" with payload {"a":1} sends
            // {"data":{"a":1}}.
            jsonObject.put(classifyName, toUploadedDataStr);

            Log.i("EEEE", "URL:" + serverPath);
            Log.i("EEEE", type + ":" + jsonObject.toString().trim());

            String content = String.valueOf(jsonObject);
            // 使用HttpURLConnection打开连接
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            if (SaveSession.cookiestr != "") {
                urlConnection.setRequestProperty("Cookie",
                        SaveSession.cookiestr);
            }
            // Connecting and reading may each wait up to 25 seconds; a timeout throws, and the
            // method then returns the empty result.
            urlConnection.setConnectTimeout(25 * 1000);
            urlConnection.setReadTimeout(25 * 1000);
            // 因为这个是post请求,设立需要设置为true
            urlConnection.setDoOutput(true);
            // 设置以POST方式
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("ser-Agent", "Fiddler");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // 发送请求参数
            OutputStream os = urlConnection.getOutputStream();
            try {
                os.write(content.getBytes());
            } finally {
                os.close();
            }


            // 判断请求是否成功
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                // 获取cookies
                String cookieval = urlConnection.getHeaderField("Set-Cookie");
                // Keeps only the text before the first ';' as the session cookie. A header without
                // ';' is kept whole.
                if (cookieval != null) {
                    int semi = cookieval.indexOf(";");
                    String sessionid = semi >= 0 ? cookieval.substring(0,
                            semi) : cookieval;
                    SaveSession.cookiestr = sessionid;
                }
                // 获取返回的数据
                InputStream is = urlConnection.getInputStream();
                // 把流写出成我们能够识别的字符串
                try {
                    result = readString(is);
                } finally {
                    is.close();
                }
            } else {
                result = "";
            }

        } catch (Exception e) {
            // Errors are only logged, so the caller gets the empty string.
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }


    /**
     * 把流转换成字节数组
     *
     * @param is
     * @return
     */
    public static byte[] readBytes(InputStream is) {
        byte[] bs = null;
        try {
            // 从流里面读数据
            byte[] buffer = new byte[1024];
            int len = 0;
            // 创建内存写出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 开始读数据
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // 关闭流
            baos.close();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bs;
    }

    /**
     * Decodes with the platform default charset; if readBytes returns null, the String constructor
     * throws NullPointerException.
     */
    public static String readString(InputStream is) {
        return new String(readBytes(is));
    }

}
