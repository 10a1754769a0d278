/*
 * Tests the settings screen reached after logging in as a teacher. It covers clearing the cache
 * (success toast) and the About screen's name, version and current year. It also decodes the
 * download QR bitmap with ZXing and expects the APK URL under serverBase(). For updates, version
 * 1.0 is reported as latest until addServerVersion adds a 1.1 row, which brings up the update
 * dialog.
 */
package com.es.es_edu.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.syssetting.AboutActivity;
import com.es.es_edu.ui.syssetting.QrDownActivity;
import com.es.es_edu.ui.syssetting.SystemSetActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import stubserver.Times;
import stubserver.handlers.FrameHandlers;

/** Me -> settings: clear cache, about, the APK's download QR code, check for update. */
public class SettingsTest extends MainFrameTestBase {

    private SystemSetActivity settings() {
        loginToFrame(login("t001"));
        return start(SystemSetActivity.class);
    }

    /**
     * Wraps JSONException in a RuntimeException so callers need no throws clause. Adds an
     * appversions row dated now with the given version code and a size of 200000.
     */
    static void addServerVersion(String versionCode) {
        try {
            FrameHandlers.addRow("appversions", new JSONObject().put("versionCode", versionCode).put("size", 200000)
                    .put("addDate", Times.now()).toString());
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void clearCache_aboutAndQrCode() throws Exception {
        SystemSetActivity set = settings();
        click(set, R.id.rl_clearCache);
        assertTrue(waitForToast("清除缓存成功！"));

        click(set, R.id.rl_AboutApp);
        AboutActivity about = startNext(AboutActivity.class);
        // The About title is the app name, two spaces, then version 1.0.
        assertEquals(app.getString(R.string.app_name) + "  1.0", text(about, R.id.txt_AppNameVersion));
        assertTrue(text(about, R.id.txtEnCopy).contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        click(set, R.id.rl_DownApp);
        QrDownActivity qr = startNext(QrDownActivity.class);
        // Reads the ImageView's bitmap pixels into an ARGB array, since ZXing's RGBLuminanceSource
        // takes them in that form.
        Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgQR)).getDrawable()).getBitmap();
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
        assertEquals(serverBase() + "/ESEduMobileURL/APK/EsEdu.apk", url);
    }

    @Test
    public void checkUpdate_sameVersionIsLatest_newerShowsNotice() throws Exception {
        SystemSetActivity set = settings();
        click(set, R.id.rl_checkAppUpdate);
        assertTrue(waitForToast("当前已是最新版本！"));
        // The check request must report versionName 1.0; optString yields an empty string if the
        // field is missing.
        assertEquals("1.0", new JSONObject(StubServer.lastCall("checkVersion").sent).optString("versionName"));

        addServerVersion("1.1");
        // Resets the recorded dialogs so the wait below only succeeds on a dialog from this second
        // check.
        ShadowDialog.reset();
        click(set, R.id.rl_checkAppUpdate);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到新版本，立即更新吗？", shadowOf(notice).getMessage().toString());
        assertNotNull(notice.getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
