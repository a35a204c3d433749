package com.syvara.gu;

import android.app.Activity;

/**
 * What the glue classes share about the running app: its name, used in reports and in the folder
 * of saved pictures, and the main activity, on whose UI thread dialogs and flows start.
 */
public class AppInfo {
    public static String AppName;
    public static Activity mainActivity;
}
