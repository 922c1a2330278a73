package com.sf.flat;

import android.content.Context;

import com.sf.flat.support.utils.XFramework;

public class XGPathHelper {
    // The home page version that the page stored with setItem("home_ver", ...), 0 before it did.
    public static int getUpdateHomeVer() {
        String ver = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).getString("home_ver", null);
        // A stored value that is not a decimal int throws NumberFormatException.
        return ver == null ? 0 : Integer.parseInt(ver);
    }
}
