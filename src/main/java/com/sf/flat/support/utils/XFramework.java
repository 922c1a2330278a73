package com.sf.flat.support.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XFramework {
    private static Context applicationContext;
    private static Handler mainHandler;

    public static void init(Context context) {
        // The application context outlives the activity passed in.
        applicationContext = context.getApplicationContext();
        // Every getter returns null until init has run.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    // A random id made on the first call and kept for the later ones.
    public static String getDeviceUUID() {
        SharedPreferences pref = applicationContext.getSharedPreferences("XFramework", Context.MODE_PRIVATE);
        String uuid = pref.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes in the background; the in-memory value already serves the next call.
            pref.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
