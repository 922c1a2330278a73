package com.sf.flat.da.callback;

import org.json.JSONObject;

/**
 * One request's answers; DAManager forwards each one to the page, tagged with its pid.
 */
public interface IDaCallback {
	void onLoadSuccess(JSONObject info);

	void onLoadFail(String msg);

	void onStartPlay();

	void onClick();

	void onClose(int closeType, String msg, JSONObject info);
}
