/*
 * Runs a camera QR scanning screen. Once the preview surface exists it opens the camera and hands
 * decoding to a CaptureHandler; a decoded result starts ScanQrResActivity with the text, and this
 * screen then finishes. Camera objects are rebuilt in onResume and released in onPause.
 * hasSurface, kept by the SurfaceHolder callbacks, decides whether initCamera2 runs at once or
 * waits for surfaceCreated. A picture returned for request code 100 is decoded on a background
 * thread, and ResultHandler reports the outcome as a toast.
 */
package com.es.es_edu.tools.qrcode.zxing.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.tools.qrcode.zxing.view.ViewfinderView;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.main.ScanQrResActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;

import n5.ActivityCollector;

import t3.InactivityTimer;
import t3.ScanFeedbackManager;
import t3.CaptureHandler;
import t3.DialogClickListener;
import t3.DecodeState;

import camera.CameraManager;

import com.google.zxing.Result;

import v3.BitmapLoader;
import v3.QrDecoder;

import z7.ResultJsonMapper;

public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = CaptureActivity.class.getSimpleName();
    private CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to open the camera
     * directly rather than wait for the callback.
     */
    private boolean hasSurface;
    /**
     * These three are passed unchanged to the CaptureHandler constructor; onResume resets formats
     * and character set to null.
     */
    private Collection decodeFormats;
    private Map decodeHints;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private ScanFeedbackManager scanFeedbackManager;
    private CameraManager cameraManager;
    /**
     * Set to NONE on every resume; the back key checks it together with lastResult.
     */
    private DecodeState decodeState;
    private Button flashlightButton;
    private TextView flashlightText;
    private boolean flashlightOn;
    private String sourcePath;
    SurfaceView surfaceView;
    private LinearLayout bottomLayout;
    private RelativeLayout topLayout;
    private LinearLayout topLeftLayout;
    /**
     * Cleared on resume and by resetStatusView; together with DecodeState.NONE, it makes the back
     * key restart the preview instead of leaving the screen.
     */
    private Result lastResult;
    /**
     * Set once a scan has been handled; a later resume then reopens the camera and restarts the
     * preview.
     */
    private boolean isResultReturned = false;
    /**
     * Holds a result that arrived while no CaptureHandler existed, until sendDecodeResult can
     * deliver it.
     */
    private Result pendingResult;
    private boolean autoEnlarged = false;

    /**
     * Created with the activity on the main thread, so the picture-decoding thread can post to it
     * and the toasts show on the UI thread.
     */
    private Handler resultHandler = new ResultHandler(this);

    public void refreshViewfinder() {
        viewfinderView.refresh();
    }


    public CameraManager getCameraManager() {

        return cameraManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        ActivityCollector.getInstance().addActivity(this);
        autoEnlarged = getIntent().getBooleanExtra("autoEnlarged", false);
        hasSurface = false;
        scanFeedbackManager = new ScanFeedbackManager(this);
        inactivityTimer = new InactivityTimer(this);

        surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
        flashlightButton = (Button) findViewById(R.id.capture_flashlight);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        flashlightText = (TextView) findViewById(R.id.tv_flashlight);
        topLayout = (RelativeLayout) findViewById(R.id.ll_top);
        topLeftLayout = (LinearLayout) findViewById(R.id.top_leftLy);

        // Alpha runs from 0 to 255, so 130 leaves the bars about 51% opaque over the preview.
        bottomLayout.getBackground().setAlpha(130);

        flashlightButton.setOnClickListener(this);
        topLeftLayout.setOnClickListener(this);
        topLayout.getBackground().setAlpha(130);

    }

    @Override
    protected void onDestroy() {
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus and camera keys are consumed so the system does not act on them; back, with an
        // idle decoder and a shown result, restarts the preview at once instead of closing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (decodeState == DecodeState.NONE && lastResult != null) {
                    restartPreviewAfterDelay(0L);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Teardown mirrors onResume: the handler is quit and cleared first, then the timer, the
        // feedback and the camera are released.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        inactivityTimer.stop();
        scanFeedbackManager.close();
        cameraManager.close();
        // If the surface never appeared, the callback added in onResume is removed so that a late
        // surfaceCreated cannot open the camera while paused; an existing surface keeps its
        // callback so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause closed the previous manager, so each resume makes a new one and gives it to the
        // viewfinder.
        cameraManager = new CameraManager(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.capture_viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        // Cleared so that initCamera2 builds a handler bound to the new camera manager.
        captureHandler = null;
        lastResult = null;
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // A surface that survived the pause can take the camera now; otherwise surfaceCreated
        // calls initCamera2 later.
        if (hasSurface) {
            initCamera2(surfaceHolder);
        } else {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(this);
        }
        scanFeedbackManager.prepare();
        inactivityTimer.start(cameraManager);
        decodeState = DecodeState.NONE;
        decodeFormats = null;
        characterSet = null;

        // After a handled scan the camera is opened again; if it was already opened above,
        // initCamera2 returns at its isOpen check and only the preview restart takes effect.
        if (isResultReturned) {
            initCamera2(surfaceView.getHolder());
            if (null != captureHandler)
                captureHandler.restartPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public Handler getHandler() {
        return captureHandler;
    }


    public ViewfinderView getViewfinderView() {

        return viewfinderView;
    }


    private void initCamera2(SurfaceHolder surfaceHolder) {
        // A null holder, which surfaceCreated only logs, ends here with IllegalStateException.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Prevents a second open when both onResume and surfaceCreated reach this method.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.open(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            // Called with no new result only to flush a pendingResult that was stored while the
            // handler was missing.
            sendDecodeResult(null, null);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            showCameraErrorDialog();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraErrorDialog();
        }
    }

    private void sendDecodeResult(Bitmap barcode, Result sourceResult) {
        // With no handler, sourceResult is parked in pendingResult even when it is null, which
        // drops any earlier one. With a handler, a new result replaces the pending one, the
        // pending one is sent as decode_succeeded, and pendingResult is cleared; a call with null
        // and nothing pending sends nothing.
        if (captureHandler == null) {
            pendingResult = sourceResult;
            return;
        }
        if (sourceResult != null) {
            pendingResult = sourceResult;
        }
        if (pendingResult != null) {
            Message message = Message.obtain(captureHandler, R.id.decode_succeeded,
                    pendingResult);
            captureHandler.sendMessage(message);
        }
        pendingResult = null;
    }

    private void showCameraErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.sure_str, new DialogClickListener(this));
        builder.setOnCancelListener(new DialogClickListener(this));
        builder.show();
    }


    private void resetStatusView() {
        viewfinderView.setVisibility(View.VISIBLE);
        lastResult = null;
    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param rawResult The contents of the barcode.
     */
    public void handleScanResult(Result rawResult) {
        lastResult = rawResult;
        onScanSuccessFeedback();
        // TextUtils.isEmpty treats null and "" alike, so both go to the failure toast; either
        // branch finishes the activity.
        if (!TextUtils.isEmpty(rawResult.getText())) {
            Intent intent = new Intent(this, ScanQrResActivity.class);
            intent.putExtra("codedContent", rawResult.getText());
            startActivity(intent);
            this.finish();
        } else {
            Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
            finish();
        }
        // Set after finish has been requested, for onResume to read if this activity resumes
        // again.
        isResultReturned = true;
    }

    public void onScanSuccessFeedback() {
        scanFeedbackManager.playFeedback();
    }

    public void restartPreviewAfterDelay(long delayMS) {
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        resetStatusView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result for request code 100 is handled; anything else goes only to super.
            if (requestCode == 100) {
                // 获取选中图片的路径
                Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
                if (cursor.moveToFirst()) {
                    sourcePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();

                // Not cancelable, so the user waits until the decoding thread dismisses it.
                final ProgressDialog progressDialog = new ProgressDialog(CaptureActivity.this);
                progressDialog.setMessage("正在扫描...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Loading and decoding the picture run off the UI thread; a result is sent as what
                // 200 carrying its JSON text, a miss as what 300.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapLoader.loadBitmap(sourcePath);
                        QrDecoder decoder = new QrDecoder(CaptureActivity.this);
                        Result result = decoder.decode(bitmap);
                        if (result != null) {
                            Message m = resultHandler.obtainMessage();
                            m.what = 200;
                            m.obj = ResultJsonMapper.toJson(result).toString();
                            resultHandler.sendMessage(m);
                        } else {
                            Message m = resultHandler.obtainMessage();
                            m.what = 300;
                            resultHandler.sendMessage(m);
                        }
                        progressDialog.dismiss();
                    }
                }).start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capture_flashlight:
                // flashlightOn starts false and is the only record of the torch state; each tap
                // flips the torch, the label and the icon together.
                if (flashlightOn) {
                    cameraManager.setTorch(false);
                    flashlightOn = false;
                    flashlightText.setText(R.string.flashlight_off);
                    flashlightButton.setBackgroundResource(R.mipmap.scan_flashlight_normal);
                } else {
                    cameraManager.setTorch(true);
                    flashlightOn = true;
                    flashlightText.setText(R.string.flashlight_on);
                    flashlightButton.setBackgroundResource(R.mipmap.scan_flashlight_pressed);
                }
                break;
            case R.id.top_leftLy:
                finish();   // 关闭页面
                break;
            default:
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Only the first creation after the surface was absent opens the camera.
        if (!hasSurface) {
            hasSurface = true;
            initCamera2(holder);
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next onResume wait for surfaceCreated instead of opening the camera itself.
        hasSurface = false;
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity in memory.
     */
    static class ResultHandler extends android.os.Handler {
        private WeakReference activityRef;

        public ResultHandler(Activity activity) {
            activityRef = new WeakReference(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 300:
                    Toast.makeText((Context) activityRef.get(), "解析图片失败", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    Toast.makeText((Context) activityRef.get(), "解析成功，结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
