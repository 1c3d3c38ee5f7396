/*
 * Loads museum games either as a full list or as one game by id; the constructor chosen sets
 * singleEntity and fills one of the two listener fields. deserializeResponse branches on that
 * flag, parsing the whole response as one game or each element of its objects array. Errors are
 * routed to whichever listener is set.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.GameEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSGames extends WSBase {
    private WSGamesDetailsResponse detailsResponse;
    private WSGamesListResponse listListener;
    /**
     * Fixed by the constructor; true means jsonResponse itself is the game object rather than a
     * wrapper holding an objects array.
     */
    private boolean singleEntity;

    public WSGames(Context context, WSGamesListResponse listListener) {
        super(context, "game", "app=18&limit=1000");

        this.listListener = listListener;

        singleEntity = false;
    }

    public WSGames(Context context, long game_id, WSGamesDetailsResponse listener) {
        super(context, "game/" + game_id);

        detailsResponse = listener;

        singleEntity = true;
    }

    @Override
    protected void deserializeResponse() {
        if (singleEntity) {
            GameEntity g = parseGameEntity(jsonResponse);

            if (detailsResponse != null) {
                detailsResponse.gamesDetailsResponse(g);
            }
        } else {
            ArrayList<GameEntity> res = new ArrayList<>();

            // A missing objects key, or an array that fails to load, leaves the list empty but the
            // listener is still called.
            if (jsonResponse.has("objects")) {
                try {
                    jsonArrayResponse = jsonResponse.getJSONArray("objects");

                    for (int i = 0; i < jsonArrayResponse.length(); i++) {
                        try {
                            // A game that fails to parse is printed and skipped, so the list can
                            // be shorter than the array.
                            res.add(parseGameEntity(jsonArrayResponse.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (listListener != null) {
                listListener.gamesListResponse(res);
            }
        }
    }

    @Override
    protected void deserializeError() {
        // Each constructor fills only one listener, so only one of these calls fires.
        if (listListener != null) listListener.error();
        if (detailsResponse != null) detailsResponse.error();
    }

    public interface WSGamesListResponse {
        void gamesListResponse(ArrayList<GameEntity> games);

        void error();
    }

    public interface WSGamesDetailsResponse {
        void gamesDetailsResponse(GameEntity game);

        void error();
    }
}
