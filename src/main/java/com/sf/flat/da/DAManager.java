package com.sf.flat.da;

import android.os.Handler;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.XFramework;

import org.json.JSONObject;

// Hands the page's ad requests to the delegate and its answers back to the page.
public class DAManager {
	private static final DAManager daManager = new DAManager();
	/**
	 * One delegate for the app's lifetime; every call below goes to it.
	 */
	private final DABaseDelegate delegate = new DAKuaiShouDelegate();

	public static DAManager getInstance() {
		return daManager;
	}

	/**
	 * Returns null until XFramework.init has run.
	 */
	public Handler getHandler() {
		return XFramework.getMainHandler();
	}

	public static void onLoadEvent(String event, long startTs) {
		// Logs the elapsed time: startTs 1000 and now 1250 print "[da] load 250ms".
		LogHelper.log("[da] " + event + " " + (System.currentTimeMillis() - startTs) + "ms");
	}

	public void onEvent(long pid, int type, JSONObject info) {
		// info prints as an object literal, so the page receives an object and not a string.
		JavaScriptSupport.get().doJavaScript("_$CB$daOnEvent", pid, type, info);
	}

	// A page that finished loading has none of the old page's callbacks.
	public void onRestartFinish() {
		delegate.onRestart();
	}

	public void init(int preloadTimeoutSec, int preloadExpireSec, String appId, String userId) {
		// Only the first daInit takes effect; later timeouts, appId and userId are ignored.
		if (delegate.hasInited()) {
			return;
		}
		// Needs MainActivity created first; its content view becomes the ad container.
		MainActivity activity = MainActivity.getMainActivity();
		delegate.init(activity, preloadTimeoutSec, preloadExpireSec, appId, userId);
		delegate.bindActivity(activity, activity.findViewById(android.R.id.content));
	}

	public void preload(int daType, String posString, String token, long pid) {
		// Each request gets its own callback, so every answer names the pid the page used.
		delegate.preload(daType, posString, new PageCallback(pid), token, pid);
	}

	public void play(int daType, String posString, String token, long pid, long earnGD) {
		delegate.play(daType, posString, new PageCallback(pid), token, pid, earnGD);
	}

	public boolean isPreloaded(int daType, String posString) {
		return delegate.isPreloaded(daType, posString);
	}

	public void dropPreload(int daType, String posString) {
		delegate.dropPreload(daType, posString);
	}

	// Tells the page about one request.
	private static class PageCallback implements IDaCallback {
		private final long pid;

		PageCallback(long pid) {
			this.pid = pid;
		}

		@Override
		public void onLoadSuccess(JSONObject info) {
			JavaScriptSupport.get().doJavaScript("_$CB$daOnLoadSuccess", pid, info);
		}

		@Override
		public void onLoadFail(String msg) {
			JavaScriptSupport.get().doJavaScript("_$CB$daOnLoadFail", pid, msg);
		}

		@Override
		public void onStartPlay() {
			JavaScriptSupport.get().doJavaScript("_$CB$daOnStartPlay", pid);
		}

		@Override
		public void onClick() {
			JavaScriptSupport.get().doJavaScript("_$CB$daOnClick", pid);
		}

		@Override
		public void onClose(int closeType, String msg, JSONObject info) {
			JavaScriptSupport.get().doJavaScript("_$CB$daOnClose", pid, closeType, msg, info);
		}
	}
}
