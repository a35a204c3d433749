package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' banner view: it shows no ads, so pausing and resuming do nothing. */
public class AdView {
    public void pause() {
    }

    public void resume() {
    }
}
