package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A scavenger hunt hint. A list of hints is kept in one database column as a JSON array.
 */
public class HintEntity implements Serializable {
    private long id;
    private String name;
    private String description;
    private int order;
    private int points;

    public HintEntity() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * One JSON object per hint; a null list gives "[]".
     */
    public static String toDatabase(List<HintEntity> list) {
        JSONArray tab = new JSONArray();
        if (list != null) {
            for (HintEntity h : list) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("id", h.id);
                    json.put("name", h.name);
                    json.put("description", h.description);
                    json.put("order", h.order);
                    json.put("points", h.points);
                    tab.put(json);
                } catch (Exception e) {
                    // skip this hint
                }
            }
        }
        return tab.toString();
    }

    /**
     * A null or unreadable column gives an empty list, never null.
     */
    public static List<HintEntity> listFromDatabase(String col) {
        List<HintEntity> list = new ArrayList<HintEntity>();
        if (col != null) {
            try {
                JSONArray tab = new JSONArray(col);
                for (int i = 0; i < tab.length(); i++) {
                    JSONObject json = tab.getJSONObject(i);
                    HintEntity h = new HintEntity();
                    h.setId(json.optLong("id"));
                    h.setName(json.isNull("name") ? null : json.optString("name"));
                    h.setDescription(json.isNull("description") ? null : json.optString("description"));
                    h.setOrder(json.optInt("order"));
                    h.setPoints(json.optInt("points"));
                    list.add(h);
                }
            } catch (Exception e) {
                // not a valid array - return what was read so far
            }
        }
        return list;
    }
}
