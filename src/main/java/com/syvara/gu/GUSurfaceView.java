package com.syvara.gu;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view the native engine draws into. The running view is theThread: downloads notify it
 * when a result has arrived, and pictures reach the engine through queueGLEvent, on the GL thread.
 */
public class GUSurfaceView extends GLSurfaceView {
    static {
        System.loadLibrary("glndkwrapper");
    }

    /** The app's R.raw class, where the engine's raw resources are listed. */
    public static Class<?> resourcesClass;
    public static GUSurfaceView theThread;

    public GUSurfaceView(Context context) {
        super(context);
        setRenderer(new Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                surfaceCreated();
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
                surfaceChanged(width, height);
            }

            public void onDrawFrame(GL10 gl) {
                drawFrame();
            }
        });
        theThread = this;
    }

    /** Runs the Runnable on the GL thread, where the engine takes its input. */
    public void queueGLEvent(Runnable runnable) {
        queueEvent(runnable);
    }

    // implemented in native code
    static native void surfaceCreated();
    static native void surfaceChanged(int width, int height);
    static native void drawFrame();
}
