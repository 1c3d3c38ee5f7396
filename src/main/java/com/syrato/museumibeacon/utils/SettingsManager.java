/*
 * Reads and writes app settings as string values in one private SharedPreferences file, with typed
 * accessors layered on top. Integers are kept as decimal strings and booleans as 1 or 0, and each
 * getter supplies its own default when the key is missing or its value will not parse. Several
 * keys hold growing semicolon-delimited id lists that mark videos, surveys and sections as already
 * handled. The short time format flag is additionally cached in static fields after its first
 * read.
 */
package com.syrato.museumibeacon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrato.museumibeacon.MuseumApp;

public class SettingsManager {

	/**
	 * Key names are public so other code can call setParametr or getParametr directly with the
	 * same keys the typed accessors use.
	 */
	public static final String PREFS_NAME = "Settings_name";

	public static final String unavailable_time = "unavailable_time";
	public static final String in_range_time = "in_range_time";
	public static final String show_user_location = "show_user_location";
	public static final String zoom_time = "zoom_time";
	public static final String progressive_download = "progressive_download";
	public static final String show_beacons_on_map = "show_beacons_on_map";
	public static final String lang_select = "lang_select";
	public static final String font_scale_percent = "font_scale_percent";
	public static final String short_time_format = "short_time_format";
	public static final String youtube_showed = "youtube_showed";
	public static final String exhibit_exist = "exhibit_exist";
	public static final String survey_saved = "survey_saved";
	public static final String show_section_video = "show_section_video";
	public static final String membership_login_status = "membership_login_status";
	public static final String membership_login_code = "membership_login_code";
	public static final String show_video_on_menu = "show_video_on_menu";

	public static void setParametr(String Name, String Value) {
		SharedPreferences keyValues = MuseumApp.getAppContext().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = keyValues.edit();
		editor.putString(Name, Value);
		editor.apply();
	}

	/**
	 * A missing key reads as an empty string.
	 */
	public static String getParametr(String Name) {
		return MuseumApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(Name, "");
	}

	public static String getParametr(String Name, String Default) {
		SharedPreferences keyValues = MuseumApp.getAppContext().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		return keyValues.getString(Name, Default);
	}

	/**
	 * The default is passed down in string form so a missing key parses back to it; a stored value
	 * that is not an integer, such as "abc", also falls back to Default.
	 */
	public static int getIntParametr(String Name, int Default) {
		try {
			Default = Integer.parseInt(getParametr(Name, Integer.toString(Default)));
		} catch (Exception ignored) {	}
		return Default;
	}

	/**
	 * Stores the decimal string that getIntParametr parses back.
	 */
	public static void setIntParametr(String Name, int Value) {
		try {
			setParametr(Name, Integer.toString(Value));
		} catch (Exception ignored) {}
	}

	public static int getUnavailableTime() {
		return  getIntParametr(unavailable_time, 20);
	}

	public static void setUnavailableTime(int unavailableTime) {
		setIntParametr(unavailable_time, unavailableTime);
	}

	public static int getInRangeTime() {
		return getIntParametr(in_range_time, 3);
	}

	public static void setInRangeTime(int inRangeTime) {
		setIntParametr(in_range_time, inRangeTime);
	}

	/**
	 * Any positive stored value counts as true; when never set this defaults to shown (1).
	 */
	public static boolean getShowUserLocation() {
		return getIntParametr(show_user_location, 1) > 0;
	}

	public static void setShowUserLocation(boolean showUserLocation) {
		setIntParametr(show_user_location, showUserLocation ? 1 : 0);
	}

	public static int getZoomTime() {
		return getIntParametr(zoom_time, 3);
	}

	public static void setZoomtime(int zoomTime) {
		setIntParametr(zoom_time, zoomTime);
	}

	public static boolean getProgressiveDownload() {
		return getIntParametr(progressive_download, 0) > 0;
	}

	public static void setProgressiveDownload(boolean progressiveDownload) {
		setIntParametr(progressive_download, progressiveDownload ? 1 : 0);
	}

