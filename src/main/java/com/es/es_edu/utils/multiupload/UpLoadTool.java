/*
 * Sends one local file as the raw body of an HTTP POST and reports through a Handler. A progress
 * message follows each chunk written, then exactly one success or failure message for the file.
 */
package com.es.es_edu.utils.multiupload;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpLoadTool {

    /**
     * 上传单个文件
     * @param filePath 上传文件的存储路径
     * @param serverUrl 上传文件的服务端接口地址
     * @param mHandler 捕获当前文件上传结果的返回值
     */
    public static void UpLoadFile(String filePath,String serverUrl,Handler mHandler){
        // Any exception here is logged and the handler then gets UPLOAD_FALSE.
        InputStream streamInput=null;
        OutputStream osw=null;
        HttpURLConnection con=null;
        try{
            int totalFileSize=0;
            File localFile=new File(filePath);
            streamInput=new FileInputStream(localFile);

            URL url=new URL(serverUrl);
            con=(HttpURLConnection) url.openConnection();

            // The connect timeout is 20 s and the read timeout 12 s; a timeout ends in the catch
            // block as a failure.
            con.setConnectTimeout(20000);
            con.setReadTimeout(12000);

            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);

            osw=con.getOutputStream();

            // The file is copied in 1024-byte chunks. A 2500-byte file sends IS_UPLOADING three
            // times, with "size" set to 1024, 2048 and 2500, a running total rather than the chunk
            // size.
            byte[] buffer=new byte[1024];
            int rn=0;
            while ((rn=streamInput.read(buffer))!=-1){
                totalFileSize+=rn;
                osw.write(buffer,0,rn);

                //向Handler发送当前文件上传计数
                Message msg=new Message();
                msg.getData().putInt("size",totalFileSize);
                msg.what=UpLoadUtils.IS_UPLOADING;
                mHandler.sendMessage(msg);
            }

            Log.i("BBBB","length:"+totalFileSize);
            osw.flush();

            // Both streams are closed before reading the response; the finally block closes them
            // again and ignores any error.
            osw.close();
            streamInput.close();

            //获得post请求的返回内容
            int code=con.getResponseCode();
            Log.i("BBBB","上传结果："+code);
            // Only status 200 counts as success; any other code, 201 included, is reported as
            // UPLOAD_FALSE.
            if(code==HttpURLConnection.HTTP_OK){
                mHandler.sendEmptyMessage(UpLoadUtils.UPLOAD_SUCCESS);//上传成功，向handler发送一个消息通知单个文件上传成功
            }else{
                mHandler.sendEmptyMessage(UpLoadUtils.UPLOAD_FALSE);
            }

        }catch (Exception ex){
            Log.i("BBBB","上传失败："+ex.getMessage());
            mHandler.sendEmptyMessage(UpLoadUtils.UPLOAD_FALSE);
        }finally{
            try{ if(osw!=null) osw.close(); }catch (Exception e){}
            try{ if(streamInput!=null) streamInput.close(); }catch (Exception e){}
            if(con!=null) con.disconnect();
        }

    }
}
