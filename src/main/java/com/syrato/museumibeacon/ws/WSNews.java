/*
 * Gets news for the app and keeps a local copy. needUpdate serves stored news when the cache is
 * current, and deserializeResponse replaces the stored news with the fetched list before
 * delivering it.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.NewsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WSNews extends WSBase {

    private WSNewsListResponse listener = null;

    public WSNews(Context context, WSNewsListResponse listener) {
        super(context, "news", "app=18");
        this.listener = listener;
    }

    @Override
    protected boolean needUpdate() {
        // null is passed as the selection for both the freshness check and the read, covering all
        // stored news.
        boolean need = NewsEntity.needUpdate(null);

        if (!need && listener != null) {
            // Stored news is delivered here whenever the cache reports it current, and false is
            // returned.
            listener.newsListResponse(NewsEntity.read(null));
        }

        return need;
    }

    @Override
    protected void deserializeResponse() {
        ArrayList<NewsEntity> res = new ArrayList<>();
        if (jsonResponse.has("objects")) {
            try {
                jsonArrayResponse = jsonResponse.getJSONArray("objects");
                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                    try {
                        res.add(parseNewsEntity(jsonArrayResponse.getJSONObject(i)));
                    } catch (Exception e) {
                    }
                }
            } catch (JSONException e) {
            }
        }

        // Stored news is wiped before saving, so an empty response or a failed parse leaves no
        // news stored.
        NewsEntity.cleanSQL(null);
        NewsEntity.save(res);

        if (listener != null) {
            listener.newsListResponse(res);
        }
    }

    @Override
    protected void deserializeError() {
        if (listener != null) {
            listener.error();
        }
    }

    public interface WSNewsListResponse {
        void newsListResponse(List<NewsEntity> news);

        void error();
    }
}
