/*
 * Main drawing activity built on MainGUActivity. It sets app-wide settings, starts ads and push
 * messaging, sets up in-app billing, and launches activities that fetch a picture from the gallery
 * or a camera. Purchase responses are handled in onActivityResult under request code 1001. The
 * picker and the camera are started with codes 94125 and 94126 and clear exitOnDestroy until a
 * result comes back. takeCameraPicture ranks the installed camera apps, can fall back to
 * CameraActivity, and points the camera at camera.jpg in the app's external storage.
 */
package com.syvara.drawme2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syvara.gu.AppInfo;
import com.syvara.gu.GUSurfaceView;
import com.syvara.gu.InAppBilling;
import com.syvara.gu.MainGUActivity;
import com.syvara.gu.Pictures;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends MainGUActivity
{
    /**
     * Cleared while the picker or the camera is open, and set back when an activity result
     * arrives.
     */
    static boolean exitOnDestroy = true;
    private static boolean anyCameraAllowed;
    /**
     * The URI handed to the camera as its output target; it is static, so it outlasts this
     * activity instance.
     */
    private static Uri takenImageURI;

    protected void onCreate(Bundle savedInstanceState)
    {
        // These static settings are assigned before super.onCreate, so they already hold these
        // values while the parent sets up.
        InAppBilling.autoAcknowledge = false;
        AppInfo.AppName = "Draw Me";
        GUSurfaceView.resourcesClass = R.raw.class;
        INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        REWARDEDVIDEO_AD_UNIT_ID = "YOUR_REWARDEDVIDEO_AD_UNIT_ID";

        // The initialisation result is ignored; the listener does nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The token is fetched asynchronously. On success it goes to native code; on failure only
        // a warning is logged.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(
            new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String token) {
                    passFCMToken(token);
                }
            }
        ).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {Log.w("glsupport", "getInstanceId failed", e);
            }
        });

        super.onCreate(savedInstanceState);
    }

    public void initIAB() {
        // A fresh list holding the one product id; it is filled before the InAppBilling instance
        // is created.
        InAppBilling.productSKUs = new ArrayList<String>();
        InAppBilling.productSKUs.add("com.syvara.drawme.oneyearpremium");
        this.iab = new InAppBilling(this);
    }

    public void getIAPData(final String skus) {
        Runnable runnable = new Runnable() {
            public void run() {
                if (MainActivity.this.iab != null) {
                    // skus is comma-separated: "a,b" requests two ids. This runs on a new thread
                    // and does nothing while iab is null.
                    String[] productIDs = skus.split(",");
                    MainActivity.this.iab.getProducts(productIDs);
                }
            }
        };
        // The lookup runs on its own thread, so getIAPData returns at once.
        Thread thr = new Thread(runnable);
        thr.start();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("glsupport", "onactivityresult: " + Integer.toString(requestCode) + " " + Integer.toString(resultCode));
        super.onActivityResult(requestCode, resultCode, data);

        // Only 1001 is handled here as a purchase response; other request codes reach just the
        // parent's handler.
        if (requestCode == 1001) {
            // A missing intent is reported in a dialog and returns early, before exitOnDestroy is
            // reset.
            if (data == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Error: Empty response from Play Store.").
                    setCancelable(false).
                    setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
                return;
            } else {
                // A missing RESPONSE_CODE defaults to 0 and is treated the same as a returned 0.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                if (responseCode == 0) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    // The purchase is passed on only when the response code is 0 and the activity
                    // result is RESULT_OK; the view then renders continuously.
                    if (resultCode == RESULT_OK) {
                        InAppBilling.piap(purchaseData, dataSignature);
                        guSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    }
                }
            }
        }
        // Reached for every request code except a 1001 result without data.
        exitOnDestroy = true;
    }

    public void onDestroy(){
        Log.d("actv", "onDestroy");
        super.onDestroy();
        // Billing is closed after the parent's onDestroy, and only if an instance exists.
        if (iab != null) iab.close();
    }

    public void onStop(){
        Log.d("actv", "onStop");
        // The ad view is paused on stop and resumed in onResume.
        if (this.adView != null) this.adView.pause();
        super.onStop();
    }

    public void onResume() {
        super.onResume();
        if (this.adView != null) this.adView.resume();
    }

    public void onPause() {
        super.onPause();
    }

    public void getIAPData() {
        Runnable runnable = new Runnable() {
            public void run() {}
        };
        Thread thr = new Thread(runnable);
        thr.start();
    }

    public boolean onCreateOptionsMenu(Menu menu) { return true; }

    public void showImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The result comes back under 94125, and exitOnDestroy stays false until onActivityResult
        // runs.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 94125);
        exitOnDestroy = false;
    }

    public void takeCameraPicture(int flags) {
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        boolean useowncamera = true;
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 437182);
        }

        try {
            String selectedapp = "";
            // Reset first, then each handler adds ';' and its package name, so three handlers a,
            // b, c give ';a;b;c'.
            Pictures.cameraPackList = "";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            PackageManager pm = getPackageManager();
            int priority = 0;
            List<ResolveInfo> handlers = pm.queryIntentActivities(intent, 0);
            // pick the best known camera app among the installed ones
            for (int i = 0; i < handlers.size(); i++) {
                ResolveInfo handler = handlers.get(i);
                String packageName = handler.activityInfo.packageName;
                Pictures.cameraPackList += ";" + packageName;
                if (packageName.equals("com.google.android.camera") || packageName.equals("com.android.camera") ||  // google camera
                    packageName.equals("com.google.android.GoogleCamera") || packageName.equals("com.sec.android.app.camera")  // samsung camera
                ) {
                    // Top-tier names set priority 10 with no check, so a later top-tier match
                    // replaces an earlier one.
                    priority = 10;
                    selectedapp = packageName;
                }
                if (packageName.equals("com.htc.camera") || packageName.equals("com.htc.camera2") ||
                    packageName.equals("com.sec.android.camera") || packageName.equals("com.motorola.camera") ||
                    packageName.equals("com.asus.camera") || packageName.equals("com.acer.camera") ||
                    packageName.equals("com.sonyericsson.android.camera") || packageName.equals("com.oneplus.camera") ||
                    packageName.equals("com.htc.camera") || packageName.equals("com.zte.camera") ||  // ZTE
                    packageName.equals("com.lge.camera") ||  // LG
                    packageName.equals("com.huawei.camera") ||  // huawei
                    packageName.equals("jp.kyocera.camera") || packageName.equals("zte.com.cn.camera") ||  // Kyocera
                    packageName.equals("com.cyngn.cameranext") ||  // Cyanogen mod
                    packageName.equals("com.android.camera2") ||  // default android
                    packageName.equals("com.myos.camera") || packageName.equals("com.meizu.media.camera") ||  // meizu
                    packageName.equals("com.bq.camerabq") || packageName.equals("com.android.camerabq") || packageName.equals("com.amazon.camera") ||
                    packageName.equals("com.motorola.cameraone") || packageName.equals("com.tct.camera")
                ) { if (priority < 9) { priority = 9; selectedapp = packageName; } }
                // The two lower tiers take over only when nothing better was found. A 9-tier app
                // listed before a 10-tier app loses to it, and a 10-tier app listed first keeps
                // its place. A name in both lower lists ends at 9, since the 8 check needs
                // priority below 8.
                if (packageName.equals("com.cyngn.cameranext") ||
                    packageName.equals("com.android.camera2") ||
                    packageName.equals("com.lenovo.scgmtk") || packageName.equals("com.oppo.camera") ||
                    packageName.equals("com.google.android.gallery3d") || packageName.equals("com.android.gallery3d")
                ) { if (priority < 8) { priority = 8; selectedapp = packageName;  } }
            }

            // With flags 0 the own activity is never used: the generic capture intent goes out and
            // the system picks the handler.
            if (selectedapp == "" && flags != 0) intent = new Intent(this, CameraActivity.class);  // no known camera app: use own camera activity
            else {
                // When an outside app is used, the list is replaced by 'D:' followed by the
                // selected package name.
                Pictures.cameraPackList = "D:" + selectedapp;
                if (flags != 0) intent.setPackage(selectedapp);  // launch with selected package, otherwise let the system choose
                useowncamera = false;
            }

            // set output path: camera.jpg goes in the dir that Pictures reads it from, the app's
            // Pictures dir from API 26, below that the external cache.
            File filePath = new File(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : this.getExternalCacheDir(), "camera.jpg");
            if (useowncamera) {
                // CameraActivity receives a file URI and writes through its path.
                takenImageURI = Uri.fromFile(filePath);
            } else {
                // Other apps get a FileProvider content URI because passing file URIs to other
                // apps is rejected from API 24.
                takenImageURI = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), filePath);
            }
            // The camera writes its picture to this URI, and the result comes back through
            // onActivityResult under 94126.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, takenImageURI);
            startActivityForResult(intent, 94126);

            // exitOnDestroy is cleared only when nothing above threw.
            exitOnDestroy = false;
        } catch (Exception ex) {
            // Any failure while ranking apps or launching is written to standard output, and no
            // camera is started.
            String msg = ex.getLocalizedMessage();
            if (msg == null) msg = "error at takeCameraPicture";
            System.out.print(msg);
        }
    }

    //native functions
    public static native void passFCMToken(String token);

}
