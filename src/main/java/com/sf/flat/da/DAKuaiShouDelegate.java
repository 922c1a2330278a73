/*
 * Loads and shows reward and full-screen video ads through the KsAdSDK loader for the host's ad
 * framework. init configures the SDK. preload keeps at most one ad object per position string in
 * mMapLoadedVideo. play takes that object out of the map and either shows it, waits for its
 * running load, or starts a load. Each ad object holds its own preload and play callbacks and load
 * flags. Load results, timeouts and playback events go to the play callback first, then to the
 * preload callback. Each callback is set to null once it has been answered, so it is called at
 * most once per result.
 */
package com.sf.flat.da;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.ReflectUtils;
import com.sf.flat.support.utils.Utils;
import com.sf.script.EVHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// daType: 5/8 reward video (8 landscape), 6/9 full screen video (9 landscape)
public class DAKuaiShouDelegate extends DABaseDelegate {
	/**
	 * Set only at the end of init. hasInited reports it, so it stays false if KsAdSDK.init throws.
	 */
	private boolean inited = false;
	/**
	 * Host for every show call. It is null until bindActivity runs, and show calls made before
	 * then receive that null.
	 */
	private MainActivity mActivity;

	/**
	 * Holds one entry per position string. Entries are added by _preloadVideo and removed by
	 * _playVideo, dropPreload and isPreloaded when expired. A fresh load replaces the earlier
	 * object for the same position.
	 */
	private Map<String, KSBaseADData> mMapLoadedVideo = new HashMap<>();

	private static void log(String str) {
		LogHelper.log("[da] ks " + str);
	}

	@Override
	public void init(Context context, int preloadTimeoutSec, int preloadExpireSec, String appId, String userId) {
		super.init(context, preloadTimeoutSec, preloadExpireSec, appId, userId);
		// An empty appId falls back to the string resource named kuaishouAppId.
		if (TextUtils.isEmpty(appId)) {
			appId = Utils.getString(context, "kuaishouAppId");
		}
		SdkConfig sdkConfig = new SdkConfig.Builder().appId(appId).appName(Utils.getString(context.getApplicationContext(), "app_name"))
				.showNotification(true).debug(false) // debug调试开关
				.build();
		KsAdSDK.init(context.getApplicationContext(), sdkConfig);
		inited = true;
		log("initSDK " + appId + " ldTO:" + preloadTimeoutSec +" expTO:"+preloadExpireSec + " --" + KsAdSDK.getSDKVersion());
	}

	@Override
	public boolean hasInited() {
		return inited;
	}

	@Override
	public void bindActivity(MainActivity mActivity, ViewGroup adContainer) {
		this.mActivity = mActivity;
	}

	@Override
	public void preload(int daType, String posString, IDaCallback preloadCB, String token, long pid) {
		// Only daTypes 5, 6, 8 and 9 are handled; any other type fails at once through onLoadFail.
		if (daType == 5 || daType == 6 || daType == 9 || daType == 8) {
			_preloadVideo(daType, posString, preloadCB);
		} else {
			preloadCB.onLoadFail("not support");
		}
	}

	private void _preloadVideo(final int daType, String posString, final IDaCallback preloadCB) {
		// A non-expired entry that is ready answers at once with its app info. One that is still
		// loading takes over the waiting callback, so only the newest caller hears the result. A
		// missing or expired entry, or one whose last load failed (neither flag set), goes on to a
		// fresh load.
		KSBaseADData videoData = mMapLoadedVideo.get(posString);
		if (videoData != null && !videoData.isExpired(preloadExpireSec)) {
			if (videoData.bReady) {
				preloadCB.onLoadSuccess(videoData.getAppInfo(videoData.getKSAdObj()));
				videoData.preloadCB = null;
				return;
			}
			if (videoData.bLoading) {
				videoData.preloadCB = preloadCB;
				log("hit reload, skip");
				return;
			}
		}


		// The type decides the class: 8 and 9 are the landscape forms of 5 and 6.
		switch (daType) {
			case 8:
			case 5:// 激励视频
				videoData = new KSRewardAD(daType);
				videoData.bLandscape = (daType == 8);
				break;
			case 9:
			case 6:// 全屏视频
				videoData = new KSFullVideoAD(daType);
				videoData.bLandscape = (daType == 9);
				break;
		}

		// posString must parse as a long. Otherwise NumberFormatException is thrown before
		// anything is loaded or stored.
		videoData.posId = Long.parseLong(posString);
		videoData.preloadCB = preloadCB;
		videoData.preload();
		mMapLoadedVideo.put(posString, videoData);
	}

