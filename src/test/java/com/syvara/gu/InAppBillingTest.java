/*
 * Exercises InAppBilling with the real billing library but no Play Store, so set-up fails and each
 * call takes its no-connection path. Each test starts a fresh MainActivity, collecting engine
 * lines first, then checks that prices are asked for without an uncaught failure, that a purchase
 * alerts instead of reaching the engine, that consume answers at once, and that an error alert is
 * both shown and reported.
 */
package com.syvara.gu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.syvara.drawme2.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Billing with the real library and no Play Store, which answers set-up with an error. */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EngineLines engine;

    @Before
    public void startTheApp() {
        engine = EngineLines.collect();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void pricesAreAskedForOnTheirOwnThreadWithoutFailing() throws InterruptedException {
        List<Throwable> failures = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The price request runs on its own thread, where a thrown exception would not fail the
        // test; this handler gathers such failures instead, and finally puts the old handler back.
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
        try {
            // Threads started by getIAPData are found as those not alive before the call that
            // carry the default "Thread-" name, and each is joined for up to five seconds.
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            activity.getIAPData("com.syvara.drawme.oneyearpremium,gold/monthly,gold/yearly");
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(5000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // Idling the main looper lets work posted by those threads run before failures is checked;
        // with no connection no receivedIAPData line may appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<Throwable>(), failures);
        assertNull(engine.find("receivedIAPData"));
    }

    @Test
    public void purchaseWithoutConnectionAlerts() {
        // sPurchase answers -2 at once here, and the payload is expected to be stored even though
        // the purchase cannot start.
        assertEquals(-2, InAppBilling.sPurchase("com.syvara.drawme.oneyearpremium", "account"));
        assertEquals("account", InAppBilling.requestedPayload);
        // The alert is posted to the main looper, so it only shows after idling.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Could not connect to the Play Store", shadowOf(alert).getTitle());
        assertNull(engine.find("piap"));
    }

    @Test
    public void consumeAnswersAtOnceAndDestroyCloses() {
        // Consume returns 9999 without waiting on the store, and the activity must still close
        // cleanly afterwards.
        assertEquals(9999, InAppBilling.sConsume("purchase-token"));
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void errorAlertShowsAndIsReported() {
        // The "&" checks that the message reaches the dialog unchanged.
        activity.iab.showErrorAlert("Billing failed: 6 & more");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(alert).getTitle());
        assertEquals("Billing failed: 6 & more", shadowOf(alert).getMessage());
        // the report server is not reachable from here
        assertEquals("passDownloadedResult dlid=-1 code=399 length=0 body=", engine.await("passDownloadedResult"));
    }
}
