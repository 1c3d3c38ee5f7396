/*
 * Loads treasure hunts from the "treasurehuntflow" endpoint, either as a list of summaries for the
 * app or as one hunt with its coupon, items, beacons and quiz answers. The id field picks the
 * mode: it is -1 for the list constructor and the given id otherwise. deserializeResponse uses it
 * to choose between parseTreasureHuntFlowEntity and parseTreasureHuntFlowDetailEntity. The detail
 * parser calls parseTreasureHuntItemEntity for each item, and every result goes to the one
 * listener.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.TreasureHuntFlowDetailEntity;
import com.syrato.museumibeacon.entities.TreasureHuntFlowEntity;
import com.syrato.museumibeacon.entities.TreasureHuntItemEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSTreasureHuntFlow extends WSBase
{
    private WSTreasureHuntFlowResponse listener;
    private long id;

    public WSTreasureHuntFlow(Context context, WSTreasureHuntFlowResponse listener)
    {
        super(context, "treasurehuntflow", "app=18");
        this.listener = listener;
        this.id = -1;
    }

    public WSTreasureHuntFlow(Context context, long id, WSTreasureHuntFlowResponse listener)
    {
        super(context, "treasurehuntflow/" + id);
        this.listener = listener;
        this.id = id;
    }

    @Override
    protected void deserializeResponse()
    {
        // Any id of zero or more selects detail parsing, so id 0 is treated as a hunt and not as
        // the list.
        if (id >= 0)
        {
            TreasureHuntFlowDetailEntity entity = parseTreasureHuntFlowDetailEntity(jsonResponse);
            if (listener != null) listener.treasureHuntDetailResponse(entity);
        }
        else
        {

            ArrayList<TreasureHuntFlowEntity> res = new ArrayList<TreasureHuntFlowEntity>();

            if (jsonResponse.has("objects"))
            {
                try
                {
                    jsonArrayResponse = jsonResponse.getJSONArray("objects");

                    for (int i = 0; i < jsonArrayResponse.length(); i++)
                    {
                        // Each entry has its own try, so a bad summary is dropped and the others
                        // are kept. A missing "objects" key still gives the listener an empty
                        // list.
                        try
                        {
                            TreasureHuntFlowEntity entity = parseTreasureHuntFlowEntity(jsonArrayResponse.getJSONObject(i));

                            res.add(entity);
                        }
                        catch (Exception e) { e.printStackTrace(); }
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
            }

            if (listener != null) listener.treasureHuntListResponse(res);
        }
    }

    @Override
    protected void deserializeError()
    {
        if (listener != null) listener.error();
    }

    /**
     * Reads summary fields only. The detail parser repeats these four and adds the nested data.
     */
    protected TreasureHuntFlowEntity parseTreasureHuntFlowEntity(JSONObject json)
    {
        TreasureHuntFlowEntity e = new TreasureHuntFlowEntity();

        e.setId(getInt(json, "id"));
        e.setName(getStr(json, "name"));
        e.setImage(getResource(json, "image"));
        e.setAward_name(getStr(json, "award_name"));

        return e;
    }

    TreasureHuntFlowDetailEntity parseTreasureHuntFlowDetailEntity(JSONObject json)
    {
        TreasureHuntFlowDetailEntity e = new TreasureHuntFlowDetailEntity();

        e.setId(getInt(json, "id"));
        e.setName(getStr(json, "name"));
        e.setImage(getResource(json, "image"));
        e.setAward_name(getStr(json, "award_name"));
        e.setApp_video(getAppVideoEntity(json, "app_video"));

        // The coupon is parsed only when the key exists and is not JSON null. A parse failure
        // leaves the coupon unset but keeps the rest of the hunt.
        if (json.has("award_coupon") && !json.isNull("award_coupon"))
        {
            try
            {
                JSONObject obj = json.getJSONObject("award_coupon");
                e.setAward_coupon(parseCouponEntity(obj));
            }
            catch (Exception ex) { ex.printStackTrace(); }
        }

        if (json.has("treasure_hunt_items"))
        {
            // The try wraps the whole loop, so a failing entry stops it and the items added before
            // it stay in the entity.
            try
            {
                JSONArray jsonArray = getJSONArray(json, "treasure_hunt_items");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    e.addItem(parseTreasureHuntItemEntity(obj));
                }
            }
            catch (JSONException ex) { ex.printStackTrace(); }
        }

        return e;
    }

    /**
     * Builds one hunt item from flat fields plus two optional nested objects, "item" and
     * "question". Each section has its own try, so a failure in one still leaves the other filled.
     */
    TreasureHuntItemEntity parseTreasureHuntItemEntity(JSONObject json)
    {
        TreasureHuntItemEntity e = new TreasureHuntItemEntity();

        e.setId(getInt(json, "id"));
        e.setMap(getResource(json, "map"));
        e.setOverlay(getResource(json, "overlay"));
        e.setHint_photo(getResource(json, "hint_photo"));
        e.setLocation_text(getStr(json, "location_text"));

        //ITEM
        if (json.has("item"))
        {
            try
            {
                JSONObject item = json.getJSONObject("item");
                e.setItem_id(getInt(item, "id"));
                e.setItem_name(getStr(item, "name"));
                e.setItem_image(getSquareImage(item, "image"));

                // Beacons are read only inside a readable "item" object. As with the items loop,
                // one unreadable beacon ends this loop and keeps the beacons already added.
                if (item.has("beacons"))
                {
                    try
                    {
                        JSONArray beacons = getJSONArray(item, "beacons");
                        for (int i = 0; i < beacons.length(); i++) {
                            e.addItem_beacon(parseBeaconsEntity(beacons.getJSONObject(i)));
                        }
                    }
                    catch (JSONException ex) { ex.printStackTrace(); }
                }
            }
            catch (JSONException ex) { ex.printStackTrace(); }
        }

        // QUESTION
        if (json.has("question"))
        {
            try
            {
                JSONObject question = json.getJSONObject("question");

                e.setQuestion_text(getStr(question, "text"));

                // Answers are added in order and each has its own try. With three answers where
                // the second is not a JSON object, the entity gets the first and the third.
                JSONArray answers = getJSONArray(question, "answers");

                for (int i = 0; i < answers.length(); i++)
                {
                    try
                    {
                        JSONObject obj = answers.getJSONObject(i);
                        TreasureHuntItemEntity.Answer a = new TreasureHuntItemEntity.Answer();
                        a.setText(getStr(obj, "text"));
                        a.setCorrect(getBool(obj,"correct"));
                        e.addAnswer(a);
                    }
                    catch (JSONException ex) { ex.printStackTrace(); }
                }
            }
            catch (JSONException ex) { ex.printStackTrace(); }
        }

        return e;
    }

    /**
     * Serves both modes. List mode calls treasureHuntListResponse, detail mode calls
     * treasureHuntDetailResponse, and failures call error.
     */
    public interface WSTreasureHuntFlowResponse
    {
        void treasureHuntListResponse(ArrayList<TreasureHuntFlowEntity> list);
        void treasureHuntDetailResponse(TreasureHuntFlowDetailEntity entity);
        void error();
    }
}
