/*
 * Holds a short summary of an item (id, name, two flags, an image and a list of AREntity) that can
 * be packed, as a list, into one JSON array string and read back. toDb and fromDb are the two
 * directions of that encoding and must agree on the short keys id, n, ar, ovam, i and ars.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemInfoEntity implements Serializable {

    private long id;
    private String name;
    private boolean has_ar_sdks;
    private boolean only_view_at_museum;
    private List<AREntity> ar_sdks;
    private SquareImageEntity image;


    public ItemInfoEntity() {
    }
    public SquareImageEntity getImage() {
        return image;
    }

    public void setImage(SquareImageEntity image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isHas_ar_sdks() {
        return has_ar_sdks;
    }

    public void setHas_ar_sdks(boolean has_ar_sdks) {
        this.has_ar_sdks = has_ar_sdks;
    }

    public boolean isOnly_view_at_museum() {
        return only_view_at_museum;
    }

    public void setOnly_view_at_museum(boolean only_view_at_museum) {
        this.only_view_at_museum = only_view_at_museum;
    }

    public List<AREntity> getAr_sdks() {
        return ar_sdks;
    }

    public void setAr_sdks(List<AREntity> ar_sdks) {
        this.ar_sdks = ar_sdks;
    }

    /**
     * Creates the list on first use before appending.
     */
    public void addAr_sdks(AREntity ar_sdk) {
        if(this.ar_sdks == null) {
            this.ar_sdks = new ArrayList<>();
        }

        this.ar_sdks.add(ar_sdk);
    }

    public static final String BUNDLE_KEY = "Item_Entity_KEY";
    public static final String BUNDLE_ID = "Item_Entity_ID";



    /**
     * Writes each entry as a JSON object, with the image and AR list nested as the strings their
     * own toDatabase methods return. Any exception, such as one from an entry with no image, drops
     * just that entry. JSONObject.put removes the key for a null name, and fromDb reads the
     * missing key back as null. A null list gives "[]".
     */
    public static String toDb(List<ItemInfoEntity> list) {
        JSONArray tab =  new JSONArray();
        if(list != null) {
            for(ItemInfoEntity d : list) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("id",d.getId());
                    o.put("n", d.getName());
                    o.put("ar", d.isHas_ar_sdks());
                    o.put("ovam", d.isOnly_view_at_museum());
                    o.put("i",d.getImage().toDatabase());
                    o.put("ars",AREntity.toDatabase(d.getAr_sdks()));
                    tab.put(o);
                } catch (Exception e) {}
            }
        }
        return tab.toString();
    }

    /**
     * Every key but n must be present with the right type. A missing id, ar, ovam, i or ars
     * throws, which ends the loop and returns only the entries parsed before it. A null column or
     * invalid JSON yields an empty list.
     */
    public static List<ItemInfoEntity> fromDb(String col) {
        List<ItemInfoEntity> res = new ArrayList<>();
        if (col != null) {
            try {
                JSONArray tab = new JSONArray(col);
                for(int i = 0; i< tab.length();i++) {
                    JSONObject o = tab.getJSONObject(i);
                    ItemInfoEntity d = new ItemInfoEntity();
                    d.setId(o.getLong("id"));
                    d.setName(o.isNull("n") ? null : o.getString("n"));
                    d.setHas_ar_sdks(o.getBoolean("ar"));
                    d.setOnly_view_at_museum(o.getBoolean("ovam"));
                    d.setImage(SquareImageEntity.fromDatabase(o.getString("i")));
                    d.setAr_sdks(AREntity.fromDatabase(o.getString("ars")));
                    res.add(d);
                }
            } catch (Exception ignored) {}
        }
        return res;
    }
}
