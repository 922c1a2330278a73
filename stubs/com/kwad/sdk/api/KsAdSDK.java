/*
 * Stand-in for the Kuaishou ad SDK (an ad service that is not rebuilt here): only what
 * DAKuaiShouDelegate calls. It shows no real ads; see KsLoadManager and StubAd.
 */
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static final KsLoadManager loadManager = new KsLoadManager();

    /** The SDK's version; a test may set it. */
    public static String version = "3.3.6.0";

    public static void init(Context context, SdkConfig config) {
    }

    public static String getSDKVersion() {
        return version;
    }

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
