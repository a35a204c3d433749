/*
 * Drives CameraActivity under Robolectric through three outcomes: a photo taken from a running
 * preview and written to the EXTRA_OUTPUT file, a click after the activity was paused, and a click
 * whose output folder does not exist. The preview surface is faked, so the tests call the holder's
 * callbacks by hand, then read the result code and whether the activity is finishing.
 */
package com.syvara.drawme2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void previewsTakesThePhotoAndWritesItToOutput() {
        // The output is a file in the app's pictures folder, passed as a file Uri under
        // EXTRA_OUTPUT, the way a caller tells a capture activity where to write.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();

        SurfaceView preview = activity.findViewById(R.id.camerasurfaceview);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric's fake holder creates no surface by itself, so every registered callback is
        // called here in the system's order, created before changed, giving the preview a 480x640
        // size to start with.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 640);
        }
        assertTrue(shadowOf(activity.mCamera).isPreviewing());

        // The click is expected to write the file, set RESULT_OK and start finishing in the same
        // step, with no looper run in between.
        activity.findViewById(R.id.takephotobutton).performClick();
        assertTrue(photo.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavesPreviewAndButtonAloneWhileItHasNoCamera() {
        // No EXTRA_OUTPUT is given here; the test only checks that a surface change and a click
        // after pausing neither throw nor finish the activity.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        controller.pause();  // the camera is released; a later resume may find it busy
        SurfaceView preview = activity.findViewById(R.id.camerasurfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceChanged(preview.getHolder(), 0, 480, 640);
        activity.findViewById(R.id.takephotobutton).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelsWhenThePhotoCannotBeWritten() {
        // The "missing" folder is never created, so writing camera.jpg into it fails, and the
        // activity is expected to answer RESULT_CANCELED and still finish.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "missing");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder, "camera.jpg")));
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        activity.findViewById(R.id.takephotobutton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
