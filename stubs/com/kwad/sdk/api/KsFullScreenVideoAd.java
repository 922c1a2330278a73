/* Stand-in for the Kuaishou ad SDK's full-screen video ad (see StubAd). */
package com.kwad.sdk.api;

import android.app.Activity;

public class KsFullScreenVideoAd extends StubAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd(long posId) {
        super(posId);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        FullScreenVideoAdInteractionListener l = listener;
        post(l::onVideoPlayStart, l::onVideoPlayEnd, l::onPageDismiss);
    }
}
