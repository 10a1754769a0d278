/*
 * Defines the what codes UpLoadTool posts to its Handler; all three are distinct, so a handler can
 * switch on them.
 */
package com.es.es_edu.utils.multiupload;

/**
 * 附件上传过程中发送给Handler的消息标识
 */
public class UpLoadUtils{

    public static final int UPLOAD_SUCCESS = 0x21;//用以标识一个单独文件上传成功

    public static final int UPLOAD_FALSE = 0x2C;//当前文件上传失败
    public static final int IS_UPLOADING = 0x0B;//当前文件尚在上传中,

}
