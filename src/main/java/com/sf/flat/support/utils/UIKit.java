package com.sf.flat.support.utils;

public class UIKit {
    public static void post(Runnable runnable) {
        // Always queued, even when called on the main thread; needs XFramework.init first.
        XFramework.getMainHandler().post(runnable);
    }
}
