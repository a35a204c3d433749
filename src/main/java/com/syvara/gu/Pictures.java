/*
 * Moves pictures between Android and the native engine library. Encoded bytes are shared through a
 * chooser or saved to the gallery, using MediaStore from API 29 and a public directory plus a
 * media scan before that, and compressPicture produces those bytes from a bitmap. Camera and
 * gallery results from onActivityPictureResult are decoded, rotated if needed, and queued to
 * GUSurfaceView.theThread for passBitmap, once canPassBitmap reports that the engine accepts them.
 * mainActivity must be set before sharing, or before saving below API 29. The camera temp URI,
 * path and contentResolver written by onActivityPictureResult are read later by
 * passTheCameraTempFile.
 */
package com.syvara.gu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Pictures {
    static {
        // The static initializer loads the library before any native method below is called; if
        // loading fails, class initialization throws UnsatisfiedLinkError.
        System.loadLibrary("glndkwrapper");
    }

    /**
     * Callers pass a bitmap only when this returns 1, asking with media type 1 for camera pictures
     * and 0 for gallery pictures.
     */
    public static native int canPassBitmap(int mediaType);

    public static native int passBitmap(Bitmap bitmap, int mediatype, String packList);

    public static native int passBitmapFileBuffer(ByteBuffer buf, int mediatype);

    public static native int passBitmapOneOfMultiple(Bitmap bitmap, String packList, int hasMore);

    public static native int expectedPictureOpenMode();

    /**
     * Not assigned here; sharing, and saving below API 29, dereference it, while saveToGallery_new
     * uses AppInfo.mainActivity instead.
     */
    public static Activity mainActivity;

    /**
     * Writes the bytes to a fixed name, shared.png or shared.jpg, so each share replaces the
     * previous one.
     */
    public static void sharePictureFileData(byte[] buf, boolean isPNG) {
        File sharedFile;
        // getUriForFile below only accepts files under paths configured for the provider, so these
        // directories must be covered by its configuration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            sharedFile = new File(mainActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), (isPNG? "shared.png" : "shared.jpg"));
        else
            sharedFile = new File(mainActivity.getExternalCacheDir(), (isPNG? "shared.png" : "shared.jpg"));
        try {
            // createNewFile returns false when the file exists, and FileOutputStream then
            // truncates it, so old content never remains.
            sharedFile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(sharedFile)) {
                fos.write(buf);
            }
        } catch (IOException e) {
            // A write failure is logged, and no chooser opens with a stale or partial file.
            e.printStackTrace();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri tempURI;
        // From API 24 a file URI in an intent to another app is refused, so a content URI is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider" and must match the declared
            // provider, or getUriForFile throws IllegalArgumentException.
            tempURI = FileProvider.getUriForFile(mainActivity, mainActivity.getApplicationContext().getPackageName() + ".fileprovider", sharedFile);
            // Without this grant, the receiving app could not open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else
            tempURI = Uri.fromFile(sharedFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, tempURI);
        if(!isPNG) shareIntent.setType("image/jpeg");else shareIntent.setType("image/png");
        mainActivity.startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * Used from API 29, where writing through MediaStore needs no storage permission; it files the
     * picture under Pictures/AppName and returns a message for the user.
     */
    public static String saveToGallery_new(byte[] eventBytes, boolean isPNG) {
        Context context = AppInfo.mainActivity;
        String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        String displayName = timestamp + (isPNG ? ".png" : ".jpg");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, isPNG ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + AppInfo.AppName);

        // insert an empty file
        Uri collectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // insert returns null when the record cannot be created, and the failure message is then
        // returned without writing.
        Uri photoUri = context.getContentResolver().insert(collectionUri, values);
        if(photoUri == null)
            return "Failed to create new MediaStore record.";

        // Try-with-resources closes the stream, which completes the write into the inserted
        // record.
        try (OutputStream fos = context.getContentResolver().openOutputStream(photoUri)) {
            fos.write(eventBytes);
        } catch(IOException e) {
            return "Error saving: " + e.getLocalizedMessage();
        }

        return "The picture has been saved.";
    }

    /**
     * Returns a user-facing message in every branch; from API 29 it delegates to
     * saveToGallery_new.
     */
    public static String savePictureFileData(byte[] eventBytes, boolean isPNG) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return saveToGallery_new(eventBytes, isPNG);

        int RequestStorageCode = 55245235;
        if (ContextCompat.checkSelfPermission(mainActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mainActivity,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    RequestStorageCode);
            // requestPermissions is asynchronous, so this call only asks; the user must save again
            // after granting.
            return "Please grant the app permission to write to your storage, then try again.";
        }

        Log.d("glsupport", "picfile len: " + Integer.toString(eventBytes.length));
        String pictureFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + AppInfo.AppName;
        File pictureDir = new File(pictureFilePath);
        // Produces Pictures/AppName/save plus a second-resolution timestamp and the extension.
        pictureFilePath += "/save" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + (isPNG ? ".png" : ".jpg");
        // The result is ignored; if the directory is missing, FileOutputStream throws and the
        // exception's message is returned.
        pictureDir.mkdirs();

        File pictureFile = new File(pictureFilePath);
        try {
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                fos.write(eventBytes);
            }

            // Asks the media scanner to index the new file, so gallery apps can list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(pictureFile));
            mainActivity.sendBroadcast(mediaScanIntent);

            return "The picture has been saved.";
        } catch (Exception e) {
            return e.getLocalizedMessage();
        }
    }

    /**
     * settingsType 3 gives PNG, where Android ignores the quality hint; settingsType 2 gives JPEG
     * at quality 20; any other value gives JPEG at 97.
     */
    public static byte[] compressPicture(Bitmap picture, int settingsType) {
        Bitmap.CompressFormat saveFormat = Bitmap.CompressFormat.JPEG;
        if (settingsType == 3) saveFormat = Bitmap.CompressFormat.PNG;
        int saveQuality = 97;
        if (settingsType == 2) saveQuality = 20;
        // 1024 is only an initial capacity; the stream grows to fit the compressed output.
        ByteArrayOutputStream saveBytes = new ByteArrayOutputStream(1024);
        picture.compress(saveFormat, saveQuality, saveBytes);
        return saveBytes.toByteArray();
    }

    /**
     * Set when a camera result arrives and cleared only after the bitmap is queued, so a later
     * call to passTheCameraTempFile can retry when the engine was not ready.
     */
    public static boolean hasUnpassedCameraBitmap = false;
    public static Uri cameraTempFileURI;
    public static String cameraTempFileAbsolutePath;
    public static boolean hasUnpassedGalleryBitmap = false;
    public static ContentResolver contentResolver;

    public static Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Returns null when the directory cannot be created or type is neither MEDIA_TYPE_IMAGE nor
     * MEDIA_TYPE_VIDEO; names differ only by second, so two calls in one second give the same
     * file.
     */
    public static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    public static void passTheCameraTempFile() {
        if(!hasUnpassedCameraBitmap) return;

        final Bitmap passedBmp;
        try {
            Bitmap tempbmp;
            // Below API 26 the bitmap is loaded through MediaStore from the file URI; from 26 it
            // is decoded from the absolute path set in onActivityPictureResult.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                contentResolver.notifyChange(cameraTempFileURI, null);
                tempbmp = MediaStore.Images.Media.getBitmap(contentResolver, cameraTempFileURI);
            } else
                tempbmp = BitmapFactory.decodeFile(cameraTempFileAbsolutePath);

            // For a file URI, getPath is the file's path, so EXIF is read from the same temp file.
            ExifInterface ei = new ExifInterface(cameraTempFileURI.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotation tags map to degrees, for example ROTATE_90 to 90; every
            // other value, flips included, stays 0.
            int imgorientation = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) imgorientation = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) imgorientation = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) imgorientation = 270;
            if(tempbmp == null) Log.d("glsupport", "bitmap is null");
            else Log.d("glsupport", "bitmap sizes " + Integer.toString(tempbmp.getWidth()) + " " + Integer.toString(tempbmp.getHeight()) + " " + Integer.toString(imgorientation));

            Matrix matrix = new Matrix();
            if (imgorientation != 0) matrix.preRotate(imgorientation);
            // A 4000x3000 picture tagged ROTATE_90 becomes 3000x4000; filtering smooths the
            // rotated pixels.
            tempbmp = Bitmap.createBitmap(tempbmp, 0, 0, tempbmp.getWidth(), tempbmp.getHeight(), matrix, true);
            passedBmp = tempbmp;
        } catch (Exception e) {return;}

        // The anonymous Runnable needs the final copy, and passBitmap runs when theThread
        // processes the queued event, with media type 1 and cameraPackList.
        if(passedBmp != null)GUSurfaceView.theThread.queueGLEvent(new Runnable() {
            public void run() {
                passBitmap(passedBmp, 1, cameraPackList);
            }
        });
        hasUnpassedCameraBitmap = false;
    }
    /**
     * Passed as passBitmap's packList for camera pictures; empty by default.
     */
    public static String cameraPackList = "";

    /**
     * Rebuilds the camera temp location, camera.jpg in the external cache below API 26 or in the
     * app's pictures directory from 26, which passTheCameraTempFile then reads.
     */
    public static void onActivityPictureResult(Intent data, Context context, boolean isCameraIntent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            cameraTempFileURI = Uri.fromFile(new File(context.getExternalCacheDir(), "camera.jpg"));
        else {
            File imagePath = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg");
            cameraTempFileURI = Uri.fromFile(imagePath);
            cameraTempFileAbsolutePath = imagePath.getAbsolutePath();
        }
        // Kept static because passTheCameraTempFile may run later, outside this call.
        contentResolver = context.getContentResolver();
        if (isCameraIntent) {
            hasUnpassedCameraBitmap = true;
            // When the engine does not accept media type 1 yet, the flag stays set for a later
            // passTheCameraTempFile call.
            if(canPassBitmap(1) == 1)
                passTheCameraTempFile();
        } else if (data != null && data.getData() != null) {
            // The gallery's picture reaches the engine the same way, with media type 0.
            try (InputStream picked = contentResolver.openInputStream(data.getData())) {
                // decodeStream returns null for data it cannot decode, and the method then returns
                // without setting any flag.
                final Bitmap galleryBmp = BitmapFactory.decodeStream(picked);
                if (galleryBmp == null) return;
                hasUnpassedGalleryBitmap = true;
                // The bitmap is queued only when canPassBitmap(0) returns 1, and the flag is
                // cleared right after queueing.
                if (canPassBitmap(0) == 1) {
                    GUSurfaceView.theThread.queueGLEvent(new Runnable() {
                        public void run() {
                            passBitmap(galleryBmp, 0, "");
                        }
                    });
                    hasUnpassedGalleryBitmap = false;
                }
            } catch (Exception e) {
                // A failure opening or decoding the picked URI is logged, and nothing is passed to
                // the engine.
                Log.d("glsupport", "gallery picture: " + e.getLocalizedMessage());
            }
        }
    }
}
