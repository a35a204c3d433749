/*
 * Runs the Facebook sign-in four times against one MainActivity, feeding each started sign-in
 * intent a made-up result, and checks the passLoginResult line the engine gets. A token gives
 * "token=... error=", a plain cancel gives no line, a cancel with an error passes only the error,
 * and OK with neither gives "unknown error". collect() is called again before each round whose
 * awaited line could match an earlier round's, since find and await return the first matching line
 * since collect().
 */
package com.syvara.gu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.syvara.drawme2.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Test
    public void signInResultsReachTheEngine() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Collecting after setup, right before login, keeps start-up lines out of what this round
        // sees.
        EngineLines engine = EngineLines.collect();
        Facebook.login();
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Arrays.asList("email", "public_profile"), signIn.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "token-1"));
        assertEquals("passLoginResult token=token-1 error=", engine.await("passLoginResult"));

        engine = EngineLines.collect();
        Facebook.login();
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // No collect before the next round: the cancel left no line, so the following await can
        // only match the new one.
        assertNull(engine.find("passLoginResult"));

        Facebook.login();
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent().putExtra(LoginManager.EXTRA_ERROR, "net::ERR_FAILED"));
        assertEquals("passLoginResult token= error=net::ERR_FAILED", engine.await("passLoginResult"));

        engine = EngineLines.collect();
        Facebook.login();
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        // An OK result with neither token nor error must still report something, here the fixed
        // "unknown error" text.
        assertEquals("passLoginResult token= error=unknown error", engine.await("passLoginResult"));

        Facebook.logout();
    }
}
