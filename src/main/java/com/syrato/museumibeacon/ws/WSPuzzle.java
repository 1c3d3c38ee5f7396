/*
 * Requests photo puzzles, either all for the app or narrowed by puzzle id and item id, and
 * delivers them as a list through WSPuzzleListResponse.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.PuzzleEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSPuzzle extends WSBase {

    private WSPuzzleListResponse listListener;

    public WSPuzzle(Context context, WSPuzzleListResponse listListener) {
        super(context, "photopuzzle", "app=18&limit=1000");
        this.listListener = listListener;
    }

    public WSPuzzle(Context context, long puzzle_id, long item_id, WSPuzzleListResponse listListener) {
        // Zero or negative ids are left out: puzzle_id 5 and item_id 0 give path "photopuzzle/5"
        // with "app=18&limit=1000", while puzzle_id 0 and item_id 9 give "photopuzzle" with
        // "app=18&item=9&limit=1000".
        super(context, "photopuzzle" + (puzzle_id > 0 ? "/" + puzzle_id : ""),
                "app=18" + (item_id > 0 ? "&item=" + item_id : "") + "&limit=1000");
        this.listListener = listListener;
    }

    @Override
    protected void deserializeResponse() {
        ArrayList<PuzzleEntity> res = new ArrayList<>();

        // Both constructors share this parsing, which reads only the objects array; without it the
        // listener gets an empty list.
        if (jsonResponse.has("objects")) {
            try {
                jsonArrayResponse = jsonResponse.getJSONArray("objects");

                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                    try {
                        // A puzzle that fails to parse is printed and skipped.
                        res.add(parsePuzzleEntity(jsonArrayResponse.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (listListener != null) {
            listListener.puzzleListResponse(res);
        }
    }

    /**
     * Errors are passed to the listener.
     */
    @Override
    protected void deserializeError() {
        if (listListener != null) listListener.error();
    }

    public interface WSPuzzleListResponse {
        void puzzleListResponse(ArrayList<PuzzleEntity> puzzles);

        void error();
    }
}
