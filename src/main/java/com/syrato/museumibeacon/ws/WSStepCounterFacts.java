/*
 * Fetches a random step-counter fact and hands it to the listener as one display string, or null
 * on error.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.util.Log;

public class WSStepCounterFacts extends WSBase {

	private WSStepCounterFactsResponse listener;
	
	public WSStepCounterFacts(Context context, WSStepCounterFactsResponse listener) {
		super(context, "common", "step_counter_facts/random", "app=18");
		this.listener = listener;
	}

	@Override
	protected void deserializeResponse() {
		Log.d("WSStepCounterFacts", "" + responseCode + (responseString != null ? responseString : " "));
		String animal = getStr(jsonResponse, "animal");
		String steps_per_mile = getStr(jsonResponse, "steps_per_mile");
		String text = getStr(jsonResponse, "text");
		getStr(jsonResponse, "animal_counter");
		// Example: steps_per_mile "2000", animal "cats" and text "T" give "Did you know that, 2000
		// cats", then a newline and "T".
		String fact = "Did you know that, " + steps_per_mile + " " + animal + "\n" + text;
		if(listener != null) listener.stepCounterFactsResponse(fact);
	}

	@Override
	protected void deserializeError() {
		if(listener != null) listener.stepCounterFactsResponse(null);
	}
	
	public interface WSStepCounterFactsResponse {
		public void stepCounterFactsResponse(String steps);
	}
	
}
