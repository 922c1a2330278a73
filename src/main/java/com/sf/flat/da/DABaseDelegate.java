package com.sf.flat.da;

import android.content.Context;
import android.view.ViewGroup;

import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;

public abstract class DABaseDelegate {
	protected int preloadTimeoutSec;
	protected int preloadExpireSec;

	/**
	 * Keeps only the two periods; a subclass that overrides this keeps them only by calling super.
	 */
	public void init(Context context, int preloadTimeoutSec, int preloadExpireSec, String appId, String userId) {
		this.preloadTimeoutSec = preloadTimeoutSec;
		this.preloadExpireSec = preloadExpireSec;
	}

	public abstract boolean hasInited();

	/**
	 * DAManager calls this right after init, with the activity's content view as the container.
	 */
	public abstract void bindActivity(MainActivity mActivity, ViewGroup adContainer);

	/**
	 * daType and posString name the slot that isPreloaded and dropPreload later refer to.
	 */
	public abstract void preload(int daType, String posString, IDaCallback preloadCB, String token, long pid);

	public abstract void play(int daType, String posString, IDaCallback playCB, String token, long pid, long earnGD);

	public abstract boolean isPreloaded(int daType, String posString);

	public abstract void closeDraw();

	public abstract void closePlay();

	public abstract void onRestart();

	public abstract void dropPreload(int daType, String posString);
}
