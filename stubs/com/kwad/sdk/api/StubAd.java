/*
 * Stand-in for the Kuaishou ad SDK's ad objects (see KsAdSDK): a landing-page ad whose data sits in
 * field b, and that reports a show on the main thread.
 */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

abstract class StubAd {
    static class AdInfo {
        String appPackageName = "";
        long packageSize;
        int adOperationType = 2;
        String corporationName = "Stub";
        String productName;
        String appName = "";
        String appDownloadUrl = "";
        int h5Type = 1;
        String h5Url;
    }

    static class AdTemplate {
        final AdInfo adBaseInfo;
        final AdInfo adConversionInfo;

        AdTemplate(AdInfo info) {
            adBaseInfo = info;
            adConversionInfo = info;
        }
    }

    final AdTemplate b;

    StubAd(long posId) {
        AdInfo info = new AdInfo();
        info.productName = "ad " + posId;
        info.h5Url = "https://ad.example/" + posId;
        b = new AdTemplate(info);
    }

    public int getECPM() {
        return 100;
    }

    public boolean isAdEnable() {
        return true;
    }

    static void post(Runnable... steps) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable step : steps) {
            handler.post(step);
        }
    }
}
