/*
 * Runs a camera preview and tries to read a QR code from every preview frame until one succeeds.
 * The camera is opened in onResume and released in onPause. The surface callbacks only track
 * whether the preview surface exists. startPreview needs both the camera and the surface, so it
 * runs from whichever of onResume or surfaceCreated comes second. Frames reach onPreviewFrame
 * through the preview callback. Once a code is decoded, the camera is released, the code's text is
 * shown in a toast and the screen finishes.
 */
package com.velnerel.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;
import com.velnerel.R;
import com.velnerel.framework.base.activity.BaseActivity;
import com.velnerel.view.NormalTopBar;

import java.io.IOException;

/**
 * QR scanner: the camera preview's frames (NV21) are decoded with ZXing; the first QR code found
 * is shown and the screen closes.
 */
public class ZxingQRCodeActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview can be attached only while it
     * is true.
     */
    private boolean hasSurface = false;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private QRCodeReader reader = new QRCodeReader();
    private String activityName = "ZxingQRCodeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_qrcode_activity);
        NormalTopBar titleBar = (NormalTopBar) findViewById(R.id.qrcode_top_bar);
        titleBar.setTitle("扫一扫");
        titleBar.setBackTextVisibility(false);
        titleBar.setBtSettingVisibility(false);
        titleBar.setOnBackListener(this);
        surfaceHolder = ((SurfaceView) findViewById(R.id.qrcode_preview)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(activityName);
        camera = Camera.open();
        // This rotates only the on-screen preview to portrait; the frame bytes passed to
        // onPreviewFrame keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(activityName);
        releaseCamera();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Clearing the field makes a second call do nothing, such as the call from onPause
            // after a successful scan.
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The first width × height bytes of an NV21 frame are the luminance plane, which is all
        // the decoder reads. The crop covers the whole frame, and false means no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The camera is released before the toast, so its callback stops and no later frame
            // can decode the same code again.
            releaseCamera();
            Toast.makeText(this, result.getText(), Toast.LENGTH_LONG).show();
            finish();
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            finish();
        }
    }
}
