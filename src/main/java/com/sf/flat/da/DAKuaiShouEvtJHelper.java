package com.sf.flat.da;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;

import java.util.List;

// Bases of DAKuaiShouDelegate's SDK listeners; the delegate does the work in its overrides.
public class DAKuaiShouEvtJHelper {
	static class KsEvtRewardAdInteractionListener extends DAKuaiShouDelegate.KSBaseADData
			implements KsRewardVideoAd.RewardAdInteractionListener {
		KsEvtRewardAdInteractionListener(int daType) {
			super(daType);
		}

		@Override
		public void onAdClicked() {
		}

		@Override
		public void onPageDismiss() {
		}

		@Override
		public void onVideoPlayError(int code, int extra) {
		}

		@Override
		public void onVideoPlayEnd() {
		}

		@Override
		public void onVideoPlayStart() {
		}

		@Override
		public void onRewardVerify() {
		}
	}

	static class KsEvtFullScreenVideoAdInteractionListener extends DAKuaiShouDelegate.KSBaseADData
			implements KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {
		KsEvtFullScreenVideoAdInteractionListener(int daType) {
			super(daType);
		}

		@Override
		public void onAdClicked() {
		}

		@Override
		public void onPageDismiss() {
		}

		@Override
		public void onVideoPlayError(int code, int extra) {
		}

		@Override
		public void onVideoPlayEnd() {
		}

		@Override
		public void onVideoPlayStart() {
		}

		@Override
		public void onSkippedVideo() {
		}
	}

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
