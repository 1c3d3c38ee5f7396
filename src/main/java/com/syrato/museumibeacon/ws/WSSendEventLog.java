/*
 * Posts a batch of event log entries to "eventlog" with the device id, app id and app version, and
 * tells the listener whether the batch went through.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSSendEventLog extends WSBase {

	/**
	 * The batch passed to the constructor; the same array is handed back in every callback.
	 */
	private JSONArray sent_tab;
	private SendEventLogListener listener;

	public WSSendEventLog(Context context, JSONArray tab, SendEventLogListener listener) {
		super(context, "eventlog");

		sent_tab = tab;
		this.listener = listener;

		try {
			postJson = new JSONObject();
			postJson.put("events", sent_tab);
			// Uses the base class's mContext rather than the constructor parameter.
			postJson.put("device_id", getUniqueID(mContext));
			postJson.put("app_id", "18");
			postJson.put("app_version", "2.1.5");
		} catch (Exception e) {
		}
	}

	@Override
	protected void deserializeResponse() {
		if (responseString != null) {
			Log.i("EventLog", responseString);
		}

		if (listener != null) {
			// Success means a status from 200 to 299; the response body is only logged.
			listener.eventLogSent(responseCode >= 200 && responseCode < 300, sent_tab);
		}
	}

	@Override
	protected void deserializeError() {
		if (listener != null) {
			listener.eventLogSent(false, sent_tab);
		}
	}

	public interface SendEventLogListener {

		void eventLogSent(boolean success, JSONArray tab);
	}

}
