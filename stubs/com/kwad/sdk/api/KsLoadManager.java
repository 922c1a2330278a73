/*
 * Stand-in for the Kuaishou ad SDK's loader (see KsAdSDK): a load answers on the main thread with a
 * list of one ad, or as nextLoads says.
 */
package com.kwad.sdk.api;

import java.util.Collections;
import java.util.List;

public class KsLoadManager {
    public enum Answer { AD, ERROR, EMPTY, NONE }

    /** How the next loads answer; a test may set it. */
    public static Answer nextLoads = Answer.AD;

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> list);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list);
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        answer(listener::onError, () -> listener.onRewardVideoAdLoad(list(new KsRewardVideoAd(scene.posId))));
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        answer(listener::onError, () -> listener.onFullScreenVideoAdLoad(list(new KsFullScreenVideoAd(scene.posId))));
    }

    private interface ErrorListener {
        void onError(int code, String msg);
    }

    private static <T> List<T> list(T ad) {
        return nextLoads == Answer.EMPTY ? Collections.emptyList() : Collections.singletonList(ad);
    }

    private static void answer(ErrorListener error, Runnable load) {
        switch (nextLoads) {
            case ERROR:
                StubAd.post(() -> error.onError(40003, "no ad"));
                break;
            case NONE:
                break;
            default:
                StubAd.post(load);
        }
    }
}
