package helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Start-up work of a screen, and the phone's own address.
 */
public class ActivityHelper {

    private static final int REQUEST_STORAGE = 1;

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Asks for the storage permissions the study pages save and open their files with, when they
     * are not granted yet (below Android 13, as the study screens check them). The answer goes to
     * the activity's onRequestPermissionsResult.
     */
    public static void init(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        for (String p : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_STORAGE);
                return;
            }
        }
    }

    /**
     * The first IPv4 address of a network interface that is up and not loopback; 127.0.0.1 when
     * there is none. Sent as spbill_create_ip of an order.
     */
    public static String getIpAddress(Activity activity) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
