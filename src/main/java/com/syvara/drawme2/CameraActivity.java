/*
 * Shows a camera preview and returns one JPEG to its caller. onResume opens a camera, front-facing
 * if there is one, and registers for surface callbacks. surfaceCreated attaches the preview,
 * surfaceChanged configures and starts it, and a tap on the photo button takes the picture, which
 * arrives in onPictureTaken. onPause and onPictureTaken both release the camera and null it, and
 * the later callbacks check for null before using it.
 */
package com.syvara.drawme2;

import android.app.Activity;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Shows a live preview, takes one JPEG, writes it to the file given in the "output" extra, then
 * returns RESULT_OK (RESULT_CANCELED when the write fails) with the calling intent and finishes.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, Camera.PictureCallback {

    SurfaceView mSurfaceView;
    /**
     * Null until onResume opens a camera, and null again once onPause or a finished picture
     * releases it.
     */
    Camera mCamera;
    /**
     * getCameraInfo fills this during the search; surfaceChanged reads its facing and orientation
     * to rotate the preview and the picture.
     */
    Camera.CameraInfo mCameraInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera);
        findViewById(R.id.takephotobutton).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            mCamera = null;
            mCameraInfo = new Camera.CameraInfo();
            // prefer the front-facing camera, otherwise fall back to the default one
            for (int i = 0; i < Camera.getNumberOfCameras() && mCamera == null; i++) {
                Camera.getCameraInfo(i, mCameraInfo);
                if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // The loop condition stops at the first front camera: with a back camera at
                    // index 0 and a front one at index 1, index 1 is opened.
                    mCamera = Camera.open(i);
                }
            }
            if (mCamera  == null) mCamera = Camera.open();

            mSurfaceView = findViewById(R.id.camerasurfaceview);

        } catch (RuntimeException ex) {
            // Camera.open throws RuntimeException when it cannot connect. mCamera then stays null,
            // so onClick and surfaceChanged do nothing.
            Toast.makeText(this, "error accessing the camera (does not exist or is in use by an other app?)", Toast.LENGTH_LONG).show();
        }
        if (mSurfaceView != null) mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // Releasing here frees the device camera while the activity is hidden, and onResume
            // opens it again.
            mCamera.stopPreview();
            mCamera.release();
            mCameraInfo = null;
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (mCamera == null) return;  // released on pause, or none could be opened on resume
            Camera.Parameters parameters = mCamera.getParameters();
            // The first entry of the supported list is used as is, whatever the surface's width
            // and height.
            Camera.Size previewSize = parameters.getSupportedPreviewSizes().get(0);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.set("orientation", "portrait");

            if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // The front preview is mirrored, so the sensor angle is counted the other way:
                // orientation 270 gives 90, and 0 gives (360 - 0) % 360 = 0 rather than 360.
                mCamera.setDisplayOrientation((360 - mCameraInfo.orientation) % 360);
            } else {
                mCamera.setDisplayOrientation(mCameraInfo.orientation);
            }

            // The sensor orientation of the opened camera becomes the rotation applied to the
            // taken picture.
            parameters.setRotation(mCameraInfo.orientation);

            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            // Changed parameters take effect only once they are set back on the camera, so this
            // comes before the preview starts.
            mCamera.setParameters(parameters);
            mCamera.startPreview();

    }

    public void surfaceCreated(SurfaceHolder holder) {
        SurfaceHolder h = mSurfaceView.getHolder();
        try {
            // A failure here is only logged.
            mCamera.setPreviewDisplay(h);
        } catch (Exception ex) {
            Log.d("drawme","can't set camera preview");
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) { }
    public void onClick(View view) {
        // This activity is passed as the JPEG callback, so the encoded image arrives in
        // onPictureTaken.
        if (mCamera != null) mCamera.takePicture(null, null, this);
    }

    public void onPictureTaken(byte[] data, Camera camera) {
        // The caller passes a file URI, so getPath gives a filesystem path.
        Uri url = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Log.d("glsupport-camera","camerapath: "+url.toString());
        File pictureFile = new File(url.getPath());
        int result = RESULT_OK;
        // try-with-resources closes the stream even when write or flush throws.
        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
            fos.write(data);
            fos.flush();
        } catch (Exception e) {
            Log.d("glsupport-camera", e.getLocalizedMessage());
            result = RESULT_CANCELED;
        }
        // The camera is released either way; when writing the file failed, the result is
        // RESULT_CANCELED, so the caller reads no picture.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCameraInfo = null;
            mCamera = null;
        }

        // The calling intent goes back as the result data, so the caller gets its own output extra
        // back.
        setResult(result, getIntent());
        finish();
    }
}
