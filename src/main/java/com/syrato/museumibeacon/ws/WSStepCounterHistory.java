/*
 * Fetches step history from "step_counter/history" in the "common" group. Each entry becomes a
 * StepCounterEntity holding a date, summed steps and summed meters, and the list goes to the
 * listener.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.util.Log;

import com.syrato.museumibeacon.entities.StepCounterEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSStepCounterHistory extends WSBase {

	private WSStepCounterHistoryResponse listener;
	
	public WSStepCounterHistory(Context context, WSStepCounterHistoryResponse listener) {
		super(context, "common", "step_counter/history", "app=18");
		this.listener = listener;
	}

	@Override
	protected void deserializeResponse() {
		ArrayList<StepCounterEntity> res = new ArrayList<StepCounterEntity>();
		Log.d("WSStepCounterHistory", "" + responseCode + (responseString != null ? responseString : " "));
		// The listener is called only when "objects" exists; entries that fail to parse are
		// skipped, so an empty list means no readable rows.
		if(jsonResponse.has("objects")) {
			JSONArray objects = getJSONArray(jsonResponse, "objects");
			for(int i = 0; i < objects.length(); i++) {
				try {
					JSONObject obj = objects.getJSONObject(i);
					StepCounterEntity entity = new StepCounterEntity();
					entity.setDate(getStr(obj, "date"));
					entity.setSteps(getInt(obj, "sum_steps"));
					entity.setMeters(getFloat(obj, "sum_meters"));
					res.add(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    		if(listener != null) listener.stepCounterHistoryResponse(res);
		}
	}

	@Override
	protected void deserializeError() {
		// null signals an error, so the listener can tell it apart from an empty history list.
		if(listener != null) listener.stepCounterHistoryResponse(null);
	}

	public interface WSStepCounterHistoryResponse {
		public void stepCounterHistoryResponse(ArrayList<StepCounterEntity> steps);
	}

}