	@Override
	public void play(int daType, String posString, IDaCallback playCB, String token, long pid, long earnGD) {
		if (daType == 5 || daType == 6 || daType == 9 || daType == 8) {
			_playVideo(daType, posString, playCB, pid);
		} else {
			playCB.onClose(8, "not support", null);
		}
	}

	private void _playVideo(final int daType, String posString, final IDaCallback playCB, long pid) {
		// Removing the entry means a preloaded ad serves at most one play. The next preload for
		// this position starts a new load.
		KSBaseADData data = mMapLoadedVideo.remove(posString);
		if (data == null) {
			// With no entry, a fresh object is made; the state check at the end then starts its
			// load.
			switch (daType) {
				case 8:
				case 5:// 激励视频
					data = new KSRewardAD(daType);
					break;
				case 9:
				case 6:// 全屏视频
					data = new KSFullVideoAD(daType);
					break;
			}
		}
		data.posId = Long.parseLong(posString);
		data.playCB = playCB;
		// Clearing preloadCB makes the load result reach only the play path.
		data.preloadCB = null;
		data.pid = pid;
		// Orientation is set here again because objects made just above have not had it set.
		data.bLandscape = (daType == 9 || daType == 8);

		// Sent for every play request, whether the ad is ready, loading or not yet loaded.
		if (daType == 6 || daType == 9) {
			EVHelper.sendKsFullVideoEvent(101, "p", data);
		} else {
			EVHelper.sendKsRewardVideoEvent(101, "p", data);
		}

		// When loading, the playCB set above is enough: load success calls play(), which shows the
		// ad. A load started here works the same way.
		if (data.bReady) {
			data.play();
		} else if (data.bLoading) {
			log("hit reload, do nothing");
		} else {
			data.preload();
		}
	}

	// 激励视频广告
	private class KSRewardAD extends DAKuaiShouEvtJHelper.KsEvtRewardAdInteractionListener {
		/**
		 * The first ad from the loaded list; null until a load succeeds.
		 */
		private KsRewardVideoAd ksAdObj;

		KSRewardAD(int daType) {
			super(daType);
		}

		@Override
		Object getKSAdObj() {
			return ksAdObj;
		}

