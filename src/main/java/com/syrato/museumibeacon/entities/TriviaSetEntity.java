/*
 * Stores a trivia set's id, name, intro image and notification text, and converts sets to JSON
 * text and back so they fit in one string column. introImage is not written, so it comes back null
 * after a round trip.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TriviaSetEntity implements Serializable {
	private long id;
	private String name;
	private SquareImageEntity introImage;
	private String notification_text;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SquareImageEntity getIntroImage() {
		return introImage;
	}

	public void setIntroImage(SquareImageEntity introImage) {
		this.introImage = introImage;
	}

	public String getNotification_text() {
		return notification_text;
	}

	public void setNotification_text(String notification_text) {
		this.notification_text = notification_text;
	}

	/**
	 * Returns null on any exception. A null name or notification text leaves its key out, because
	 * org.json's put removes the key for a null value.
	 */
	public String toDatabase() {
		try {
			JSONObject json = new JSONObject();
			json.put("id", getId());
			json.put("name", getName());
			json.put("notify", getNotification_text());
			return json.toString();
		} catch (Exception e) {
			return null;
		}

	}

	public static TriviaSetEntity fromDatabase(String col) {
		if (col == null) {
			return null;
		} else {
			TriviaSetEntity a = new TriviaSetEntity();
			try {
				// Fields are read in the order id, name, notify, and parsing stops at the first
				// one that is missing or malformed. The entity is still returned with the fields
				// set so far, so a missing notify yields an id and name with null text.
				JSONObject json = new JSONObject(col);
				a.setId(json.getLong("id"));
				a.setName(json.getString("name"));
				a.setNotification_text(json.getString("notify"));
			} catch (Exception e) {
			}
			return a;
		}
	}

	public static String toDatabase(List<TriviaSetEntity> list) {
		JSONArray tab = new JSONArray();

		if (list != null) {
			for (TriviaSetEntity p : list) {
				// Each element is added as a JSON string rather than a nested object, which is why
				// listFromDatabase reads entries back with getString. A null list gives "[]".
				tab.put(p.toDatabase());
			}
		}
		return tab.toString();
	}

	public static List<TriviaSetEntity> listFromDatabase(String col) {
		List<TriviaSetEntity> list = new ArrayList<TriviaSetEntity>();
		if (col != null) {
			try {
				JSONArray tab = new JSONArray(col);
				for (int i = 0; i < tab.length(); i++) {
					list.add(fromDatabase(tab.getString(i)));
				}
			} catch (Exception e) {
			}
		}
		return list;
	}
}
