package com.sf.flat.da;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;

import java.util.List;

// Bases of DAKuaiShouDelegate's SDK listeners; the delegate does the work in its overrides.
public class DAKuaiShouEvtJHelper {
	// The callbacks that both kinds of video ad report.
	static class KsEvtVideoAdInteractionListener extends DAKuaiShouDelegate.KSBaseADData {
		KsEvtVideoAdInteractionListener(int daType) {
			super(daType);
		}

		/**
		 * The empty bodies let the shared methods satisfy both SDK interfaces below;
		 * DAKuaiShouDelegate overrides the ones it needs.
		 */
		public void onAdClicked() {
		}

		public void onPageDismiss() {
		}

		public void onVideoPlayError(int code, int extra) {
		}

		public void onVideoPlayEnd() {
		}

		public void onVideoPlayStart() {
		}
	}

	/**
	 * Adds the one callback that only reward ads report.
	 */
	static class KsEvtRewardAdInteractionListener extends KsEvtVideoAdInteractionListener
			implements KsRewardVideoAd.RewardAdInteractionListener {
		KsEvtRewardAdInteractionListener(int daType) {
			super(daType);
		}

		@Override
		public void onRewardVerify() {
		}
	}

	/**
	 * Adds the one callback that only full-screen ads report.
	 */
	static class KsEvtFullScreenVideoAdInteractionListener extends KsEvtVideoAdInteractionListener
			implements KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {
		KsEvtFullScreenVideoAdInteractionListener(int daType) {
			super(daType);
		}

		@Override
		public void onSkippedVideo() {
		}
	}

	/**
	 * Load listeners carry no daType; the class alone fixes which ad kind is loading.
	 */
	static class KsEvtLoadRewardVideoAdListener implements KsLoadManager.RewardVideoAdListener {
		@Override
		public void onError(int code, String msg) {
		}

		@Override
		public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
		}
	}

	static class KsEvtLoadFullScreenVideoAdListener implements KsLoadManager.FullScreenVideoAdListener {
		@Override
		public void onError(int code, String msg) {
		}

		@Override
		public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
		}
	}
}