		@Override
		void preload() {
			// bLoading must be set before the timeout is posted, because the timeout acts only
			// while it is still true.
			bLoading = true;
			bReady = false;
			loadTs = System.currentTimeMillis();
			// A timeout still pending from an earlier load of this entry does not apply to this one.
			DAManager.getInstance().getHandler().removeCallbacksAndMessages(this);
			KsScene scene = new KsScene.Builder(posId).build();
			// On error the play caller is told in preference to the preload caller, and only one
			// of them hears it.
			KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new DAKuaiShouEvtJHelper.KsEvtLoadRewardVideoAdListener() {
				@Override
				public void onError(int code, String msg) {
					super.onError(code, msg);
					log("reward:" + posId + " load err:" + code + msg);
					bReady = false;
					bLoading = false;
					if (playCB != null) {
						playCB.onLoadFail(msg);
						playCB = null;
					} else if (preloadCB != null) {
						preloadCB.onLoadFail(msg);
						preloadCB = null;
					}
				}

				/**
				 * 激励视频广告物料加载成功的回调
				 * @param list 广告物料信息
				 */
				@Override
				public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
					super.onRewardVideoAdLoad(list);
					DAManager.onLoadEvent("ks_rewardLoad", loadTs);
					bLoading = false;
					if (list != null && list.size() > 0) {
						bReady = true;
						// Only the first ad of the list is kept; the others are ignored.
						ksAdObj = list.get(0);
						int price = ksAdObj.getECPM();
						log("reward:" + posId + " load e:" + price + getAppInfo(ksAdObj));
						if (playCB != null) {
							// A waiting play is served by showing the ad directly instead of
							// reporting success.
							play();
						} else if (preloadCB != null) {
							preloadCB.onLoadSuccess(getAppInfo(ksAdObj));
							preloadCB = null;
						}
					} else {
						// An empty or null list goes through onError with code -1, so the failure
						// reaches the right callback.
						onError(-1, "adList null");
					}
				}
			});
			//loadTimeout fail
			DAManager.getInstance().getHandler().postAtTime(() -> {
				if (bLoading) {
					bLoading = false;
					bReady = false;
					if (playCB != null) {
						log("reward timeout playing:" + posId);
						playCB.onClose(5, "", null);
						playCB = null;
						preloadCB = null;
					} else if (preloadCB != null) {
						log("reward timeout preload:" + posId);
						preloadCB.onLoadFail("timeout");
						preloadCB = null;
					}
				}
			}, this, SystemClock.uptimeMillis() + DAKuaiShouDelegate.this.preloadTimeoutSec * 1000);
		}

		@Override
		void play() {
			if (playCB == null) {
				// no play callback, nothing to show
			} else if (ksAdObj != null && ksAdObj.isAdEnable()) {
				// This object becomes the interaction listener, so the playback callbacks below
				// report to playCB.
				ksAdObj.setRewardAdInteractionListener(this);
				KsVideoPlayConfig config = null;
				// A config is built only for landscape; otherwise null is passed to the show call.
				if (bLandscape) {
					config = new KsVideoPlayConfig.Builder().showLandscape(true).build();
				}
				ksAdObj.showRewardVideoAd(DAKuaiShouDelegate.this.mActivity,config);
				// Failures while sending the event are swallowed, so they cannot undo a show that
				// has already started.
				try {
					EVHelper.sendKsRewardVideoEvent(102, String.valueOf(getAppInfo(ksAdObj)), KSRewardAD.this);
				} catch (Exception ignored) {
				}
			} else {
				// A missing ad, or one whose isAdEnable returns false, closes the play with code 8
				// and drops the callback.
				playCB.onClose(8, "err state", null);
				playCB = null;
			}

		}

		//----------------------- callback
		@Override
		public void onAdClicked() {
			super.onAdClicked();
			log("reward:" + posId + " click");
			// Clicks are reported to DAManager under the pid of the play request, even after
			// playCB has been cleared.
			DAManager.getInstance().onEvent(pid, 1, null);
			if (playCB != null) {
				playCB.onClick();
			}
		}

		@Override
		public void onPageDismiss() {
			super.onPageDismiss();
			log("reward:" + posId + " close");
			if (playCB != null) {
				// bComplete gives 2; otherwise a started video gives 7 and one that never started
				// gives 4. Either onVideoPlayEnd or onRewardVerify sets bComplete.
				int closeType = bComplete ? 2 : (bShow ? 7 : 4);
				playCB.onClose(closeType, errMsg, getAppInfo(ksAdObj));
				playCB = null;
			}
		}

		@Override
		public void onVideoPlayError(int code, int extra) {
			super.onVideoPlayError(code, extra);
			log("reward:" + posId + " err" + code + " extra:" + extra);
			// Joins both codes with a dot, so code 3 and extra 7 give "3.7". That text is passed
			// to onClose when the page is dismissed.
			errMsg = code + "." + extra;
		}

		@Override
		public void onVideoPlayEnd() {
			super.onVideoPlayEnd();
			log("reward:" + posId + " end");
			bComplete = true;
		}

		@Override
		public void onVideoPlayStart() {
			super.onVideoPlayStart();
			log("reward:" + posId + " start");
			bShow = true;
			if (playCB != null) {
				playCB.onStartPlay();
			}
		}

		@Override
		public void onRewardVerify() {
			super.onRewardVerify();
			// Reward verification counts as completion even if onVideoPlayEnd never arrives.
			bComplete = true;
			log("reward:" + posId + " succ");
		}
	}

	// 全屏视频广告
	private class KSFullVideoAD extends DAKuaiShouEvtJHelper.KsEvtFullScreenVideoAdInteractionListener {
		/**
		 * Null until a load succeeds; play checks it before showing.
		 */
		KsFullScreenVideoAd ksAdObj;

		@Override
		Object getKSAdObj() {
			return ksAdObj;
		}

		KSFullVideoAD(int daType) {
			super(daType);
		}

		@Override
		void preload() {
			// Uses the same flag, timeout-token and callback-precedence scheme as the reward
			// variant.
			bLoading = true;
			bReady = false;
			loadTs = System.currentTimeMillis();
			// A timeout still pending from an earlier load of this entry does not apply to this one.
			DAManager.getInstance().getHandler().removeCallbacksAndMessages(this);
			KsScene scene = new KsScene.Builder(posId).build();
			KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new DAKuaiShouEvtJHelper.KsEvtLoadFullScreenVideoAdListener() {
				@Override
				public void onError(int code, String msg) {
					super.onError(code, msg);
					log(posId + " full load err:" + code + msg);
					bReady = false;
					bLoading = false;
					if (playCB != null) {
						playCB.onLoadFail(msg);
						playCB = null;
					} else if (preloadCB != null) {
						preloadCB.onLoadFail(msg);
						preloadCB = null;
					}
				}

				@Override
				public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
					super.onFullScreenVideoAdLoad(list);
					log(posId + " full load");
					DAManager.onLoadEvent("ks_fullLoad", loadTs);
					bLoading = false;
					if (list != null && list.size() > 0) {
						bReady = true;
						ksAdObj = list.get(0);
						if (playCB != null) {
							// As with reward ads, a waiting play is shown directly on load.
							play();
						} else if (preloadCB != null) {
							preloadCB.onLoadSuccess(getAppInfo(ksAdObj));
							preloadCB = null;
						}
					} else {
						// An empty or null list becomes error -1 through onError.
						onError(-1, "adList null");
					}
				}
			});

			//loadTimeout fail
			DAManager.getInstance().getHandler().postAtTime(() -> {
				if (bLoading) {
					bLoading = false;
					bReady = false;
					if (playCB != null) {
						log(posId + " timeout playing:" + posId);
						playCB.onClose(5, "", null);
						playCB = null;
						preloadCB = null;
					} else if (preloadCB != null) {
						log(posId + " timeout preload:" + posId);
						preloadCB.onLoadFail("timeout");
						preloadCB = null;
					}
				}
			}, this, SystemClock.uptimeMillis() + DAKuaiShouDelegate.this.preloadTimeoutSec * 1000);
		}

		@Override
		void play() {
			if (playCB == null) {
				// no play callback, nothing to show
			} else if (ksAdObj != null && ksAdObj.isAdEnable()) {
				// This object becomes the interaction listener, so dismiss, skip and play events
				// below report to playCB.
				ksAdObj.setFullScreenVideoAdInteractionListener(this);
				KsVideoPlayConfig config = null;
				if (bLandscape) {
					config = new KsVideoPlayConfig.Builder().showLandscape(true).build();
				}
				ksAdObj.showFullScreenVideoAd(DAKuaiShouDelegate.this.mActivity,config);
				try {
					EVHelper.sendKsFullVideoEvent(102, String.valueOf(getAppInfo(ksAdObj)), KSFullVideoAD.this);
				} catch (Exception ignored) {
				}
			} else {
				// A missing or disabled ad closes the play with code 8 and drops the callback.
				playCB.onClose(8, "err state", null);
				playCB = null;
			}
		}

		//----------------------- callback
		@Override
		public void onAdClicked() {
			super.onAdClicked();
			log(posId + " full click");
			DAManager.getInstance().onEvent(pid, 1, null);
			if (playCB != null) {
				playCB.onClick();
			}
		}

		@Override
		public void onPageDismiss() {
			super.onPageDismiss();
			log(posId + " full close");
			if (playCB != null) {
				// A skip wins over everything, so a skipped video gives 3 even if onVideoPlayEnd
				// also fired. Otherwise the values are 2 for complete, 7 for started and 4 for
				// never started.
				int closeType = bCancel ? 3 : (bComplete ? 2 : (bShow ? 7 : 4));
				playCB.onClose(closeType, errMsg, getAppInfo(ksAdObj));
				playCB = null;
			}
		}

		@Override
		public void onVideoPlayError(int code, int extra) {
			super.onVideoPlayError(code, extra);
			log(posId + " full err" + code + " extra:" + extra);
			errMsg = code + "." + extra;
		}

		@Override
		public void onVideoPlayEnd() {
			super.onVideoPlayEnd();
			log(posId + " full end");
			bComplete = true;
		}

		@Override
		public void onVideoPlayStart() {
			super.onVideoPlayStart();
			log(posId + " full start");
			bShow = true;
			if (playCB != null) {
				playCB.onStartPlay();
			}
		}

		@Override
		public void onSkippedVideo() {
			super.onSkippedVideo();
			// Read only by onPageDismiss to pick the close code.
			bCancel = true;
			log(posId + " full cancel");
		}

	}

	/**
	 * Per-position load and play state shared by both ad kinds. The flags and callbacks it uses
	 * come from DABaseData.
	 */
	static class KSBaseADData extends DABaseData {

		/**
		 * Empty unless a playback error arrives; it is passed as the message of onClose.
		 */
		String errMsg = "";

		Long posId;

		int daType;

		KSBaseADData(int daType) {
			this.daType = daType;
		}

		/**
		 * Subclasses return their loaded SDK ad. The base null makes getAppInfo return null.
		 */
		Object getKSAdObj() {
			return null;
		}

		JSONObject getAppInfo(Object obj) {
			if (obj != null) {
				String version = KsAdSDK.getSDKVersion();
				String[] vs = version.split("\\.");
				// A version with fewer than three dot-separated parts gives null. Non-numeric
				// parts make parseInt throw, which is not caught here.
				if(vs.length < 3) return null;
				int iVersion = Integer.parseInt(vs[0]) * 1000000 + Integer.parseInt(vs[1]) * 10000 + Integer.parseInt(vs[2]) * 100;
				if (vs.length == 4) {
					iVersion += Integer.parseInt(vs[3]);
				}
				JSONObject json = new JSONObject();
				Object b;
				switch (daType) {
					case 5:
					case 6:
					case 9:
					case 8:
						if (iVersion == 3030501 || iVersion == 3030600) {
							// Every supported daType reads the same inner field, but only on the
							// two listed versions; any other version leaves b null and returns an
							// empty object.
							b = ReflectUtils.getObjectField(obj, "b");
						} else {
							b = null;
						}
						break;
					default:
						b = null;
						break;
				}
				if (b != null && (iVersion == 3030501 || iVersion == 3030600)) {
					// field names read by reflection are only known for SDK 3.3.5.1 and 3.3.6.0
					try {
						Object adBaseInfo = ReflectUtils.getObjectField(b, "adBaseInfo");
						// When either nested info object is missing, an empty JSON object is
						// returned instead of null.
						if (adBaseInfo == null) return json;
						Object adConversionInfo = ReflectUtils.getObjectField(b, "adConversionInfo");
						if (adConversionInfo == null) return json;
						json.put("l", 0);
						String appPkName = (String) ReflectUtils.getObjectField(adBaseInfo, "appPackageName");
						Long fileSize = (Long) ReflectUtils.getObjectField(adBaseInfo, "packageSize");
						// A positive package size is treated as an app download, which records the
						// download URL, package name and size. Otherwise the h5 URL is recorded
						// with size 0.
						if (fileSize > 0) {
							String des = "ks[" + ReflectUtils.getObjectField(adBaseInfo, "adOperationType") + "]" + ReflectUtils.getObjectField(adBaseInfo, "corporationName") + "-" + ReflectUtils.getObjectField(adBaseInfo, "appName");
							json.put("a", ReflectUtils.getObjectField(adConversionInfo, "appDownloadUrl"));
							json.put("b", des);
							json.put("c", appPkName);
							json.put("f", fileSize);
						} else {
							String des = "ks[" + ReflectUtils.getObjectField(adBaseInfo, "adOperationType") + "](" + ReflectUtils.getObjectField(adConversionInfo, "h5Type") + ")" + ReflectUtils.getObjectField(adBaseInfo, "corporationName") + "-" + ReflectUtils.getObjectField(adBaseInfo, "productName");
							json.put("a", ReflectUtils.getObjectField(adConversionInfo, "h5Url"));
							json.put("b", des);
							json.put("f", 0);
						}
					} catch (Throwable e) {
						// Any reflection or cast failure gives null for the whole result.
						return null;
					}
				}
				return json;
			}
			return null;
		}
	}

	@Override
	public boolean isPreloaded(int daType, String posString) {
		if (daType == 5 || daType == 6 || daType == 9 || daType == 8) {
			KSBaseADData data = mMapLoadedVideo.get(posString);
			if (data != null) {
				// An expired entry fails its waiting preload callback with "expire" and is
				// removed, so the next preload starts a fresh load.
				if (data.isExpired(preloadExpireSec)) {
					if (data.preloadCB != null) {
						data.preloadCB.onLoadFail("expire");
						data.preloadCB = null;
					}
					mMapLoadedVideo.remove(posString);
					log("[false] isPreloaded :" + posString + " Expired, remove");
					return false;
				} else {
					log("[true] isPreloaded :" + posString);
					// A non-expired entry that is still loading gives false here, even though it
					// stays in the map.
					return data.bReady;
				}
			}
		}
		return false;
	}

	@Override
	public void closeDraw() {
	}

	@Override
	public void closePlay() {
	}

	@Override
	public void onRestart() {
		// Drops every waiting callback without calling it. Entries and loaded ads stay, so a later
		// preload can still reuse a ready ad.
		for (Map.Entry<String, KSBaseADData> entry : mMapLoadedVideo.entrySet()) {
			KSBaseADData data = entry.getValue();
			if (data.preloadCB != null) {
				log("onRestart !preloadCB:" + data.posId);
				data.preloadCB = null;
			}
			if (data.playCB != null) {
				log("onRestart !playCB:" + data.posId);
				data.playCB = null;
			}
		}
	}

	@Override
	public void dropPreload(int daType, String posString) {
		// Removes the entry without calling its callbacks or cancelling its pending timeout. A
		// load still running finishes on an object that is no longer in the map.
		KSBaseADData data = mMapLoadedVideo.remove(posString);
		if (data != null) {
			log("dropPreload succ :" + posString);
		} else {
			log("!! dropPreload fail :" + posString);
		}
	}
	
}
