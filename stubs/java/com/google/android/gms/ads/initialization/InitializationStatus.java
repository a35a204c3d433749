package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' initialisation status: the stand-in has no ad adapters to list. */
public interface InitializationStatus {
}
