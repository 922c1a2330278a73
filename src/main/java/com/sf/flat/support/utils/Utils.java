package com.sf.flat.support.utils;

import android.content.Context;

public class Utils {
    // The string resource of that name.
    public static String getString(Context context, String name) {
        // An unknown name gives id 0, for which getString throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
