// Stand-in for com.kubility.demo.MP3Recorder (a microphone-to-MP3 recorder from a demo project; no
// artifact is served). A device: there is no microphone here, so start() creates the target file and
// records nothing into it, and stop() ends the recording. Only the members this app calls.
package com.kubility.demo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private final int sampleRate;
    private String filePath;
    private boolean isRecording = false;

    public MP3Recorder(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void start() {
        if (isRecording || filePath == null) {
            return;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            new FileOutputStream(file).close();
            isRecording = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        isRecording = false;
    }
}
