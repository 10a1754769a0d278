/*
 * Drives QR-code login confirmation. A code holding the server's confirm address and a key is
 * drawn as a bitmap and decoded with QrDecoder against a running CaptureActivity. The Result is
 * then posted to the scanner's handler as decode_succeeded, which must start ScanQrResActivity
 * with the text as codedContent; pressing btnConfig confirms the key, and the toast and the
 * qrLogins row are checked. The other tests hand codedContent to ScanQrResActivity directly to
 * cover a spent key, a foreign host and a missing key, and one checks that the scanner works again
 * after pause and resume.
 */
package com.es.es_edu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.es.es_edu.tools.qr_tool.EncodingHandler;
import com.es.es_edu.tools.qrcode.zxing.android.CaptureActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.main.ScanQrResActivity;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import v3.QrDecoder;

/** A QR code holding the confirm address and its key: scanned, confirmed, answered by the server. */
public class QrConfirmTest extends ServiceTestBase {

    /**
     * The same string is both encoded into the picture and compared with the codedContent extra,
     * so the scan path must pass the text through unchanged.
     */
    private String confirmUrl(String key) {
        return serverBase() + stubserver.handlers.ServiceHandlers.QR_CONFIRM + "?key=" + key;
    }

    @Test
    public void scanTheCode_confirm_showsTheServersMessage() throws Exception {
        login("s2023001", "123456");
        CaptureActivity scanner = start(CaptureActivity.class);
        SurfaceView preview = scanner.findViewById(R.id.capture_preview_view);
        scanner.surfaceCreated(preview.getHolder()); // the camera device's preview surface is ready
        // What the camera sees: a picture of the code, read with the zxing core library.
        Bitmap picture = EncodingHandler.createQRCode(confirmUrl("qr-7f3a9c2e"), 400);
        // Asserting here makes an unreadable 400 px picture fail at this point, rather than later
        // as a missing screen.
        Result read = new QrDecoder(scanner).decode(picture);
        assertNotNull("the code is read", read);
        // The Result is posted as msg.obj with what set to decode_succeeded, the same message a
        // decode from the camera would send; idle() lets the queued message run before the started
        // intent is taken.
        Message.obtain(scanner.getHandler(), R.id.decode_succeeded, read).sendToTarget();
        idle();

        Intent res = takeStarted(scanner, ScanQrResActivity.class);
        assertEquals(confirmUrl("qr-7f3a9c2e"), res.getStringExtra("codedContent"));
        // The intent the scanner produced is started as is, so ScanQrResActivity reads the key
        // from codedContent just as it would after a real scan.
        ScanQrResActivity confirm = start(ScanQrResActivity.class, res);
        click(confirm, R.id.btnConfig);
        assertTrue(waitForToast("扫码登录确认成功！"));
        JSONObject row = rows("qrLogins").get(0);
        assertEquals("confirmed", row.getString("status"));
        // 30001 is the id of s2023001 (the meTab test in StubServerProtocolTest uses the same
        // pair), so the confirmation carries the logged-in user.
        assertEquals("30001", row.getString("userId"));
    }

    @Test
    public void scannerPausedAndResumed_withItsSurfaceKept_readsTheCode() throws Exception {
        login("s2023001", "123456");
        // setup() runs create, start and resume, and the controller is kept so that pause and
        // resume can be driven later.
        ActivityController<CaptureActivity> c = controller(CaptureActivity.class).setup();
        CaptureActivity scanner = c.get();
        SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.capture_preview_view)).getHolder();
        scanner.surfaceCreated(holder);
        scanner.surfaceChanged(holder, 0, 1080, 1920); // the surface gets its size
        c.pause().resume(); // e.g. a dialog over the scanner; the surface is not destroyed
        // No new surfaceCreated comes after resume, so these checks show that the scanner reopens
        // its camera and handler using the surface it kept.
        assertTrue("the camera is open again", scanner.getCameraManager().isOpen());
        assertNotNull("the scanner decodes again", scanner.getHandler());
        Result read = new QrDecoder(scanner).decode(EncodingHandler.createQRCode(confirmUrl("qr-7f3a9c2e"), 400));
        Message.obtain(scanner.getHandler(), R.id.decode_succeeded, read).sendToTarget();
        idle();
        assertEquals(confirmUrl("qr-7f3a9c2e"), takeStarted(scanner, ScanQrResActivity.class).getStringExtra("codedContent"));
    }

    @Test
    public void aCodeConfirmedOnce_isSpent() {
        login("s2023001", "123456");
        // The same key is confirmed twice, each time on a fresh screen: the first attempt must
        // give the success toast and the second the expired-code toast, so a key can be spent only
        // once.
        for (String expected : new String[] {"扫码登录确认成功！", "二维码已失效，请刷新后重试！"}) {
            ScanQrResActivity confirm = start(ScanQrResActivity.class,
                    new Intent(app, ScanQrResActivity.class).putExtra("codedContent", confirmUrl("qr-7f3a9c2e")));
            click(confirm, R.id.btnConfig);
            assertTrue(waitForToast(expected));
        }
    }

    @Test
    public void aCodeOfAnotherServer_isNotSentTheLogin() throws Exception {
        login("s2023001", "123456");
        String other = "http://127.0.0.2:" + serverPort() + stubserver.handlers.ServiceHandlers.QR_CONFIRM + "?key=qr-7f3a9c2e";
        click(start(ScanQrResActivity.class, new Intent(app, ScanQrResActivity.class).putExtra("codedContent", other)), R.id.btnConfig);
        assertTrue(waitForToast("扫描失败!"));
        // The row still reads waiting, so this key was never confirmed.
        assertEquals("waiting", rows("qrLogins").get(0).getString("status"));
    }

    @Test
    public void aCodeWithoutKey_scanFailed() {
        // There is no login and no key parameter; the failure toast must appear when the screen
        // starts, with no button pressed.
        start(ScanQrResActivity.class, new Intent(app, ScanQrResActivity.class).putExtra("codedContent", serverBase() + "/x"));
        assertTrue(waitForToast("扫描失败!"));
    }
}
