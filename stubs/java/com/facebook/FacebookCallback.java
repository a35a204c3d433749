package com.facebook;

/** Stand-in for Facebook sign-in's callback: how a sign-in ended. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
