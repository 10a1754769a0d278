/*
 * Uploads a list of files one after another on whatever thread runs it, handing each local path
 * and server URL to UpLoadTool with the same Handler.
 */
package com.es.es_edu.utils.multiupload;

import android.os.Handler;

import com.es.es_edu.entity.UpLoadTaskEntity;

import java.util.List;

public class MultiUpLoadTask implements Runnable {

    private List<UpLoadTaskEntity> upTaskList;
    private Handler mHandler;

    public MultiUpLoadTask(List<UpLoadTaskEntity> list, Handler mHandler) {
        this.upTaskList = list;
        this.mHandler = mHandler;
    }

    @Override
    public void run() {

        // Uploads are strictly sequential with a 100 ms pause after each. An exception for one
        // file is printed and the loop moves on to the next.
        for (int i = 0; i < upTaskList.size(); i++) {
            try {
                UpLoadTool.UpLoadFile(upTaskList.get(i).getLocalPath(), upTaskList.get(i).getServerUrl(), mHandler);
                Thread.sleep(100);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
}
