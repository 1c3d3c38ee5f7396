/*
 * Requests trivia sets from the "triviaset" endpoint, either as a list or as one set, and can also
 * send a filled-in trivia object as a POST body. Read requests put the app and a device identifier
 * in the query, while the POST variant puts them in a "user" object inside the body. Only read
 * requests are parsed into TriviaDetailEntity objects, because a non-null postJson makes
 * deserializeResponse return at once.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.TriviaDetailEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSTriviaSet extends WSBase
{
    private WSTriviaSetListener listener;
    private long id;

    public WSTriviaSet(Context context, WSTriviaSetListener listener)
    {
        super(context, "triviaset", "app=18&device_id=" + getUniqueID(context));
        this.listener = listener;
        this.id = -1;
    }

    public WSTriviaSet(Context context, long id, WSTriviaSetListener listener)
    {
        // An id of zero or less drops the path suffix. Since deserializeResponse also tests id >
        // 0, that request is handled as a list.
        super(context, "triviaset" + ((id > 0) ? "/" + id : ""), "app=18&device_id=" + getUniqueID(context));
        this.listener = listener;
        this.id = id;
    }

    public WSTriviaSet(Context context, long id, long item_id, WSTriviaSetListener listener)
    {
        // For example, id 0 and item_id 7 give the path "triviaset" and a query starting
        // "app=18&item=7&device_id=". An item_id of zero or less leaves out the item filter.
        super(context, "triviaset" + ((id > 0) ? "/" + id : ""), "app=18" + ((item_id > 0) ? "&item=" + item_id : "") + "&device_id=" + getUniqueID(context));
        this.listener = listener;
        this.id = id;
    }

    public WSTriviaSet(Context context, JSONObject trivia)
    {
        super(context, "triviaset/");

        if (trivia == null) return;
        try {
            // Copies the argument by reparsing its text, so adding "user" below does not change
            // the caller's object.
            postJson = new JSONObject(trivia.toString());

            JSONObject user = new JSONObject();
            user.put("device_id", getUniqueID(mContext));
            user.put("app", "18");

            postJson.put("user", user);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            postJson = null;
        }
    }

    @Override
    protected void deserializeResponse()
    {
        // Ignore POST
        if ((postJson != null)) return;

        if (jsonResponse == null) return;
        if (id > 0)
        {

            TriviaDetailEntity triviaEntity = parseTriviaEntity(jsonResponse);

            if (listener != null) listener.triviaDetailResponse(triviaEntity);
        }
        else
        {
            ArrayList<TriviaDetailEntity> entities = new ArrayList<TriviaDetailEntity>();

            JSONArray tab = getJSONArray(jsonResponse, "objects");

            // Each set is parsed in its own try, so one bad entry is skipped and the rest of the
            // list is still built.
            for (int i = 0; i < tab.length(); i++)
            {
                try
                {
                    TriviaDetailEntity triviaEntity = parseTriviaEntity(tab.getJSONObject(i));

                    entities.add(triviaEntity);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (listener != null) listener.triviaListResponse(entities);
        }
    }

    @Override
    protected void deserializeError()
    {
        if (listener != null) listener.error();
    }

    public interface WSTriviaSetListener
    {
        void triviaListResponse(ArrayList<TriviaDetailEntity> list);
        void triviaDetailResponse(TriviaDetailEntity entity);
        void error();
    };
}
