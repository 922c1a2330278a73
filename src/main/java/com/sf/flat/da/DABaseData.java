package com.sf.flat.da;

import com.sf.flat.da.callback.IDaCallback;

public class DABaseData {
	public IDaCallback preloadCB;
	public IDaCallback playCB;
	public boolean bReady;
	public boolean bLoading;
	public boolean bLandscape;
	public boolean bShow;
	public boolean bComplete;
	public boolean bCancel;
	public long loadTs;
	public long pid;

	// More than sec seconds since the load started.
	public boolean isExpired(int sec) {
		// Long math keeps large sec from overflowing. With loadTs 10000 and sec 30, the data is
		// expired from now 40001 on.
		return System.currentTimeMillis() - loadTs > sec * 1000L;
	}

	void preload() {
	}

	void play() {
	}
}
