package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' listener, called once initialisation has completed. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
