package com.sf.script;

import com.sf.flat.da.DABaseData;
import com.sf.flat.da.DAManager;

import org.json.JSONException;
import org.json.JSONObject;

// Ad events for the page: {"t": the ad kind, "m": the message}.
public class EVHelper {
	public static void sendKsRewardVideoEvent(int code, String msg, DABaseData data) {
		send("ks_reward", code, msg, data);
	}

	public static void sendKsFullVideoEvent(int code, String msg, DABaseData data) {
		send("ks_full", code, msg, data);
	}

	private static void send(String type, int code, String msg, DABaseData data) {
		try {
			// code becomes the page event's type. A null msg leaves "m" out, since put with a null
			// value removes the key.
			DAManager.getInstance().onEvent(data.pid, code, new JSONObject().put("t", type).put("m", msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
