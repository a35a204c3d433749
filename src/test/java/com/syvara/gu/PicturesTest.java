/*
 * Tests Pictures' share, save and compress paths against a MainActivity started fresh for each
 * test. Sharing writes the bytes to a shared file and starts a chooser around an ACTION_SEND
 * carrying a FileProvider content Uri; saving inserts a MediaStore record and writes the bytes
 * into it; compressing picks PNG or JPEG by a setting number, and getOutputMediaFileUri names
 * image and video files.
 */
package com.syvara.gu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.syvara.drawme2.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    private Activity activity;

    @Before
    public void startTheApp() {
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Pictures.mainActivity is set in MainGUActivity.onCreate, so the app has to be started
        // before any Pictures call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void sharesThePictureThroughTheFileProvider() throws Exception {
        byte[] png = {1, 2, 3};
        // true asks for PNG, giving shared.png and image/png; false below gives shared.jpg and
        // image/jpeg.
        Pictures.sharePictureFileData(png, true);
        File shared = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shared.png");
        assertArrayEquals(png, Files.readAllBytes(shared.toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.parse("content://com.syvara.drawme2.fileprovider/pictures/shared.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Pictures.sharePictureFileData(new byte[] {4}, false);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse("content://com.syvara.drawme2.fileprovider/pictures/shared.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // API 24 and 25 refuse a file URI in an intent to another app as well.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        // SDK_INT is faked to 24 for one call only and set back in finally, so the rest of the run
        // sees 35 again.
        try {
            Pictures.sharePictureFileData(png, true);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // On 24 the shared file is expected under the provider's cache path instead of the
        // pictures path.
        assertEquals(Uri.parse("content://com.syvara.drawme2.fileprovider/cache/shared.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void savesThePictureToTheMediaStore() throws Exception {
        // A JPEG save returns the user message, and its record is expected at id 1, the first
        // insert into this test's resolver.
        assertEquals("The picture has been saved.", Pictures.savePictureFileData(new byte[] {9, 8, 7}, false));
        Uri record = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        try (InputStream saved = activity.getContentResolver().openInputStream(record)) {
            assertArrayEquals(new byte[] {9, 8, 7}, saved.readAllBytes());
        }
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The relative path joins Pictures with AppInfo.AppName, the same name MainActivityTest
        // expects to be set.
        assertEquals("Pictures/Draw Me", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".jpg"));
    }

    @Test
    public void compressesBySettingAndNamesMediaFiles() {
        Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // Pixels vary with position so JPEG quality changes the output size; a flat picture might
        // compress to the same length at both settings.
        for (int x = 0; x < 32; x++)
            for (int y = 0; y < 32; y++)
                picture.setPixel(x, y, 0xff000000 | (x * 8 << 16) | (y * 8 << 8) | (x * y & 0xff));
        // Setting 3 is expected to give PNG, starting 0x89 'P', and settings 2 and 0 JPEG,
        // starting FF D8, with 2 giving the smaller file.
        byte[] png = Pictures.compressPicture(picture, 3);
        byte[] jpeg20 = Pictures.compressPicture(picture, 2);
        byte[] jpeg97 = Pictures.compressPicture(picture, 0);
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        assertEquals((byte) 0xff, jpeg20[0]);
        assertEquals((byte) 0xd8, jpeg20[1]);
        assertEquals((byte) 0xd8, jpeg97[1]);
        assertTrue(jpeg20.length < jpeg97.length);

        String image = Pictures.getOutputMediaFileUri(Pictures.MEDIA_TYPE_IMAGE).getPath();
        String video = Pictures.getOutputMediaFileUri(Pictures.MEDIA_TYPE_VIDEO).getPath();
        // Both names are expected in a folder under the public pictures directory, with an IMG_ or
        // VID_ prefix and a .jpg or .mp4 ending.
        String folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp").getPath();
        assertTrue(image, image.startsWith(folder + "/IMG_") && image.endsWith(".jpg"));
        assertTrue(video, video.startsWith(folder + "/VID_") && video.endsWith(".mp4"));
        // Type 3 is neither the image nor the video type, and no file is named for it.
        assertNull(Pictures.getOutputMediaFile(3));
    }
}