	public static boolean getShowBeaconsOnMap() {
		return getIntParametr(show_beacons_on_map, 0) > 0;
	}

	public static void setShowBeaconsOnMap(boolean show) {
		setIntParametr(show_beacons_on_map, show ? 1 : 0);
	}

	public static String getLanguage() {
		return getParametr(lang_select, "");
	}

	public static void setLanguage(String lang) {
		setParametr(lang_select, lang);
	}

	/**
	 * A missing key reads as 100 percent.
	 */
	public static int getFontScaleInPercent() {
		return getIntParametr(font_scale_percent, 100);
	}

	public static void setFontScaleInPercent(int percent_scale) {
		setIntParametr(font_scale_percent, percent_scale);
	}

	/**
	 * Once shortTimeInitiated is set, getShortTimeFormat does not read preferences again, so only
	 * setShortTimeFormat changes the cached answer; writing short_time_format through setParametr
	 * afterwards is not seen by it.
	 */
	private static boolean shortTimeInitiated = false; // cached value of short_time_format
	private static boolean shortTime = false;

	public static boolean getShortTimeFormat() {
		if (shortTimeInitiated)
			return shortTime;
		shortTimeInitiated = true;
		shortTime = getIntParametr(short_time_format, 0) > 0;
		return shortTime;
	}

	/**
	 * Writes to preferences and updates the cache together, so later reads agree without another
	 * lookup.
	 */
	public static void setShortTimeFormat(boolean shortTime) {
		setIntParametr(short_time_format, shortTime ? 1 : 0);
		shortTimeInitiated = true;
		SettingsManager.shortTime = shortTime;
	}

	/**
	 * The stored value is ids each followed by ';', and the check is a plain substring search over
	 * that whole string.
	 */
	public static boolean isYoutubeShowed(String youtube_id) {
		String youtube_ids = getParametr(youtube_showed, "");
		return youtube_ids.contains(youtube_id);
	}

	/**
	 * Appends without checking for a repeat, so calling twice stores the id twice.
	 */
	public static void setYoutubeShowed(String youtube_id) {
		String youtube_ids = getParametr(youtube_showed, "");
		youtube_ids = youtube_ids + youtube_id + ";";
		setParametr(youtube_showed, youtube_ids);
	}

	/**
	 * True when nothing has been saved: an unset key reads "" (length 0) and a bare ";" has length
	 * 1, while any saved id makes at least ";7;".
	 */
	public static boolean emptySurweySaved() {
		String survayset_ids = getParametr(survey_saved, "");
		return survayset_ids.length() < 2;
	}

	/**
	 * Lists begin with ';', the default setSurweySaved writes onto first, so wrapping the id gives
	 * a whole-id match: ";12;" is not found in ";112;".
	 */
	public static boolean isSurweySaved(long surveyset_id) {
		String survayset_ids = getParametr(survey_saved, ";");
		return survayset_ids.contains(";" + surveyset_id+ ";");
	}

	/**
	 * The first write starts from ";", so id 12 yields ";12;"; repeated calls append duplicates.
	 */
	public static void setSurweySaved(long survayset_id) {
		String survayset_ids = getParametr(survey_saved, ";");
		survayset_ids = survayset_ids + survayset_id + ";";
		setParametr(survey_saved, survayset_ids);
	}

	/**
	 * Returns the raw list string, which is ";" when nothing has been saved.
	 */
	public static String getSurweySaved() {
		return getParametr(survey_saved, ";");
	}

	/**
	 * Uses the same separator-wrapped lookup as surveys, over the show_section_video list.
	 */
	public static boolean isSectionVideoBlock(long section_id) {
		String section_ids = getParametr(show_section_video, ";");
		return section_ids.contains(";" + section_id + ";");
	}

	public static void setSectionVideoBlock(long section_id) {
		String section_ids = getParametr(show_section_video, ";");
		section_ids = section_ids + section_id + ";";
		setParametr(show_section_video, section_ids);
	}
}
