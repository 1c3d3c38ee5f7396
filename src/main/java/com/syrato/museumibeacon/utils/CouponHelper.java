/*
 * Keeps the loaded coupon list and decides, from repeated beacon scans, when to pop up a coupon
 * dialog. setCoupons stores the list and recounts saved coupons. Each call to showCouponNearMe
 * takes one scan's nearby beacons, ages a visibility countdown per beacon, and shows at most one
 * unsaved coupon whose beacon or exhibit items match a beacon seen for longer than that coupon's
 * delay. All state is static and shared between calls, so beacon timers and the record of shown
 * coupons carry over from scan to scan. saveCoupon hands a coupon to the WSCoupon web call.
 */
package com.syrato.museumibeacon.utils;

import android.content.Context;

import com.syrato.museumibeacon.dialogs.CouponFindDialog;
import com.syrato.museumibeacon.entities.BeaconsEntity;
import com.syrato.museumibeacon.entities.CouponEntity;
import com.syrato.museumibeacon.ws.WSCoupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CouponHelper {

    private static int myCoupon = 0;
    private static ArrayList<CouponEntity> coupons = new ArrayList<>();

    /**
     * Maps beacon id to its tracking record; an entry stays only while its countdown remains above
     * zero.
     */
    private static HashMap<Long, BeaconForCoupon> beaconCount = new HashMap<>();
    /**
     * Maps coupon id to the beacon ids it was already shown for, so each coupon pops up at most
     * once per beacon.
     */
    private static HashMap<Long, HashSet<Long>> showedCoupons = new HashMap<>();

    public static int getCouponsCount(){
        return coupons != null ? coupons.size() : 0;
    }    public static int getMyCouponsCount(){
        return myCoupon;
    }
    /**
     * Replaces the list and recounts saved coupons from zero; the list must be non-null because
     * the loop dereferences it.
     */
    public static void setCoupons(ArrayList<CouponEntity> coupons){
        CouponHelper.coupons = coupons;
        myCoupon = 0;

        for (CouponEntity c : CouponHelper.coupons){
            if(c.isSaved()){
                myCoupon++;
            }
        }
    }
    public static ArrayList<CouponEntity> getCoupons(){
        return coupons;
    }
    public static void showCouponByItemId(Context context , long id){
        CouponEntity c  = findCouponByItemId(id);
        if(c != null){
            new CouponFindDialog(context, c).show();
        }
    }
    /**
     * Linear scan that returns the first coupon whose items include the id, or null when none
     * matches or there is no list.
     */
    public static CouponEntity findCouponByItemId(long id){
        if(coupons != null) {
            for (CouponEntity entity : coupons) {
                if (entity.getItems() != null) {
                    for (long i : entity.getItems()) {
                        if (i == id) {
                            return entity;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static void showCouponNearMe(Context context, ArrayList<BeaconsEntity> beaconseNearMe){
        AppLog.i("showCouponNearMe","beaconseNearMe size " + beaconseNearMe.size());

        // A beacon seen again has its countdown refreshed to 5 while keeping its first find time;
        // a new beacon starts at 4.
        for(BeaconsEntity b : beaconseNearMe){
            if(beaconCount.containsKey(b.getId())){
                beaconCount.get(b.getId()).setVisible();
            }else {
                beaconCount.put(b.getId(), new BeaconForCoupon(b));
            }
        }

        // drop beacons that have not been seen for several scans
        HashSet<Long> toDelete = new HashSet<>();
        // isVisible decrements every entry, seen or not. A refreshed beacon drops to 4 here and is
        // removed on the fourth following scan that misses it (3, 2, 1, then 0); a new beacon that
        // is never seen again goes 3, 2, 1, 0 and is removed on the third.
        for(Long id : beaconCount.keySet()){
            if(!beaconCount.get(id).isVisible()){
                toDelete.add(id);
            }
        }
        // Removal happens in a second loop because removing from the map while iterating its
        // keySet would throw ConcurrentModificationException.
        for(Long id : toDelete){
            beaconCount.remove(id);
        }

        if(coupons == null || coupons.size() == 0)
            return;

        // HashMap iteration order is unspecified, so when several beacons qualify, which coupon
        // appears first is not fixed.
        for(Long id : beaconCount.keySet()){
            BeaconForCoupon bfc = beaconCount.get(id);


            for(CouponEntity c : coupons){
                if(c.isSaved())
                    continue;

                // Creates the per-coupon shown-record on first use.
                HashSet<Long> showed;
                if(showedCoupons.containsKey(c.getId())){
                    showed = showedCoupons.get(c.getId());
                } else {
                    showed = new HashSet<Long>();
                    showedCoupons.put(c.getId(), showed);
                }

                if(showed.contains(id))
                    continue;

                if(c.getBeacons() != null){
                    for(long iidc : c.getBeacons()){
                        if(iidc == id){
                            AppLog.i("showCouponNearMe","found : B:" + iidc + "  >> " + c.getDisplay_after() + " :: " + bfc.getVisibleTime());
                            // Visible time is whole seconds since first detection. For example,
                            // display_after 10 and a beacon found 12 s ago gives 10 < 12, so the
                            // dialog shows. The return limits each scan to one dialog.
                            if(c.getDisplay_after() < bfc.getVisibleTime()) {
                                showed.add(id);
                                new CouponFindDialog(context, c).show();
                                return;
                            }
                        }
                    }
                }
                // Falls back to matching through shared exhibit items, with the same delay rule
                // and one-dialog limit.
                if(bfc.beacon.getItems() == null || showed.contains(id))
                    continue;

                for(long iid : bfc.beacon.getItems()){
                    if(c.getItems() == null)
                        continue;

                    for(long iidc : c.getItems()){
                        if(iidc == iid){
                            AppLog.i("showCouponNearMe","found : I:" + iidc + "  >> " + c.getDisplay_after() + " :: " + bfc.getVisibleTime());
                            if(c.getDisplay_after() < bfc.getVisibleTime()) {
                                showed.add(id);
                                new CouponFindDialog(context, c).show();
                                return;
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Starts the WSCoupon request asynchronously; the overload below also passes a response
     * listener.
     */
    public static void saveCoupon(Context context, CouponEntity coupon){
        WSCoupon c = new WSCoupon(context, coupon);
        c.async();
    }
    public static void saveCoupon( Context context, CouponEntity coupon, WSCoupon.WSCouponResponse listListener){
        WSCoupon c = new WSCoupon(context, coupon, listListener);
        c.async();
    }

    /**
     * Per-beacon record holding the first detection time and a scan countdown.
     */
    private static class BeaconForCoupon{
        public BeaconsEntity beacon;
        public long findTime;
        public int visibleCount;

        public BeaconForCoupon(BeaconsEntity beaconsEntity) {
            this.beacon = beaconsEntity;
            findTime = System.currentTimeMillis();
            visibleCount = 4;
        }

        public void setVisible(){
            visibleCount = 5;
        }        public boolean isVisible(){
            // Decrements before testing, so every call uses up one step of the countdown.
            return --visibleCount > 0;
        }

        public int getVisibleTime(){
            // Elapsed milliseconds are divided by 1000 and truncated, e.g. 12,900 ms gives 12.
            return (int)((System.currentTimeMillis() - findTime) / 1000);
        }

        @Override
        public String toString() {
            return "BeaconForCoupon{" +
                    "beacon=" + beacon.getId() +
                    ", time=" + getVisibleTime() +
                    ", count=" + visibleCount +
                    '}';
        }
    }
}
