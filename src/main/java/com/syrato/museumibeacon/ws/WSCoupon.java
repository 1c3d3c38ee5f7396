/*
 * Syncs coupons for this device by fetching the coupon list for the device ID. When built with a
 * CouponEntity, it also posts that coupon's used, saved and viewed flags. A 2xx reply's "objects"
 * are parsed and stored through CouponHelper, and an UPDATE_MENU broadcast goes out before the
 * listener receives the list. The shorter constructors chain to the full one with a null entity or
 * listener.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrato.museumibeacon.entities.CouponEntity;
import com.syrato.museumibeacon.utils.CouponHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WSCoupon extends WSBase {
    private WSCouponResponse listListener;
    public interface WSCouponResponse {
        public void couponResponse(ArrayList<CouponEntity> mList);
        public void error();
    }
    public WSCoupon(Context context) {
        this(context,null,null);
    }
    public WSCoupon(Context context,WSCouponResponse listResponse) {
        this(context,null,listResponse);
    }
    public WSCoupon(Context context,CouponEntity entity) {
        this(context,entity,null);
    }
    public WSCoupon(Context context,CouponEntity entity,WSCouponResponse listResponse) {
        super(context, "coupon","device_id="+getUniqueID(context)+"&app=18");
        this.listListener = listResponse;
        // Without an entity no body is built, so the call only reads the list.
        if(entity!=null) try {
            postJson = new JSONObject();
            JSONObject userObject = new JSONObject();
            userObject.put("device_id",getUniqueID(mContext));
            userObject.put("app","18");
            // The body nests the device under "user" and the three flags under "actions", next to
            // "coupon_id".
            postJson.put("user", userObject);
            postJson.put("coupon_id", entity.getId());
            JSONObject actions = new JSONObject();
            actions.put("used", entity.isUsed());
            actions.put("saved", entity.isSaved());
            actions.put("viewed", entity.isViewed());
            postJson.put("actions", actions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void deserializeResponse() {
        if (responseCode >= 200 && responseCode <= 299) {
            Log.i("WSCoupon", jsonResponse.toString());
            ArrayList<CouponEntity> res = new ArrayList<CouponEntity>();
            if (jsonResponse.has("objects")) {
                try {
                    jsonArrayResponse = jsonResponse.getJSONArray("objects");
                    for (int i = 0; i < jsonArrayResponse.length(); i++) {
                        try {
                            res.add(parseCouponEntity(jsonArrayResponse.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only when "objects" was read as an array, so a reply without it
                    // leaves the stored coupons untouched; items that fail to parse are left out.
                    CouponHelper.setCoupons(res);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Broadcast and callback happen for every 2xx reply, even when the list is empty.
            mContext.sendBroadcast(new Intent("com.syrato.museumibeacon.UPDATE_MENU"));
            if(listListener!=null) listListener.couponResponse(res);
            return;
        };
    }

    @Override
    protected void deserializeError() {
        if(listListener!=null) listListener.error();
    }
}
