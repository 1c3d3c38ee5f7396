/*
 * Stores game progress and point totals in one private SharedPreferences file and sums them into
 * an overall score. Each activity saves its own state together with a precomputed point total
 * under its own key: the scavenger hunt as two id-to-int maps, the treasure hunt as a set of chest
 * ids, the flow items as a semicolon-delimited id string, plus a plain app-point value.
 * getAllPoints reads only the four stored totals, so a total changes only when its matching setter
 * or add method runs. Maps and sets are flattened to "k=v&k=v" or "id&id" strings by the private
 * encode and decode pairs.
 */
package com.syrato.museumibeacon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrato.museumibeacon.MuseumApp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PointsHelper {

	private static final String PREFS_NAME = "PointsDataHelper";
	private static final String PREFS_hints_pos = "hints_pos";
	private static final String PREFS_points_map = "points_map";
	private static final String PREFS_scavenger_points = "scavenger_points";
	private static final String PREFS_found_chest = "found_chest";
	private static final String PREFS_treasure_hant_points = "treasure_hant_points";
	private static final String PREFS_treasure_hant_flow_items = "treasure_hant_flow_items";
	private static final String PREFS_treasure_hant_flow_points = "treasure_hant_flow_points";
	private static final String PREFS_app_points = "app_points";

	/**
	 * Persists both maps and caches the scavenger score as the sum of every value in points_map;
	 * values 5, 10 and 0 store 15. The write is asynchronous through apply().
	 */
	public static void setScavengerHuntFragment(HashMap<Long, Integer> hints_pos, HashMap<Long, Integer> points_map) {
		SharedPreferences prefs = MuseumApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_hints_pos, encode(hints_pos));
		editor.putString(PREFS_points_map, encode(points_map));
		int points = 0;
		for (long key : points_map.keySet())
			points += points_map.get(key);
		editor.putInt(PREFS_scavenger_points, points);
		editor.apply();
	}

	/**
	 * Refills the caller's maps in place, each cleared first, rather than returning new ones; a
	 * key never saved reads as an empty string, which leaves its map empty.
	 */
	public static void getScavengerHuntFragment(HashMap<Long, Integer> hints_pos, HashMap<Long, Integer> points_map) {
		SharedPreferences prefs = MuseumApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		decode(prefs.getString(PREFS_hints_pos, ""), hints_pos);
		decode(prefs.getString(PREFS_points_map, ""), points_map);
	}

	public static void setTreasureHuntFragment(Set<Long> found_chest) {
		SharedPreferences prefs = MuseumApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_found_chest, encode(found_chest));
		int points = 0;
		// Every found chest is worth a flat 10 points, so three chest ids store 30.
		for (long key : found_chest)
			points += 10;
		editor.putInt(PREFS_treasure_hant_points, points);
		editor.apply();
	}

	public static void getTreasureHuntFragment(Set<Long> found_chest) {
		SharedPreferences prefs = MuseumApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		decode(prefs.getString(PREFS_found_chest,""), found_chest);
	}

	/**
	 * The stored list looks like ";5;12;", so wrapping the id in separators keeps 5 from matching
	 * inside 15; the ";" default means nothing found yet.
	 */
	public static boolean foundedTreasureHuntFlowItem(long id) {
		SharedPreferences prefs = MuseumApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String items = prefs.getString(PREFS_treasure_hant_flow_items, ";");
		return items.indexOf(";"+id+";") >= 0;
	}

	public static void addTreasureHuntFlowItem(long id) {
		SharedPreferences prefs = MuseumApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String items = prefs.getString(PREFS_treasure_hant_flow_items, ";");
		// An id already present is not appended again, so a repeat find adds no points.
		if (items.indexOf(";"+id+";") < 0)
			items = items+id+";";
		int points = 0; // each ; - 10 pt
		// Starting at index 1 skips the leading separator, leaving one ';' per id: ";5;12;" counts
		// two and stores 20.
		for (int pos = 1; pos < items.length(); pos++) {
			if (items.charAt(pos) == ';')
				points += 10;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_treasure_hant_flow_items, items);
		editor.putInt(PREFS_treasure_hant_flow_points, points);
		editor.apply();
	}

	public static void setAppPoints(int points) {
		SharedPreferences prefs = MuseumApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREFS_app_points, points);
		editor.apply();
	}

	public static int getAllPoints() {
		int res = 0;
		SharedPreferences prefs = MuseumApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Each read has its own try, so a key holding a non-int value drops only that part of the
		// sum instead of the whole total.
		try { res += prefs.getInt(PREFS_scavenger_points, 0); } catch (Exception e) { e.printStackTrace(); }
		try { res += prefs.getInt(PREFS_treasure_hant_points, 0); } catch (Exception e) { e.printStackTrace(); }
		try { res += prefs.getInt(PREFS_treasure_hant_flow_points, 0); } catch (Exception e) { e.printStackTrace(); }
		try { res += prefs.getInt(PREFS_app_points, 0); } catch (Exception e) { e.printStackTrace(); }
		return res;
	}

	/**
	 * Parses "k=v&k=v" back into the map; a token that fails to parse, including the single empty
	 * token that an empty string splits into, is logged and skipped while the other tokens still
	 * load.
	 */
	private static void decode(String src, Map<Long, Integer> map) {
		map.clear();
		String[] nameValuePairs = src.split("&");
		for (String s : nameValuePairs) {
			try {
				String[] nameValue = s.split("=");
				map.put(Long.parseLong(nameValue[0]), Integer.parseInt(nameValue[1]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keys 3 and 8 with values 10 and 5 give "3=10&8=5", with pair order following the map's
	 * iteration order.
	 */
	private static String encode(Map<Long, Integer> src) {
		StringBuilder res = new StringBuilder();
		for (long key : src.keySet()) {
			if (res.length() > 0)
				res.append("&");
			res.append(key).append("=").append(src.get(key));
		}
		return res.toString();
	}

	/**
	 * Same token handling as the map version, but each '&'-separated token is a lone id.
	 */
	private static void decode(String src, Set<Long> dst) {
		dst.clear();
		String[] values = src.split("&");
		for (String s : values) {
			try {
				dst.add(Long.parseLong(s));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String encode(Set<Long> src) {
		StringBuilder res = new StringBuilder();
		for (long value : src) {
			if (res.length() > 0)
				res.append("&");
			res.append(value);
		}
		return res.toString();
	}

}
