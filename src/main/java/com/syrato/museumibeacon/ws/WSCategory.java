/*
 * Fetches one level of museum categories from the web service, caches them locally and hands them
 * to a WSCategoryListResponse listener. needUpdate first checks the stored rows for a selection
 * built from the level plus the optional video filter, and if they are fresh the listener gets
 * them at once. Otherwise the reply's "objects" array is parsed, sorted, written back under that
 * same selection and delivered. The freshness check, the read and the store replacement must all
 * use the identical selection string, or one list's cached rows would be read or cleared for
 * another.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.CategoryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class WSCategory extends WSBase {
    public interface WSCategoryListResponse {
        public void categoryListResponse(List<CategoryEntity> list);
        public void error();
    }
    private WSCategoryListResponse listResponse;
    private long level = 0;
    // Video lists keep their rows apart from the catalog's, which share the levels.
    private String video = "";
    public WSCategory(Context context,boolean video_category,long level,WSCategoryListResponse listResponse) {
        super(context, "category/"+level+"/children", "limit=1000"+(video_category ? "&video_category=1":""));
        this.listResponse = listResponse;
        this.level=level;
        if (video_category) video = " and video_category=1";
    }
    /**
     * Asks for the top level through the query instead of the path; level keeps its default 0, so
     * the cache selection is "level=0" plus the video filter.
     */
    public WSCategory(Context context,boolean video_category,WSCategoryListResponse listResponse) {
        super(context, "category", "limit=1000"+(video_category ? "&video_category=1":"")+"&level="+0+"&app="+"18");
        this.listResponse = listResponse;
        if (video_category) video = " and video_category=1";
    }
    @Override
    protected boolean needUpdate() {
        boolean need = CategoryEntity.needUpdate("level="+level+video);
        if(!need && listResponse!=null) listResponse.categoryListResponse(CategoryEntity.read("level="+level+video));
        return need;
    }

    @Override
    protected void deserializeResponse() {
        ArrayList<CategoryEntity> res = new ArrayList<CategoryEntity>();
        if (jsonResponse.has("objects")) {
            try {
                jsonArrayResponse = jsonResponse.getJSONArray("objects");
                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                    try {
                        res.add(parseCategoryEntity(jsonArrayResponse.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Orders by sortOrder ascending and breaks ties by name, so entries (2,"B"), (1,"Z"),
        // (2,"A") come out as Z, A, B.
        Collections.sort(res,new Comparator<CategoryEntity>() {
            @Override
            public int compare(CategoryEntity lhs, CategoryEntity rhs) {
                if(lhs.getSortOrder()!=rhs.getSortOrder()) return (lhs.getSortOrder()<rhs.getSortOrder() ? -1:1);
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        // Cleaning uses the same selection as needUpdate, so only this level's rows, under this
        // video filter, are affected; it also runs when res is empty.
        CategoryEntity.cleanSQL("level="+level+video);
        CategoryEntity.save(res);
        if(listResponse!=null) listResponse.categoryListResponse(res);
    }

    @Override
    protected void deserializeError() {
        if(listResponse!=null) listResponse.error();
    }
}
