/*
 * Works with the "surveyset" endpoint in three ways: list the survey sets, fetch one set's detail,
 * or submit answers. The list and detail constructors send the device id and leave postJson unset,
 * so deserializeResponse handles only their replies. A submit builds a body and gets no parsed
 * result. The list is filtered down to sets whose ids appear in the locally saved survey string.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.SurveyDetailEntity;
import com.syrato.museumibeacon.entities.SurveySetEntity;
import com.syrato.museumibeacon.utils.SettingsManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSSurveySet extends WSBase {

	private WSSurveyListListener listListener;
	private WSSurveyDetailListener detailListener;
	private long id;
	
	public WSSurveySet(Context context, WSSurveyListListener listListener) {
		super(context, "surveyset", "app=18&device_id=" + getUniqueID(context));
		this.listListener = listListener;
		this.id = -1;
	}

	public WSSurveySet(Context context, long id, WSSurveyDetailListener detailListener) {
		super(context, "surveyset/" + id, "app=18&device_id=" + getUniqueID(context));
		this.detailListener = detailListener;
		this.id = id;
	}

	public WSSurveySet(Context context, JSONObject trivia) {
		super(context, "surveyset/");
		if(trivia != null) {
			try {
				// Parsing trivia's text creates a new object, so adding "user" leaves the caller's
				// JSON unchanged.
				postJson = new JSONObject(trivia.toString());
				JSONObject user = new JSONObject();
				user.put("device_id", getUniqueID(mContext));
				user.put("app", "18");
				postJson.put("user", user);
			} catch (Exception e) {
				e.printStackTrace();
				// Once cleared, deserializeResponse treats the reply as a fetch.
				postJson = null;
			}
		}
	}

	@Override
	protected void deserializeResponse() {
		if(postJson == null) {
			if(jsonResponse != null) {
				 // An id of 0 or below takes the list branch.
				 if(id > 0) {
				    	SurveyDetailEntity res = parseSurveyDetailEntity(jsonResponse);
				    	if(detailListener != null) detailListener.surveyDetailResponse(res);
				 } else {
				    	String survayset_ids = SettingsManager.getSurweySaved();
			    		ArrayList<SurveySetEntity> entities = new ArrayList<SurveySetEntity>();
				    	JSONArray tab = getJSONArray(jsonResponse, "objects");
				    	for(int i = 0; i < tab.length(); i++) {
				    		try {
								SurveySetEntity entity = parseSurveySetEntity(tab.getJSONObject(i));
								// Ids are matched with semicolons on both sides. With saved
								// ";3;7;", set 7 matches, while set 17 does not, because ";17;" is
								// absent.
								if(survayset_ids.contains(";" + entity.getId() + ";")) {
									entities.add(entity);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
				    	}
				    	if(listListener != null) listListener.surveyListResponse(entities);
				 }
			}
		}
	}

	@Override
	protected void deserializeError() {
		// Both listeners are tried; each constructor sets at most one, and a submit sets neither.
		if(detailListener != null) detailListener.error();
		if(listListener != null) listListener.error();
	}

	public interface WSSurveyListListener {
		public void surveyListResponse(ArrayList<SurveySetEntity> sets);
		public void error();
	}

	public interface WSSurveyDetailListener {
		public void surveyDetailResponse(SurveyDetailEntity res);
		public void error();
	}
}
