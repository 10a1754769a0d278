/*
 * Maps server reply codes to fixed Chinese messages and wraps the Android runtime-permission API.
 * Each has* check goes through granted, which needs every listed permission. Each request* method
 * forwards to ActivityCompat.requestPermissions, whose answer reaches the activity's
 * onRequestPermissionsResult with the given request code.
 */
package n5;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.es.es_edu.provider.SysSetAndRequestUrl;

/**
 * Texts for server error replies, and the runtime-permission checks and requests of the screens.
 */
public class ErrorMessages {

    /**
     * Read and write storage are checked and requested together, so storage counts as granted only
     * when both are granted.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The text shown for a server reply code; a generic failure text for any other. */
    public static String getMessage(Context context, String key) {
        // The codes are tested in turn; a key that matches none of them ends at the generic
        // failure text.
        if (SysSetAndRequestUrl.OVERDUE_KEY.equals(key)) {
            return "登录密钥过期，请重新登录！";
        } else if (SysSetAndRequestUrl.ILLEGAL_LOGIN.equals(key)) {
            return "非法登录！";
        } else if (SysSetAndRequestUrl.NO_RIGHT.equals(key)) {
            return "您没有权限！";
        } else if (SysSetAndRequestUrl.SERVER_NO_DATA.equals(key)) {
            return "暂无数据！";
        }
        return "获取数据失败，请稍后重试！";
    }

    public static String getPermissionMessage(Context context, String permissionName) {
        // The name appears twice; for example, "相机" gives "没有相机权限，请在设置中开启相机权限！".
        return "没有" + permissionName + "权限，请在设置中开启" + permissionName + "权限！";
    }

    /** Remembers that the user was sent to (true) or kept from (false) the app settings page. */
    public static void setPermissionPrompted(Context context, boolean prompted) {
        // Written to the "sharedata" preferences under "permission_prompted"; apply updates memory
        // at once and writes to disk without blocking the caller.
        context.getSharedPreferences("sharedata", Context.MODE_PRIVATE).edit()
                .putBoolean("permission_prompted", prompted).apply();
    }

    public static boolean hasPermissions(Context context) {
        // Checks only the storage pair; camera and record-audio have their own checks.
        return hasStoragePermission(context);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean hasStoragePermission(Context context) {
        return granted(context, STORAGE);
    }

    public static boolean hasCameraPermission(Context context) {
        return granted(context, new String[]{Manifest.permission.CAMERA});
    }

    public static boolean hasRecordPermission(Context context) {
        return granted(context, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    public static void requestStoragePermission(Activity activity, String userId, int requestCode) {
        // Requests both storage permissions with the caller's code, which is matched later in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                requestCode);
    }

    public static void requestRecordPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
    }

    private static boolean granted(Context context, String[] permissions) {
        for (String p : permissions) {
            // Returns false at the first permission not granted; an empty array counts as granted.
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
