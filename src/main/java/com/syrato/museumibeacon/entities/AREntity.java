/*
 * A serializable AR item record with its instruction text and an optional instruction image. Its
 * two static methods convert a list to a compact JSON array string and back, using the short keys
 * id, n, c, it and ii. The image is stored under ii as the string produced by
 * ResourceEntity.toDatabase.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AREntity implements Serializable {
    public static final String BUNDLE_KEY = "ar_entity";

    private long id;
    private String name;
    private String code;
    private String instruction_text;
    private ResourceEntity instruction_image;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInstruction_text() {
        return instruction_text;
    }

    public void setInstruction_text(String instruction_text) {
        this.instruction_text = instruction_text;
    }

    public ResourceEntity getInstruction_image() {
        return instruction_image;
    }

    public void setInstruction_image(ResourceEntity instruction_image) {
        this.instruction_image = instruction_image;
    }

    /**
     * A null list gives an empty JSON array string.
     */
    public static String toDatabase(List<AREntity> dataList){
        JSONArray data = new JSONArray();
        if (dataList != null){
            for (AREntity record : dataList){
                // Any exception while building one record drops just that record and moves on to
                // the next.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("id", record.getId());
                    obj.put("n", record.getName());
                    obj.put("c", record.getCode());
                    obj.put("it", record.getInstruction_text());
                    // ii is written only when an image exists, and fromDatabase reads it only when
                    // present.
                    if (record.getInstruction_image() != null) {
                        obj.put("ii", record.getInstruction_image().toDatabase());
                    }

                    data.put(obj);
                }catch (Exception e){
                }
            }
        }
        return data.toString();
    }

    /**
     * A null input gives an empty list. On a parse error, parsing stops and the records read so
     * far are returned.
     */
    public static List<AREntity> fromDatabase(String json){
        List<AREntity> result = new ArrayList<>();
        if (json != null){
            try {
                JSONArray data = new JSONArray(json);
                for (int i=0; i<data.length(); i++){
                    JSONObject record = data.getJSONObject(i);
                    AREntity item = new AREntity();
                    // getLong throws when id is missing, which ends parsing at that record. The
                    // other fields fall back to null through optString.
                    item.setId(record.getLong("id"));
                    item.setName(record.optString("n", null));
                    item.setCode(record.optString("c", null));
                    item.setInstruction_text(record.optString("it", null));
                    if (record.has("ii")) {
                        item.setInstruction_image(ResourceEntity.fromDatabase(record.getString("ii")));
                    }

                    result.add(item);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
}
