/*
 * Starts the app's MainActivity under Robolectric and follows each input path into the engine:
 * start-up wiring, a billing result, a gallery pick, a camera photo from an outside app or from
 * the app's own CameraActivity, and a photo that was never written. EngineLines stands in for the
 * engine, so each test calls collect() first and then awaits or finds the line the engine printed.
 * Results come back through receiveResult with the request code the activity asked for, 94125 for
 * the gallery and 94126 for the camera, which MainGUActivity.onActivityResult hands to Pictures.
 */
package com.syvara.drawme2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.syvara.gu.AppInfo;
import com.syvara.gu.EngineLines;
import com.syvara.gu.GUSurfaceView;
import com.syvara.gu.InAppBilling;
import com.syvara.gu.Pictures;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** FileProvider keeps the folders of the first test that used it; each test has its own. */
    @Before
    public void forgetFileProviderFolders() {
        // The cache is reached by its field name through reflection; an empty map makes the next
        // FileProvider lookup read the provider's paths again for this test's folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @Test
    public void startsRunsAndCloses() {
        // Collecting before the activity is built matters here, because the token line is printed
        // during create.
        EngineLines engine = EngineLines.collect();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.create().get();
        // create alone is enough for the static wiring: AppInfo and GUSurfaceView are filled in
        // onCreate, and the GL view is the content frame's first child because setContentView put
        // it there.
        assertEquals("Draw Me", AppInfo.AppName);
        assertSame(activity, AppInfo.mainActivity);
        assertSame(R.raw.class, GUSurfaceView.resourcesClass);
        assertSame(activity.guSurfaceView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(activity.guSurfaceView, GUSurfaceView.theThread);
        assertNotNull(activity.iab);
        assertEquals(Arrays.asList("com.syvara.drawme.oneyearpremium"), InAppBilling.productSKUs);
        // Only that something follows the prefix is checked, not the token's value.
        assertTrue(engine.await("passFCMToken token=").length() > "passFCMToken token=".length());

        // The rest of the life cycle runs the GL view's and Facebook's resume and pause hooks; the
        // test only requires that none of them throws.
        controller.start().resume().pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void purchaseResultReachesTheEngine() {
        EngineLines engine = EngineLines.collect();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A null result for request 1001 is expected to show the empty-response alert and send no
        // "piap" line.
        activity.onActivityResult(1001, Activity.RESULT_OK, null);
        assertEquals("Error: Empty response from Play Store.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(engine.find("piap"));

        // RESPONSE_CODE 0 with purchase data and a signature must reach the engine as one "piap"
        // line carrying both strings unchanged.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\"}").putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
        assertEquals("piap data={\"orderId\":\"GPA.1\"} signature=c2ln", engine.await("piap"));
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, activity.guSurfaceView.getRenderMode());
    }

    @Test
    public void galleryPictureReachesTheEngine() {
        EngineLines engine = EngineLines.collect();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The picker intent wraps the GET_CONTENT intent under EXTRA_INTENT, so the test unwraps
        // it to check action and type.
        activity.showImagePicker();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(94125, picker.requestCode);
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancelled pick must not even announce a bitmap.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(engine.find("canPassBitmap"));

        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 5x2 PNG registered for the picked Uri lets the decode run with no real media store;
        // the engine line keeps the 5x2 size and reads mediaType=0 for a gallery picture.
        Bitmap.createBitmap(5, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("passBitmap 5x2 mediaType=0 packList=", engine.await("passBitmap"));
    }

    @Test
    public void cameraAppOfHighestPriorityTakesThePhotoThatArrivesTurned() throws IOException {
        EngineLines engine = EngineLines.collect();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Three capture apps answer ACTION_IMAGE_CAPTURE, added in this order; the test expects
        // the first one added to be chosen and recorded with a "D:" prefix in
        // Pictures.cameraPackList.
        for (String app : new String[] {"com.sec.android.app.camera", "com.android.camera2", "com.oppo.camera"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Capture";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
        }

        activity.takeCameraPicture(1);
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(94126, camera.requestCode);
        assertEquals("com.sec.android.app.camera", camera.intent.getPackage());
        assertEquals("D:com.sec.android.app.camera", Pictures.cameraPackList);
        // The output goes through the FileProvider as pictures/camera.jpg, so an outside camera
        // app gets a content Uri into the app's own pictures folder.
        assertEquals(Uri.parse("content://com.syvara.drawme2.fileprovider/pictures/camera.jpg"),
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // writePhoto plays the camera app: a 4x3 JPEG tagged ROTATE_90 must reach the engine as
        // 3x4, width and height swapped by the quarter turn.
        writePhoto(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg"), ExifInterface.ORIENTATION_ROTATE_90);
        // The result intent is empty, so the photo has to be read from camera.jpg, not from the
        // intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals("passBitmap 3x4 mediaType=1 packList=D:com.sec.android.app.camera", engine.await("passBitmap"));
    }

    @Test
    public void ownCameraActivityWritesWherePicturesReads() throws IOException {
        EngineLines engine = EngineLines.collect();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With no capture app registered, the request is expected to go to the app's own
        // CameraActivity with a file Uri rather than a content Uri.
        activity.takeCameraPicture(1);
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file", output.getScheme());

        // ORIENTATION_NORMAL keeps the picture 4x3, and the empty packList shows that no outside
        // app was used.
        writePhoto(new File(output.getPath()), ExifInterface.ORIENTATION_NORMAL);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, camera.intent);
        assertEquals("passBitmap 4x3 mediaType=1 packList=", engine.await("passBitmap"));
    }

    @Test
    public void missingPhotoPassesNothing() {
        EngineLines engine = EngineLines.collect();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With argument 0 the plain capture intent carries no package; nothing writes camera.jpg
        // here, so the engine is expected to get only the camera's canPassBitmap line, no
        // passBitmap, and Pictures keeps hasUnpassedCameraBitmap set.
        activity.takeCameraPicture(0);
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNull(camera.intent.getPackage());

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        engine.await("canPassBitmap mediaType=1");
        assertNull(engine.find("passBitmap"));
        assertTrue(Pictures.hasUnpassedCameraBitmap);
    }

    /** A 4x3 JPEG, as a camera writes it, with its EXIF orientation. */
    private static void writePhoto(File file, int orientation) throws IOException {
        // Try-with-resources closes the stream before ExifInterface opens the file, so the tag is
        // added to complete JPEG data.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation is saved into the file itself, which is where the reading side must find
        // it to turn the picture.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
        exif.saveAttributes();
    }
}
