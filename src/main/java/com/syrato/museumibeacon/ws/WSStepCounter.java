/*
 * Either posts one step-counting session or fetches step records for a time range, both under the
 * "common" group at "step_counter". Which constructor was used shows later through postJson: a
 * body means a post, none means a fetch. deserializeResponse turns a fetch reply into
 * StepCounterEntity rows, or confirms a post when the code is 2xx. deserializeError reports only
 * to the post listener.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.util.Log;

import com.syrato.museumibeacon.entities.StepCounterEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSStepCounter extends WSBase {

	private WSStepCounterPostResponse post_listener;
	private WSStepCounterGetResponse get_listener;
	
	public WSStepCounter(Context context, long start_time, long end_time, int steps, float meters, WSStepCounterPostResponse listener) {
		super(context, "common", "step_counter", "app=18");
		post_listener = listener;
		try {
			postJson = new JSONObject();
			postJson.put("app_id", "18");
			postJson.put("start_time", start_time);
			postJson.put("end_time", end_time);
			postJson.put("steps", steps);
			postJson.put("meters", meters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public WSStepCounter(Context context, long start_time, long end_time, WSStepCounterGetResponse listener) {
		// Example: start_time 1000 and end_time 2000 give the query
		// "app=18&start_time=1000&end_time=2000".
		super(context, "common", "step_counter", "app=18&start_time=" + start_time + "&end_time=" + end_time);
		get_listener = listener;
	}
	
	
	@Override
	protected void deserializeResponse() {
		Log.d("WSStepCounter", "" + responseCode + (responseString != null ? responseString : " "));
		if(postJson == null) {
			ArrayList<StepCounterEntity> res = new ArrayList<StepCounterEntity>();
			// The fetch listener is called only when "objects" is present; rows that fail to parse
			// are skipped.
			if(jsonResponse.has("objects")) {
				JSONArray objects = getJSONArray(jsonResponse, "objects");
				for(int i = 0; i < objects.length(); i++) {
					try {
						JSONObject obj = objects.getJSONObject(i);
						StepCounterEntity entity = new StepCounterEntity();
						entity.setFirst_name(getStr(obj, "first_name"));
						entity.setLast_name(getStr(obj, "last_name"));
						entity.setDisplay_name(getStr(obj, "display_name"));
						entity.setEmail(getStr(obj, "email"));
						entity.setSteps(getInt(obj, "steps"));
						entity.setMeters(getFloat(obj, "meters"));
						res.add(entity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(get_listener != null) get_listener.stepCounterGetResponse(res);
			}
		} else {
			// A post answered outside 2xx calls no callback from here.
			if(post_listener != null && responseCode >= 200 && responseCode <= 299) post_listener.stepCounterPostResponse(true, "");
		}
	}

	@Override
	protected void deserializeError() {
		// A fetch listener gets nothing on error, because only the post listener is notified.
		if(post_listener != null) post_listener.stepCounterPostResponse(false, "");
	}

	public interface WSStepCounterPostResponse {
		public void stepCounterPostResponse(boolean ok, String message);
	}

	public interface WSStepCounterGetResponse {
		public void stepCounterGetResponse(ArrayList<StepCounterEntity> steps);
	}
	
}
