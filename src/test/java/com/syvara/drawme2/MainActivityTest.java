package com.syvara.drawme2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.syvara.gu.AppInfo;
import com.syvara.gu.EngineLines;
import com.syvara.gu.GUSurfaceView;
import com.syvara.gu.InAppBilling;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsRunsAndCloses() {
        EngineLines engine = EngineLines.collect();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.create().get();
        assertEquals("Draw Me", AppInfo.AppName);
        assertSame(activity, AppInfo.mainActivity);
        assertSame(R.raw.class, GUSurfaceView.resourcesClass);
        assertSame(activity.guSurfaceView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(activity.guSurfaceView, GUSurfaceView.theThread);
        assertNotNull(activity.iab);
        assertEquals(Arrays.asList("com.syvara.drawme.oneyearpremium"), InAppBilling.productSKUs);
        assertTrue(engine.await("passFCMToken token=").length() > "passFCMToken token=".length());

        controller.start().resume().pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
