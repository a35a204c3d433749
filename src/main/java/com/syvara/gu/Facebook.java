/*
 * Starts a Facebook login on the UI thread of AppInfo.mainActivity and hands the outcome to native
 * code through passLoginResult. login posts a runnable that lazily creates the shared
 * callbackManager, requests email and public_profile read permissions, and registers a callback
 * that reports either the token with an empty error or an empty token with a message.
 */
package com.syvara.gu;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class Facebook {
    public static CallbackManager callbackManager;

    // Native method to pass facebook token.
    public static native int passLoginResult(String fbToken, String error);

    public static void login() {
        FacebookLoginRunnable facebookLoginRunnable = new FacebookLoginRunnable();
        AppInfo.mainActivity.runOnUiThread(facebookLoginRunnable);
    }

    private static class FacebookLoginRunnable implements Runnable {
        @Override
        public void run() {
            // The null check keeps one manager across repeated logins; it stays null until the
            // first login runs.
            if (callbackManager == null)
                callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().logInWithReadPermissions(AppInfo.mainActivity, Arrays.asList("email", "public_profile"));

            // Each login call registers a callback again on the same manager.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Facebook.passLoginResult(loginResult.getAccessToken().getToken(), "");
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException e) {
                    String msg = e.getMessage();
                    // The fallback means native code gets a non-null error text.
                    if (msg == null)
                        msg = "unknown error";

                    Facebook.passLoginResult("", msg);
                }
            });
        }
    }

    public static void onResume(Activity mainActivity) {
    }

    public static void onPause(Activity mainActivity) {
    }

    public static void logout() {
        if(LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut();
        }
    }
}
