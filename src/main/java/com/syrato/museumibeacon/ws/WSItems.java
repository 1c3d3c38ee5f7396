/*
 * Loads either one item's details by id or the whole item list, serving stored data when the
 * entity caches report no update is needed. needUpdate checks ItemDetailEntity or ItemEntity and,
 * when the stored copy is current and readable, calls the listener with it and returns false. When
 * a response arrives, deserializeResponse notifies the listener first and then saves what it
 * parsed.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.ItemDetailEntity;
import com.syrato.museumibeacon.entities.ItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WSItems extends WSBase {

    /**
     * Set by the constructor: true for the id constructor, false for the list one; it picks the
     * branch in both needUpdate and deserializeResponse.
     */
    public boolean singleEntity;

    private WSItemDetailsResponse detailsResponse;
    private WSItemListResponse listResponse;

    /**
     * Item id for the details request; -1 marks the list request and is not read in that mode.
     */
    private long id;

    public WSItems(Context context, long id, WSItemDetailsResponse listener) {
        super(context, "item/" + id, "limit=1000&app=18");
        detailsResponse = listener;
        this.id = id;
        singleEntity = true;
    }

    public WSItems(Context context, WSItemListResponse listener) {
        super(context, "item", "limit=1000&app=18");
        listResponse = listener;
        id = -1;
        singleEntity = false;
    }

    @Override
    protected boolean needUpdate() {
        boolean need = false;

        if (singleEntity) {
            // The cache is asked with a selection string built from the id, e.g. id 12 gives
            // "_id=12".
            need = ItemDetailEntity.needUpdate("_id=" + id);

            if (!need && detailsResponse != null) {
                ItemDetailEntity e = ItemDetailEntity.read(id);

                // A stored record is delivered to the listener right away; need is false at this
                // point, so the method returns false.
                if (e != null) {
                    detailsResponse.itemDetailsResponse(e);
                    return need;
                }
            }

        } else {
            // An empty selection asks about the whole stored item list.
            need = ItemEntity.needUpdate("");

            if (!need && listResponse != null) {
                List<ItemEntity> e = ItemEntity.read("");

                if (e != null) {
                    listResponse.itemListResponse(e);
                    return need;
                }
            }
        }

        return need;
    }

    @Override
    protected void deserializeResponse() {
        if (singleEntity) {
            ItemDetailEntity i = parseItemDetailEntity(jsonResponse);

            if (detailsResponse != null) {
                detailsResponse.itemDetailsResponse(i);
            }

            // Saved after the listener has already received the item.
            ItemDetailEntity.save(i);

        } else {
            List<ItemEntity> res = new ArrayList<>();

            JSONArray tab = getJSONArray(jsonResponse, "objects");
            for (int i = 0; i < tab.length(); i++) {
                try {
                    res.add(parseItemEntity(tab.getJSONObject(i)));
                } catch (Exception e) {
                }
            }

            if (listResponse != null) {
                listResponse.itemListResponse(res);
            }

            // The list is saved after delivery, including an empty one when nothing parsed.
            ItemEntity.save(res);
        }
    }

    @Override
    protected void deserializeError() {
        if (detailsResponse != null) {
            detailsResponse.error();
        }

        if (listResponse != null) {
            listResponse.error();
        }
    }

    public interface WSItemDetailsResponse {
        void itemDetailsResponse(ItemDetailEntity item);

        void error();
    }

    public interface WSItemListResponse {
        void itemListResponse(List<ItemEntity> items);

        void error();
    }
}
