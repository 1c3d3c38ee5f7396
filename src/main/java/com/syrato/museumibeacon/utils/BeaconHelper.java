/*
 * Tracks which configured museum beacons are near the device from repeated scan results and
 * announces changes as Android broadcasts: nearest section, nearest beacon, visible sections and
 * items, store and survey dialogs. updateBeacons must run first to fill the major/minor lookup.
 * Each scan then goes to findBeacons, which matches raw beacons, filters them through insideRange
 * (smoothed distance or RSSI with hysteresis) and passes survivors to updateVisibleBeacons, where
 * VisibleBeacons records age against the shared beacon_tick counter. Store visit times are written
 * by saveState and read back in the constructor.
 */
package com.syrato.museumibeacon.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.syrato.museumibeacon.entities.BeaconsEntity;
import com.syrato.museumibeacon.entities.SurveySetEntity;
import com.syrato.museumibeacon.ws.WSApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconHelper {

    /**
     * Configured beacon list from the latest updateBeacons call; null until then, which
     * getItemDistance checks for.
     */
    private ArrayList<BeaconsEntity> beacons;
    /**
     * Scan ticks a beacon may go without a hit before its record is deleted; replaced in the
     * constructor.
     */
    private int TIME_VISIBILITY_AFTER_UPDATE = 10;
    /**
     * Length of the sliding tick window that decides visibility; must be at least 1 because
     * VisibleBeacons indexes by beacon_tick modulo this value.
     */
    private int TIME_VISIBILITY_AFTER_FIND = 4;
    /**
     * Multiplier on each beacon's distance threshold in insideRange.
     */
    private double distance_adjustment = 1.0;
    /**
     * Multiplier on each beacon's max RSSI in insideRange.
     */
    private double max_rssi_adjustment = 1.0;
    /**
     * Selects the insideRange test: 2 or 3 distance only, 4 RSSI only, anything else either one; 3
     * also turns on 20-sample averaging in DistanceCalculator.
     */
    private int distance_algorithm;
    /**
     * Incremented on every findBeacons call, including empty scans, and used as the clock for
     * visibility windows and deletion.
     */
    private int beacon_tick = 0;
    /**
     * Section id last broadcast; -1 until the first broadcast.
     */
    private long nearestSection = -1;
    private long nearestBeacon = -1;
    private Context context;
    /**
     * Tracking records keyed by beacon entity id; added on the first in-range sighting, removed
     * once toDelete holds.
     */
    private Map<Long, VisibleBeacons> visibleBeaconMap = new HashMap<>();
    private Set<Long> visibleItems = new HashSet<>();
    private Set<Long> visibleSections = new HashSet<>();
    private Map<String, Set<Long>> items;
    /**
     * Major then minor lookup to configured entities, filled by updateBeacons and read by
     * findBeacon.
     */
    private SparseArray<SparseArray<BeaconsEntity>> beaconse_map;
    /**
     * Smoothing state per beacon id, created lazily in insideRange and kept for the life of this
     * object.
     */
    private Map<Long, DistanceCalculator> distances = new HashMap<>();
    private Map<Long, RssiCalculator> rssis = new HashMap<>();

    /**
     * Epoch millis when the current store visit began; 0 means no visit is active.
     */
    private long enterStoreTime = 0;
    /**
     * Millis of the last exit during an active visit; reset to 0 on re-entry.
     */
    private long exitStoreTime = 0;

    private long lastStoreShow = 0;

    private static final int second = 1000;
    private static final int minute = 60 * second;
    private static final int hour = 60 * minute;
    /**
     * An absence shorter than this keeps the same visit running.
     */
    private static final int break_store_time = 15 * minute;
    /**
     * Time after entry before the store dialog may be shown.
     */
    private static final int show_store_time = 30 * minute;
    /**
     * Minimum gap between two store dialogs.
     */
    private static final int break_to_show_next_store = 15 * hour;
    /**
     * Counts down on each unchanged update so VISIBLE_SECTIONS is rebroadcast at least every 10
     * updates.
     */
    private int visible_section_refresh = 10;
    private int visible_item_refresh = 10;

    private File logFile;
    private static final boolean logCat = false;
    private static final boolean logFindItem = false;

    public BeaconHelper(Context context) {
        this.context = context;
        beaconse_map = new SparseArray<>();
        items = new HashMap<>();

        SharedPreferences prefs = context.getSharedPreferences("BeaconHelper", Context.MODE_PRIVATE);
        enterStoreTime = prefs.getLong("enterStoreTime", 0);
        lastStoreShow = prefs.getLong("lastStoreShow", 0);
        // If the saved exit time plus the break window has already passed, the stored visit is
        // over. For example, a save 20 minutes ago exceeds the 15-minute break, so enterStoreTime
        // is cleared.
        long exit_store_time = prefs.getLong("exitStoreTime", 0l)+ break_store_time;
        if (exit_store_time < System.currentTimeMillis()) {
            enterStoreTime = 0;
        }


        // These settings replace the field initialisers above, so the constructor is the point
        // where the tuning takes effect.
        TIME_VISIBILITY_AFTER_FIND = WSApp.getIntParametr("in_range_time", 4);
        TIME_VISIBILITY_AFTER_UPDATE = WSApp.getIntParametr("out_of_range_time", 10);
        distance_algorithm =  WSApp.getIntParametr("distance_algorithm", 0);
        distance_adjustment = WSApp.getDoubleParametr("droid_distance_adjustment", 1.0);
        max_rssi_adjustment = WSApp.getDoubleParametr("droid_max_rssi_adjustment", 1.0);
    }

    /**
     * Writes the current time as the exit time rather than the exitStoreTime field, so the
     * constructor measures the break from when state was saved.
     */
    public void saveState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("BeaconHelper", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putLong("enterStoreTime", enterStoreTime);
        editor.putLong("exitStoreTime", System.currentTimeMillis());
        editor.putLong("lastStoreShow", lastStoreShow);
        editor.apply();
    }

    /**
     * The first entry starts a visit. Re-entry after an exit longer than the break starts a new
     * visit; otherwise the original start is kept. For example, re-entry 10 minutes after exit
     * keeps it, 20 minutes restarts it. The pending exit is cleared in both cases.
     */
    public void setEnterRegion() {
        if (enterStoreTime > 0) {
            if (exitStoreTime > 0) {
                if (exitStoreTime + break_store_time < System.currentTimeMillis()) {
                    enterStoreTime = System.currentTimeMillis();
                }
                exitStoreTime = 0;
            }
        } else {
            enterStoreTime = System.currentTimeMillis();
        }
    }

    /**
     * An exit is only recorded while a visit is active.
     */
    public void setExitRegion() {
        if (enterStoreTime > 0) {
            exitStoreTime = System.currentTimeMillis();
        }
    }

    /**
     * True only once VisibleBeacons has marked the beacon visible; a first sighting alone is not
     * enough.
     */
    public boolean isBeaconNearMe(Long beacon_id) {
        return visibleBeaconMap.containsKey(beacon_id) && visibleBeaconMap.get(beacon_id).isVisible();
    }

    public boolean isSectionNearMe(Long id) {
        return visibleSections.contains(id);
    }

    public boolean isItemsNearMe(Long id) {
        return visibleItems.contains(id);
    }

    /**
     * Returns the live set, which updateVisibleBeacons clears and refills, so callers see later
     * changes.
     */
    public Set<Long> getSectionNearMe() {
        return this.visibleSections;
    }

    public Set<Long> getItemsNearMe() {
        return this.visibleItems;
    }

    /**
     * Covers every beacon ever checked by insideRange, including beacons no longer visible.
     */
    public Map<Long, Double> getBeaconDistance() {
        Map<Long, Double> dist = new HashMap<>();
        for(Long i : distances.keySet()) {
            dist.put(i,distances.get(i).get());
        }
        return dist;
    }

    /**
     * For each item, keeps the smallest smoothed distance among the configured beacons that list
     * it. For example, an item on beacons at 2.5 and 1.2 gets 1.2.
     */
    public Map<Long, Double> getItemDistance() {
        Map<Long, Double> dist = new HashMap<>();
        if (beacons != null && distances != null) {
            for (BeaconsEntity b : beacons) {
                if (b.getItems() != null && distances.containsKey(b.getId())) {
                    double d = distances.get(b.getId()).get();
                    for (Long i : b.getItems()) {
                        if (!dist.containsKey(i)) {
                            dist.put(i, d);
                        } else if (d < dist.get(i)) {
                            dist.put(i, d);
                        }
                    }
                }
            }
        }
        return dist;
    }

    /**
     * A JSON error for one beacon is swallowed, so that beacon is just left out.
     */
    public JSONArray getVisibleBeaconsLog() {
        JSONArray result = new JSONArray();
        for(long i : visibleBeaconMap.keySet()) {
            VisibleBeacons vb = visibleBeaconMap.get(i);
            BeaconsEntity b = vb.getBeacon();
            if (vb.isVisible()) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("minor", b.getMinor());
                    json.put("major", b.getMajor());
                    json.put("uuid", b.getUuid());
                    result.put(json);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public long getClosestBeaconId() {
        return nearestBeacon;
    }

    public long getClosestSiteSectionId() {
        return nearestSection;
    }

    public void registerItems(String class_name, Set<Long> items) {
        this.items.put(class_name, items);
    }

    public void unregisterItems(String class_name) {
        this.items.remove(class_name);
    }

    /**
     * Entries from earlier calls stay in the lookup; a repeated major/minor pair is overwritten by
     * the later entity.
     */
    public void updateBeacons(ArrayList<BeaconsEntity> beacons) {
        this.beacons = beacons;
        for (BeaconsEntity b : beacons) {
            if (beaconse_map.indexOfKey(b.getMajor()) < 0) {
                beaconse_map.put(b.getMajor(), new SparseArray<BeaconsEntity>());
            }
            beaconse_map.get(b.getMajor()).put(b.getMinor(), b);
        }
    }

    /**
     * Returns null for an unconfigured major/minor pair, which findBeacons skips.
     */
    private BeaconsEntity findBeacon(Beacon b) {
        if (beaconse_map.indexOfKey(b.getMajor()) >= 0
                && beaconse_map.get(b.getMajor()).indexOfKey(b.getMinor()) >= 0) {
            return beaconse_map.get(b.getMajor()).get(b.getMinor());
        }
        return null;
    }

    /**
     * Order-dependent fingerprint used to detect set changes between updates; if two different
     * sets collide, the broadcast waits for the refresh counter.
     */
    private long hash(Set<Long> l) {
        long res = 0;
        for (long i : l) {
            res = 41 * res + i;
        }
        return res;
    }

    long send_nearest_section_time = 0;
    long send_nearest_beacon_time = 0;

    /**
     * Broadcasts when the section changes or 5 seconds have passed since the last send; a
     * non-positive id leaves the last section in place.
     */
    private void sendNearestSection(long minSection) {
        if (minSection > 0 &&
                (send_nearest_section_time + 5000l < System.currentTimeMillis()
                    || minSection!=nearestSection)) {
            send_nearest_section_time = System.currentTimeMillis();
            nearestSection = minSection;
            Intent intent = new Intent("com.syrato.museumibeacon.NEAREST_SECTION");
            intent.putExtra("section_id", nearestSection);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Same throttling as sendNearestSection, keyed on the beacon id; extras add section and map
     * coordinates.
     */
    private void sendNearestBeacon(BeaconsEntity minBeacons) {
        if (minBeacons != null &&
                (send_nearest_beacon_time + 5000l < System.currentTimeMillis()
                    || minBeacons.getId()!=nearestBeacon)) {
            send_nearest_beacon_time = System.currentTimeMillis();
            nearestBeacon = minBeacons.getId();

            Intent intent = new Intent("com.syrato.museumibeacon.NEAREST_BEACONS");
            intent.putExtra("beacon_id", minBeacons.getId());
            intent.putExtra("section_id", minBeacons.getSite_section());
            intent.putExtra("map_x_dimension", minBeacons.getMap_x_dimension());
            intent.putExtra("map_y_dimension", minBeacons.getMap_y_dimension());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Earliest time sendThreeNearestBeacon may run again, giving at most one heat-map event per
     * minute.
     */
    long next_min_distance_calculation = 0;


    public void findBeacons(final List<Beacon> beacons) {
        beacon_tick += 1;

        if (beacons != null && beacons.size() > 0) {
            ArrayList<BeaconsEntity> beaconseNearMe = new ArrayList<>();
            BeaconsEntity minBeacons = null;
            long minSection = -1;
            // Large starting value so the first qualifying beacon always becomes the nearest.
            double minSectionDist = 10000000;
            String s = "";
            for (Beacon b : beacons) {
                BeaconsEntity be = findBeacon(b);
                // insideRange updates the smoothing state as a side effect, so it runs for every
                // matched beacon in each scan.
                if (be != null && insideRange(be, b)) {
                    beaconseNearMe.add(be);
                    double get;
                    // Prefers the smoothed distance that insideRange has just updated.
                    if (distances.containsKey(be.getId())) {
                        get = distances.get(be.getId()).get();
                    }
                    else {
                        get = RegionUtils.computeAccuracy(b);
                    }
                    s += String.format("%d(%3d[%2.1f]) ", be.getId(), be.getSite_section(), get);
                    // Beacons flagged no_section_switch can still be visible but never become the
                    // nearest beacon or section.
                    if (minSectionDist > get && !be.isNo_section_switch()) {
                        minSectionDist = get;
                        minSection = be.getSite_section();
                        minBeacons = be;
                    }
                }
            }
            Log.i("SignalNearestSection", s + "  act:"+nearestSection);

            // Sorts by descending id before the list reaches visibility tracking and the coupon
            // check.
            Collections.sort(beaconseNearMe, new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    BeaconsEntity b0 = (BeaconsEntity) o;
                    BeaconsEntity b1 = (BeaconsEntity) t1;
                    return b0.getId() < b1.getId() ? 1 : -1;
                }
            });


            // Visibility is updated before the nearest-section and nearest-beacon broadcasts.
            updateVisibleBeacons(beaconseNearMe);

            CouponHelper.showCouponNearMe(context, beaconseNearMe);

            sendNearestSection(minSection);

            sendNearestBeacon(minBeacons);

        }
        else {
            // On an empty scan every record still ages, and an explicit empty VISIBLE_ITEMS set is
            // sent; the nearest section and beacon are not changed.
            updateVisibleBeacons(new ArrayList<BeaconsEntity>());
            Intent intent = new Intent("com.syrato.museumibeacon.VISIBLE_ITEMS");
            intent.putExtra("items", new HashSet<Long>());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Ages all records, applies this scan's hits, rebuilds the visible section and item sets, then
     * sends only the broadcasts whose conditions hold.
     */
    private void updateVisibleBeacons(ArrayList<BeaconsEntity> beaconseNearMe) {
        // Если видимый beacon перестал находиться рядом со мной, то будет удален в skip count попыток

        long time = System.currentTimeMillis();
        boolean checkStore = false;
        // The store dialog is allowed only when 15 hours have passed since the last one and 30
        // minutes since enterStoreTime.
        if (lastStoreShow + break_to_show_next_store < time && enterStoreTime + show_store_time < time ) {
            checkStore =true;
        }

        // Увеличим количество пропусков
        for (Map.Entry<Long, VisibleBeacons> e : visibleBeaconMap.entrySet()) {
            // Every record first takes a miss. Beacons seen this scan then take a hit below, which
            // overwrites the same tick slot.
            e.getValue().update(false);
        }

        // Обновим или добавим
        for (BeaconsEntity b : beaconseNearMe) {
            if (visibleBeaconMap.containsKey(b.getId())) {
                VisibleBeacons vb = visibleBeaconMap.get(b.getId());

                // update returns true only on the tick the beacon becomes visible, so the
                // detection event is logged once per visibility period.
                boolean detected = vb.update(true);
                if (detected) {
                    BeaconsEntity vbbeacon = vb.getBeacon();
                    EventLog.sendBeaconDetected(context,
                            vbbeacon.getMajor(),
                            vbbeacon.getMinor(),
                            vbbeacon.getUuid());
                }
            }
            else  {
                // A new record starts not visible, with only its first tick marked.
                visibleBeaconMap.put(b.getId(), new VisibleBeacons(b));
            }
        }

        // Fingerprints are taken before the sets are cleared so the rebuilt sets can be compared
        // with them.
        long hash_items = hash(visibleItems);
        long hash_sections = hash(visibleSections);
        Set<Long> to_delete = new HashSet<>();
        visibleSections.clear();
        visibleItems.clear();

        // -1 means no new survey, a positive id means exactly one new survey, 0 means more than
        // one.
        long survey_to_save = -1;

        for (long i : visibleBeaconMap.keySet()) {
            VisibleBeacons vb = visibleBeaconMap.get(i);
            BeaconsEntity be = vb.getBeacon();
            // A deleted beacon logs its visible time in seconds; for example, a start 90,000 ms
            // ago gives 90.0.
            if (vb.toDelete()) {
                to_delete.add(i);
                EventLog.sendBeaconTime(context,
                        vb.start_visibility,
                        vb.getBeacon().getMajor(),
                        vb.getBeacon().getMinor(),
                        (time - vb.start_visibility) / 1000f);

            } else {
                if (vb.isVisible()) {
                    visibleSections.add(vb.getSectionId());
                    if (vb.getItemsId() != null && vb.getItemsId().size() > 0) {
                        visibleItems.addAll(vb.getItemsId());
                    }
                    // At most one store dialog per update, because checkStore is cleared after
                    // sending.
                    if (checkStore && be.isStore_beacon()) {
                        context.sendBroadcast(new Intent("com.syrato.museumibeacon.SHOW_STORE_DIALOG"));
                        lastStoreShow = System.currentTimeMillis();
                        checkStore = false;
                    }

                }
            }

            // Surveys are checked for every tracked beacon, including those not yet visible or
            // about to be deleted.
            if (be.getSurveysets()!=null && be.getSurveysets().size()>0) {
                for(SurveySetEntity s : be.getSurveysets()) {
                    if (!SettingsManager.isSurweySaved(s.getId())) {
                        SettingsManager.setSurweySaved(s.getId());
                        Log.i("SURVEY", "add survey "+s.getId()+" "+ s.getName());
                        if (survey_to_save < 0) {
                            survey_to_save = s.getId();
                        }
                        else {
                            survey_to_save=0;
                        }
                    }
                }
            }
        }


        // Also sent with survey_id 0 when several new surveys appeared in one update.
        if (survey_to_save >= 0) {
            Log.i("SURVEY", "send SignalShowSurveyDialog "+survey_to_save);
            context.sendBroadcast(new Intent("com.syrato.museumibeacon.SHOW_SURVEY_DIALOG").putExtra("survey_id",survey_to_save));
        }

        // Removal happens after the loop because removing from visibleBeaconMap while iterating
        // its keySet would throw.
        for (long i : to_delete) {
            visibleBeaconMap.remove(i);
        }

        // Because of short-circuiting, the counter only decrements when the sets are unchanged.
        // Starting from 10, ten unchanged updates force a broadcast.
        if (hash_sections != hash(visibleSections) || --visible_section_refresh < 1) {
            context.sendBroadcast(new Intent("com.syrato.museumibeacon.VISIBLE_SECTIONS"));
            visible_section_refresh = 10;
        }

        if (hash_items != hash(visibleItems) || --visible_item_refresh < 1) {
            Log.i("SignalVisibleItems", "item_size"+visibleItems.size() + "  visible_item_refresh "+visible_item_refresh);
            context.sendBroadcast(new Intent("com.syrato.museumibeacon.VISIBLE_ITEMS"));
            visible_item_refresh = 10;

        }

        if (next_min_distance_calculation < time) {
            next_min_distance_calculation = minute + time;
            sendThreeNearestBeacon();


        }
    }

    /**
     * Insertion sort into four slots, where slot 3 is scratch. cnt stops at 3, so each candidate
     * is written at slot cnt and bubbled up. For distances 3, 1, 2 the order becomes [1,2,3]; a
     * later 0.5 bubbles to the front and 3 falls off into slot 3.
     */
    private void sendThreeNearestBeacon() {
        double min_dist[] = { 100000, 100000, 100000, 100000};
        long min_ids[] = { -1, -1, -1, -1 };
        int cnt = 0;
        for (long i : visibleBeaconMap.keySet()) {
            VisibleBeacons vb = visibleBeaconMap.get(i);
            if (vb.isVisible()) {
                DistanceCalculator dist = distances.get(i);
                if (dist != null) {
                    min_dist[cnt] = dist.get();
                    min_ids[cnt] = i;
                    for (int sp = cnt - 1; sp >= 0 && min_dist[sp] > min_dist[sp + 1]; sp--) {
                        double d = min_dist[sp];
                        min_dist[sp] = min_dist[sp + 1];
                        min_dist[sp + 1] = d;

                        long id = min_ids[sp];
                        min_ids[sp] = min_ids[sp + 1];
                        min_ids[sp + 1] = id;
                    }

                    if (cnt < 3) {
                        cnt ++;
                    }
                }
            }
        }
        if (cnt > 0) {
            // With fewer than three candidates, the unused slots pass a null beacon and a distance
            // of 100000.
            EventLog.sendHeatMap(context,
                    min_ids[0] > 0 ? visibleBeaconMap.get(min_ids[0]).getBeacon() : null, min_dist[0],
                    min_ids[1] > 0 ? visibleBeaconMap.get(min_ids[1]).getBeacon() : null, min_dist[1],
                    min_ids[2] > 0 ? visibleBeaconMap.get(min_ids[2]).getBeacon() : null, min_dist[2]
            );
        }
    }


    /**
     * Integer average of the last 10 or fewer RSSI readings; division truncates toward zero, so
     * -70 and -75 average to -72.
     */
    class RssiCalculator {
        private int list[] = null;
        private int count = -1;
        private int pos = -1;
        private int rssi = 100;
        public RssiCalculator() {
            list = new int[10];
            pos = 0;
            count = 0;
        }

        public int update(int rssi) {
            if (list == null) {
                this.rssi = rssi;
            }
            else {
                // Fills the buffer first, then overwrites it as a ring; pos always points to the
                // oldest sample.
                if (count < list.length) {
                    list[count] = rssi;
                    count ++;
                    pos = count;
                    if (pos == list.length) {
                        pos = 0;
                    }
                }
                else {
                    list[pos] = rssi;
                    pos ++;
                    if (pos == list.length) {
                        pos = 0;
                    }
                }

                int d = 0;
                for(int i=0; i < count; i++) {
                    d += list[i];
                }
				this.rssi = d/count;
            }
            return this.rssi;
        }

        public double get() {
            return rssi;
        }
    }

    /**
     * Averages the last 20 samples when distance_algorithm was 3 at construction; otherwise keeps
     * only the latest value.
     */
    class DistanceCalculator {
        private double list[] = null;
        private int count = -1;
        private int pos = -1;
        private double dist = 100;

        public DistanceCalculator() {
            if (distance_algorithm == 3) {
                list = new double[20];
                pos = 0;
                count = 0;
            }
        }

        /**
         * Добавить значение в список, пересчитать среднее значение и вернуть его
         * @param dist
         * @return среднее расстояние
         */
        public double update(double dist) {
            if (list == null) {
                this.dist = dist;
            }
            else {
                if (count < list.length) {
                    list[count] = dist;
                    count ++;
                    pos = count;
                    if (pos == list.length) {
                        pos = 0;
                    }
                }
                else {
                    list[pos] = dist;
                    pos ++;
                    if (pos == list.length) {
                        pos = 0;
                    }
                }

                // The sum is accumulated in a float before dividing by the sample count.
                float d = 0;
                for(int i=0; i < count; i++) {
                    d += list[i];
                }
                this.dist = d/count;
            }
            return this.dist;
        }

        public double get() {
            return dist;
        }
    }

    /**
     * Hysteresis scales a visible beacon's readings by 0.9 and others by 1.1, so entering needs a
     * closer reading than staying. With a 2.0 m threshold, a new beacon needs under about 1.82 m,
     * and a visible one stays until about 2.22 m.
     */
    boolean insideRange(BeaconsEntity be, Beacon b) {
        long bid = be.getId();

        if (!distances.containsKey(bid)) {
            distances.put(bid, new DistanceCalculator());
        }
        if (!rssis.containsKey(bid)) {
            rssis.put(be.getId(), new RssiCalculator());
        }
        double hysteresis;
        if (visibleBeaconMap.containsKey(bid) && visibleBeaconMap.get(bid).isVisible()) {
            hysteresis = 0.90;
        }
        else {
            hysteresis = 1.10;
        }

        double dist = RegionUtils.computeAccuracy(b);
        dist = distances.get(be.getId()).update(dist)*hysteresis;
        // RSSI is compared by magnitude. For example, with max -80 and average -75, a new beacon
        // scores 82.5 and fails; a visible one scores 67.5 and passes.
        double rssi = rssis.get(be.getId()).update(b.getRssi())*hysteresis;

        boolean res = false;
        switch (distance_algorithm) {
            case 2:
            case 3:
                res = dist < be.getDistance()*distance_adjustment;
                break;
            case 4:
                res = Math.abs(rssi) <= Math.abs(be.getMax_rssi())*max_rssi_adjustment;
                break;
            default:
                res = (dist < be.getDistance()*distance_adjustment
                        || Math.abs(rssi) <= Math.abs(be.getMax_rssi())*max_rssi_adjustment);
                break;
        }

        return res;
    }


    /**
     * Holds a ring of TIME_VISIBILITY_AFTER_FIND tick slots indexed by beacon_tick modulo its
     * length. A beacon becomes visible when more than 75% of the slots are hits. Once visible it
     * stays so until deleted after TIME_VISIBILITY_AFTER_UPDATE ticks without a hit.
     */
    class VisibleBeacons {
        private BeaconsEntity b;
        private boolean visible;
        private long updated_time;
        private long start_visibility;
        private int[] visible_tick;

        public VisibleBeacons(BeaconsEntity b) {
            this.b = b;
            // The window length is fixed when the record is created, so later setting changes do
            // not resize it.
            visible_tick = new int[TIME_VISIBILITY_AFTER_FIND];
            visible_tick[beacon_tick % TIME_VISIBILITY_AFTER_FIND] = 1;
            visible = false;
            // Holds a tick count, not a clock time.
            updated_time = beacon_tick;
            // Wall-clock start used for the visible time logged on deletion.
            start_visibility = System.currentTimeMillis();

            String v = "";
            for (int i = 0; i < visible_tick.length; i++) {
                v += " " + visible_tick[i];
            }
        }

        // Обновляет информацию о том, виден ли данный маяк
        // Возвращает true если при этом диапазон перешел из невидимости в видимость
        public boolean update(boolean near_me) {
            boolean res = false;
            if (near_me) {
                updated_time = beacon_tick;

                if (!visible) {
                    visible_tick[beacon_tick % TIME_VISIBILITY_AFTER_FIND] = 1;
                    String v = "";
                    int count = 0;
                    for (int i = 0; i < visible_tick.length; i++) {
                        count += visible_tick[i] > 0 ? 1 : 0;
                        v += " " + visible_tick[i];
                    }
                    // With a window of 4, more than 3.0 hits are needed, so all four slots must be
                    // marked.
                    if  (count > visible_tick.length*0.75) {
                        res = true;
                    }

                    visible = res;
                }
            } else if (!visible) {
                visible_tick[beacon_tick % TIME_VISIBILITY_AFTER_FIND] = 0;
            }
            return res;
        }

        public boolean toDelete() {
            // With updated_time 5 and a limit of 10, the record becomes deletable at tick 16.
            return (updated_time + TIME_VISIBILITY_AFTER_UPDATE < beacon_tick);
        }

        public boolean isVisible() {
            return visible;
        }

        public long getBeaconId() {
            return b.getId();
        }

        public long getSectionId() {
            return b.getSite_section();
        }

        public List<Long> getItemsId() {
            return b.getItems();
        }

        public BeaconsEntity getBeacon() {
            return b;
        }
    }
}
