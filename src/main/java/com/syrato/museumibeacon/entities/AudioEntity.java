/*
 * A serializable audio reference with a duration. It round-trips through a two-field JSON string
 * under the keys audio and duration.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

import org.json.JSONObject;

public class AudioEntity implements Serializable{
    private String audio;
    private float duration;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String toDatabase(){
        String json = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("audio", audio);
            obj.put("duration", duration);

            json = obj.toString();
        } catch (Exception e) {
        }

        // Null when building the JSON failed. For example, JSONObject.put rejects a NaN or
        // infinite duration.
        return json;
    }

    /**
     * A null input gives null. Malformed JSON still gives a non-null object, whose fields keep
     * whatever was set before the failure.
     */
    public static AudioEntity fromDatabase(String json){
        AudioEntity audio = null;

        if (json != null){
            audio = new AudioEntity();
            try {
                JSONObject obj = new JSONObject(json);
                audio.setAudio(obj.getString("audio"));
                audio.setDuration((float) obj.getDouble("duration"));
            } catch (Exception e) {
            }
        }

        return audio;
    }
}
