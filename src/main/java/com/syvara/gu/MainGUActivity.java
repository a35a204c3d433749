package com.syvara.gu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdView;

/**
 * The activity the app's main activity extends: it makes the GL view its content, sets up billing
 * through initIAB, and hands activity results on to Pictures and to the Facebook sign-in.
 */
public class MainGUActivity extends Activity {
    public static String INTERSTITIAL_AD_UNIT_ID;
    public static String REWARDEDVIDEO_AD_UNIT_ID;

    public GUSurfaceView guSurfaceView;
    public InAppBilling iab;
    public AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.mainActivity = this;
        Pictures.mainActivity = this;
        guSurfaceView = new GUSurfaceView(this);
        setContentView(guSurfaceView);
        initIAB();
    }

    public void initIAB() {
        iab = new InAppBilling(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        guSurfaceView.onResume();
        Facebook.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        guSurfaceView.onPause();
        Facebook.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Facebook.callbackManager != null)
            Facebook.callbackManager.onActivityResult(requestCode, resultCode, data);
        // 94126 is the camera's picture, 94125 the gallery's
        if (resultCode == RESULT_OK && (requestCode == 94126 || requestCode == 94125))
            Pictures.onActivityPictureResult(data, this, requestCode == 94126);
    }
}
