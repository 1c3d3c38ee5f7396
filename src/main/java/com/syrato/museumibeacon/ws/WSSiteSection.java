/*
 * Fetches site sections from the server, either as a list or as one section's detail, and keeps
 * them in the local database. The constructor decides the mode: a set id means detail, init forces
 * a full refresh, and the filtered constructors always go to the network. needUpdate runs before
 * the request; it first hands cached data to the listener and then says whether a network call is
 * still needed. deserializeResponse parses the reply, notifies the listener and saves the result,
 * so a listener can be called twice: once from the cache and once with fresh data.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.SectionDetailEntity;
import com.syrato.museumibeacon.entities.SiteSectionEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WSSiteSection extends WSBase {

	public static final int VIDEO_SECTIONS = 1;
	public static final int WITH_TREASURE_HUNT = 2;
	
	private WSSiteSectionResponse listListener;
	private WSSingleSectionResponse singleListener;
	private long id = -1;
	/**
	 * init, clean and without_db are fixed by the constructor and read by needUpdate and
	 * deserializeResponse.
	 */
	private boolean init = false;
	private boolean clean = true;
	private boolean without_db = false;
	
	public WSSiteSection(Context context, WSSiteSectionResponse listListener) {
		super(context, "site_section", "limit=1000&app=18");
		this.listListener = listListener;
	}

	public WSSiteSection(Context context, long id, WSSingleSectionResponse singleListener) {
		super(context, "site_section/" + id, "limit=1000&app=18");
		this.singleListener = singleListener;
		this.id = id;
	}
	
	/**
	 * Has no listener and only refreshes the stored list; because clean stays true, the stored
	 * list is wiped before the new one is saved.
	 */
	public WSSiteSection(Context context) {
		super(context, "site_section", "limit=1000&app=18");
		listListener = null;
		init = true;
	}

	public WSSiteSection(Context context, int filtr, long id, WSSiteSectionResponse listListener) {
		// The child sections of section id; VIDEO_SECTIONS adds "&has_videos=1". Filtered lists
		// skip the database check and never clear stored sections.
		super(context, "site_section/" + id + "/children", "limit=1000&app=18" + (filtr == VIDEO_SECTIONS ? "&has_videos=1" : "") + (filtr == WITH_TREASURE_HUNT ? "&with_treasure_hunt=1" : ""));
		// id stays -1 here, so the children reply is handled by the list branch of
		// deserializeResponse.
		this.listListener = listListener;
		without_db = true;
		clean = false;
		setForceRefresh();
	}

	/**
	 * Example: filtr WITH_TREASURE_HUNT gives the query "limit=1000&app=18&with_treasure_hunt=1";
	 * any filtr other than 1 or 2 adds no filter.
	 */
	public WSSiteSection(Context context, int filtr, WSSiteSectionResponse listListener) {
		super(context, "site_section", "limit=1000&app=18" + (filtr == VIDEO_SECTIONS ? "&has_videos=1" : "") + (filtr == WITH_TREASURE_HUNT ? "&with_treasure_hunt=1" : ""));
		this.listListener = listListener;
		without_db = true;
		clean = false;
		setForceRefresh();
	}

	@Override
	protected boolean needUpdate() {
		boolean need = false;
		if(init || without_db) {
			need = true;
		} else {
			if(id >= 0) {
				// Cached detail is delivered only if a stored row exists; when the read returns
				// null, no callback runs.
				need = SectionDetailEntity.needUpdate("_id=" + id);
				if(singleListener != null) {
					SectionDetailEntity res = SectionDetailEntity.read(id);
					if(res != null) singleListener.singleSectionResponse(res);
				}
			} else {
				need = SiteSectionEntity.needUpdate("");
				if(listListener != null) listListener.siteSectionResponse(SiteSectionEntity.read(""));
			}
		}
		return need;
	}

	@Override
	protected void deserializeResponse() {
		if(id >= 0) {
			SectionDetailEntity res = parseSectionDetailEntity(jsonResponse);
    		if(singleListener != null) singleListener.singleSectionResponse(res);
    		SectionDetailEntity.save(res);
		} else {
			ArrayList<SiteSectionEntity> res = new ArrayList<SiteSectionEntity>();
			// A reply without "objects" gives an empty list, and entries that fail to parse are
			// skipped, so the list can be shorter than the array.
			if(jsonResponse.has("objects")) {
				try {
					jsonArrayResponse = jsonResponse.getJSONArray("objects");
					for (int i = 0; i < jsonArrayResponse.length(); i++) {
						try {
							res.add(parseSiteSectionEntity(jsonArrayResponse.getJSONObject(i)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(listListener != null) listListener.siteSectionResponse(res);
			// Clearing comes after the listener call and just before saving, so after an
			// unfiltered fetch the table holds only this reply.
			if(clean) SiteSectionEntity.cleanSQL("");
			SiteSectionEntity.save(res);
		}
	}

	@Override
	protected void deserializeError() {
		if(singleListener != null) singleListener.error();
		if(listListener != null) listListener.error();
	}

	public interface WSSiteSectionResponse {
		public void siteSectionResponse(List<SiteSectionEntity> sections);
		public void error();
	}
	
	public interface WSSingleSectionResponse {
		public void singleSectionResponse(SectionDetailEntity section);
		public void error();
	}

}
