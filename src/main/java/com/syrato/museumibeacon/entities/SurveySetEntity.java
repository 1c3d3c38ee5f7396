/*
 * Holds a survey set and converts it to and from a JSON string, and converts lists of sets to and
 * from a JSON array of those strings. Only id, name and notification text go into the JSON;
 * introImage is not written, so it is always null after a round trip.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveySetEntity implements Serializable {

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
     * Writes id, name and notify. With org.json, putting a null value removes the key, so a null
     * name leaves "name" out of the string.
     */
    public String toDatabase(){
        String s = null;
        try{
            JSONObject json = new JSONObject();
            json.put("id",getId());
            json.put("name",getName());
            json.put("notify",getNotification_text());
            s = json.toString();
        }catch (Exception e){
            //swallow caller check for null
        }
        return s;
    }

    /**
     * Parses id, then name, then notify, and stops at the first failure while keeping the earlier
     * fields. For example, if "name" is absent, only the id is set and name and notification_text
     * stay null. A null column gives null.
     */
    public static SurveySetEntity fromDatabase(String col){
        SurveySetEntity set = null;
        if(col!=null){
            set = new SurveySetEntity();
            try{
                JSONObject json = new JSONObject(col);
                set.setId(json.getLong("id"));
                set.setName(json.getString("name"));
                set.setNotification_text(json.getString("notify"));
            }catch (Exception e){
                // keep whatever fields were parsed
            }
        }
        return set;
    }

    /**
     * Each set is added as its own JSON string, so the result is an array of strings rather than
     * of objects. A null or empty list gives [].
     */
    public static String toDatabase(List<SurveySetEntity> list){
        JSONArray tab = new JSONArray();
        if(list!=null){
            for(SurveySetEntity p:list){
                tab.put(p.toDatabase());
            }
        }
        return tab.toString();
    }

    /**
     * Each element is read with getString and passed to fromDatabase. If the text is not a valid
     * array, or an element fails, the list read up to that point is returned. A null column gives
     * an empty list.
     */
    public static List<SurveySetEntity> listFromDatabase(String col){
        List<SurveySetEntity> list = new ArrayList<SurveySetEntity>();
        if(col!=null){
            try{
                JSONArray tab = new JSONArray(col);
                for(int i = 0;i<tab.length();i++){
                    list.add(SurveySetEntity.fromDatabase(tab.getString(i)));
                }
            }catch(Exception e){
                // Ignore, not a valid array - return what was read so far
            }
        }
        return list;
    }
}
