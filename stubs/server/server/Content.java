// Part of the stand-in for the museum's web service (see MuseumServer): the content of museum.json
// shaped as the app's parsers read it.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.MuseumServer.NotFound;
import server.MuseumServer.Req;

/**
 * The stand-in server's content: objects of the data file shaped as the app's parsers read them,
 * with related objects embedded by id, and the lists filtered by the request's parameters.
 */
class Content {

    interface View {
        Object of(JSONObject o) throws Exception;
    }

    /** The objects of one list of the data file. */
    static List<JSONObject> all(Req q, String key) {
        List<JSONObject> res = new ArrayList<>();
        JSONArray a = q.d.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) res.add(a.optJSONObject(i));
        return res;
    }

    static JSONObject find(Req q, String key, long id) {
        for (JSONObject o : all(q, key)) {
            if (o.optLong("id") == id) return o;
        }
        throw new NotFound("No " + key + " with id " + id);
    }

    static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    static boolean has(JSONArray ids, long id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optLong(i) == id) return true;
        }
        return false;
    }

    /** The envelope {"meta": .., "objects": [..]}, cut to the request's limit. */
    static JSONObject objects(Req q, List<?> list) throws Exception {
        int limit = q.q("limit").matches("\\d+") ? Integer.parseInt(q.q("limit")) : list.size();
        JSONArray a = new JSONArray();
        for (int i = 0; i < list.size() && i < limit; i++) a.put(list.get(i));
        return new JSONObject().put("meta", new JSONObject().put("limit", limit).put("total_count", list.size())).put("objects", a);
    }

    static JSONObject list(Req q, String key, View view) throws Exception {
        return objects(q, views(all(q, key), view));
    }

    static List<Object> views(List<JSONObject> list, View view) throws Exception {
        List<Object> res = new ArrayList<>();
        for (JSONObject o : list) res.add(view.of(o));
        return res;
    }

    /** Replaces the array of ids under key by the views of those objects of the data file. */
    static void embed(Req q, JSONObject o, String key, String list, View view) throws Exception {
        JSONArray ids = o.optJSONArray(key), res = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) res.put(view.of(find(q, list, ids.optLong(i))));
        o.put(key, res);
    }

    static JSONObject app(Req q) throws Exception {
        JSONObject app = copy(q.d.getJSONObject("app"));
        long start = MuseumServer.day(q.now, 0).getTimeInMillis() / 1000;
        JSONArray today = new JSONArray();
        for (JSONObject t : all(q, "event_times")) {
            if (t.optLong("start_time") < start + 86400 && t.optLong("end_time") >= start) {
                today.put(new JSONObject().put("name", find(q, "events", t.optLong("event")).optString("name"))
                        .put("start_time", t.optLong("start_time")).put("end_time", t.optLong("end_time")));
            }
        }
        return app.put("todays_special_events", today.toString());
    }

    static JSONObject category(Req q, JSONObject c) throws Exception {
        int children = 0, items = 0;
        for (JSONObject o : all(q, "categories")) if (o.optLong("level") == c.optLong("id")) children++;
        for (JSONObject o : all(q, "items")) if (has(o.optJSONArray("categories"), c.optLong("id"))) items++;
        return copy(c).put("has_children", children > 0).put("items_count", items).put("app", 18);
    }

    /** Top level (level=0) or the children of a category: a category's level is its parent's id. */
    static JSONObject categories(Req q) throws Exception {
        String level = q.path.groupCount() > 0 ? q.path.group(1) : q.q("level");
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject c : all(q, "categories")) {
            if ((level.isEmpty() || c.optLong("level") == Long.parseLong(level))
                    && (!q.q("video_category").equals("1") || c.optBoolean("video_category"))) res.add(c);
        }
        return objects(q, views(res, c -> category(q, c)));
    }

    static JSONObject beacon(Req q, JSONObject b) throws Exception {
        JSONObject o = copy(b);
        embed(q, o, "surveysets", "surveys", s -> survey(q, s, false));
        embed(q, o, "triviasets", "trivia_sets", t -> summary(t));
        return o;
    }

    static JSONObject beacons(Req q) throws Exception {
        return list(q, "beacons", b -> beacon(q, b));
    }

    static JSONObject summary(JSONObject set) throws Exception {
        return new JSONObject().put("id", set.optLong("id")).put("name", set.optString("name"))
                .put("notification_text", set.optString("notification_text")).put("intro_image", set.opt("intro_image"));
    }

    static JSONObject item(Req q, JSONObject i, boolean detail) throws Exception {
        JSONObject o = copy(i);
        long id = i.optLong("id");
        embed(q, o, "categories", "categories", c -> category(q, c));
        o.put("site_section", find(q, "site_sections", i.optLong("site_section")));
        o.put("has_ar_sdks", i.optJSONArray("ar_sdks").length() > 0).put("app", 18);
        if (detail) {
            embed(q, o, "children", "items", Content::itemInfo);
            JSONArray beacons = new JSONArray();
            for (JSONObject b : all(q, "beacons")) if (has(b.optJSONArray("items"), id)) beacons.put(beacon(q, b));
            boolean games = false;
            for (JSONObject g : all(q, "trivia_sets")) games |= has(g.optJSONArray("items"), id);
            for (JSONObject g : all(q, "puzzles")) games |= has(g.optJSONArray("items"), id);
            o.put("beacons", beacons).put("has_any_related_games", games);
        } else {
            o.remove("children");
        }
        return o;
    }

    static JSONObject itemInfo(JSONObject i) throws Exception {
        return new JSONObject().put("id", i.optLong("id")).put("name", i.optString("name")).put("image", i.opt("image"))
                .put("ar_sdks", i.optJSONArray("ar_sdks")).put("has_ar_sdks", i.optJSONArray("ar_sdks").length() > 0)
                .put("only_view_at_museum", i.optBoolean("only_view_at_museum"));
    }

    /** item/?download_initial_data=1 gives the items to keep offline; item/ gives them all. */
    static JSONObject items(Req q) throws Exception {
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject i : all(q, "items")) {
            if (!q.q("download_initial_data").equals("1") || i.optBoolean("download_initial_data")) res.add(i);
        }
        return objects(q, views(res, i -> item(q, i, false)));
    }

    static JSONObject itemShort(Req q) throws Exception {
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject i : all(q, "items")) {
            boolean ar = i.optJSONArray("ar_sdks").length() > 0;
            if (q.q("has_ar_sdks").isEmpty() || ar == q.q("has_ar_sdks").equals("1")) res.add(i);
        }
        return objects(q, views(res, Content::itemInfo));
    }

    /** iteminfo/?categories__in=a,b,c: the items in any of those categories. */
    static JSONObject itemInfo(Req q) throws Exception {
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject i : all(q, "items")) {
            for (String c : q.q("categories__in").split(",")) {
                if (c.trim().matches("\\d+") && has(i.optJSONArray("categories"), Long.parseLong(c.trim()))) {
                    res.add(i);
                    break;
                }
            }
        }
        return objects(q, views(res, Content::itemInfo));
    }

    /**
     * site_section/[ID/children/]: all sections, or the child sections (their "parent") of one;
     * ?has_videos=1 (sections with a video) or ?with_treasure_hunt=1 (with a hunt item).
     */
    static JSONObject sections(Req q) throws Exception {
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject s : all(q, "site_sections")) {
            if (q.path.groupCount() > 0 && s.optLong("parent") != q.id()) continue;
            boolean videos = false, hunt = false;
            for (JSONObject v : all(q, "app_videos")) videos |= has(v.optJSONArray("site_section"), s.optLong("id"));
            for (JSONObject i : all(q, "items")) hunt |= i.optLong("site_section") == s.optLong("id") && i.optBoolean("treasure_hunt");
            if ((!q.q("has_videos").equals("1") || videos) && (!q.q("with_treasure_hunt").equals("1") || hunt)) res.add(s);
        }
        return objects(q, res);
    }

    static JSONObject sectionDetail(Req q, JSONObject s) throws Exception {
        JSONArray beacons = new JSONArray(), items = new JSONArray();
        for (JSONObject b : all(q, "beacons")) if (b.optLong("site_section") == s.optLong("id")) beacons.put(beacon(q, b));
        for (JSONObject i : all(q, "items")) if (i.optLong("site_section") == s.optLong("id")) items.put(item(q, i, false));
        return copy(s).put("beacons", beacons).put("items", items).put("children", new JSONArray());
    }

    /** appvideo/?categories=&site_section=&items=: the videos tied to each id given. */
    static JSONObject appVideos(Req q) throws Exception {
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject v : all(q, "app_videos")) {
            boolean ok = true;
            for (String key : new String[]{"categories", "site_section", "items"}) {
                if (q.q(key).matches("\\d+")) ok &= has(v.optJSONArray(key), Long.parseLong(q.q(key)));
            }
            if (ok) res.add(v);
        }
        return objects(q, res);
    }

    /** The object's app_video id replaced by that video (dropped when 0). */
    static JSONObject withVideo(Req q, JSONObject o) throws Exception {
        JSONObject res = copy(o);
        long video = o.optLong("app_video");
        res.remove("app_video");
        return video > 0 ? res.put("app_video", find(q, "app_videos", video)) : res;
    }

    static JSONObject exhibit(Req q, JSONObject x, boolean detail) throws Exception {
        JSONObject o = copy(x);
        o.remove("events");
        o.remove("items");
        if (detail) {
            JSONArray times = new JSONArray();
            for (JSONObject t : all(q, "event_times")) if (has(x.optJSONArray("events"), t.optLong("event"))) times.put(eventTime(q, t));
            o.put("items", x.optJSONArray("items")).put("event_times", times);
            embed(q, o, "items", "items", i -> item(q, i, false));
        }
        return o;
    }

    static JSONObject staffPick(Req q, JSONObject p) throws Exception {
        JSONObject o = copy(p);
        embed(q, o, "items", "items", i -> item(q, i, false));
        return o;
    }

    static JSONObject event(JSONObject e) throws Exception {
        JSONObject o = copy(e);
        JSONArray images = new JSONArray();
        for (int i = 0; i < e.optJSONArray("images").length(); i++) images.put(new JSONObject().put("image", e.optJSONArray("images").get(i)));
        return o.put("images", images);
    }

    /** event/?date=past|upcoming: events with a time that has ended, or has not ended yet. */
    static JSONObject events(Req q) throws Exception {
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject e : all(q, "events")) {
            boolean past = false, upcoming = false;
            for (JSONObject t : all(q, "event_times")) {
                if (t.optLong("event") != e.optLong("id")) continue;
                past |= t.optLong("end_time") < q.now;
                upcoming |= t.optLong("end_time") >= q.now;
            }
            if (q.q("date").equals("past") ? past : !q.q("date").equals("upcoming") || upcoming) res.add(e);
        }
        return objects(q, views(res, Content::event));
    }

    static JSONObject eventTime(Req q, JSONObject t) throws Exception {
        JSONObject e = find(q, "events", t.optLong("event"));
        return new JSONObject().put("id", t.optLong("id")).put("start_time", t.optLong("start_time")).put("end_time", t.optLong("end_time"))
                .put("event", new JSONObject().put("id", e.optLong("id")).put("name", e.optString("name"))
                        .put("default_image", e.opt("default_image")).put("museum_closed_during_event", e.optBoolean("museum_closed_during_event")));
    }

    /** eventtime/?in_progress=Y-M-1: the times that overlap that month; without it, all. */
    static JSONObject eventTimes(Req q) throws Exception {
        long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        String[] month = q.q("in_progress").split("-");
        if (month.length == 3) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Integer.parseInt(month[0]), Integer.parseInt(month[1]) - 1, 1);
            from = c.getTimeInMillis() / 1000;
            c.add(Calendar.MONTH, 1);
            to = c.getTimeInMillis() / 1000;
        }
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject t : all(q, "event_times")) {
            if (t.optLong("start_time") < to && t.optLong("end_time") >= from) res.add(t);
        }
        Collections.sort(res, (a, b) -> Long.compare(a.optLong("start_time"), b.optLong("start_time")));
        return objects(q, views(res, t -> eventTime(q, t)));
    }

    static JSONObject tour(Req q, JSONObject t) throws Exception {
        JSONObject o = copy(t);
        JSONArray images = new JSONArray(), sections = new JSONArray(), items = new JSONArray();
        for (int i = 0; i < t.optJSONArray("images").length(); i++) images.put(new JSONObject().put("image", t.optJSONArray("images").get(i)));
        for (int i = 0; i < t.optJSONArray("sections").length(); i++) {
            sections.put(new JSONObject().put("order_num", i + 1).put("site_section", find(q, "site_sections", t.optJSONArray("sections").optLong(i))));
        }
        for (int i = 0; i < t.optJSONArray("tour_items").length(); i++) {
            JSONObject ti = copy(t.optJSONArray("tour_items").optJSONObject(i));
            items.put(ti.put("item", item(q, find(q, "items", ti.optLong("item")), true)));
        }
        o.remove("sections");
        return o.put("images", images).put("tour_sections", sections).put("tour_items", items).put("tour_items_count", items.length())
                .put("site_section", find(q, "site_sections", t.optLong("site_section")));
    }

    /** tour_time/?tour_date=yyyy-MM-dd or ?tour_date_month=M&tour_date_year=Y. */
    static JSONObject tourTimes(Req q) throws Exception {
        String prefix = q.q("tour_date");
        if (q.q("tour_date_month").matches("\\d+") && q.q("tour_date_year").matches("\\d+")) {
            prefix = String.format("%04d-%02d-", Integer.parseInt(q.q("tour_date_year")), Integer.parseInt(q.q("tour_date_month")));
        }
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject t : all(q, "tour_times")) if (t.optString("tour_date").startsWith(prefix)) res.add(t);
        return objects(q, views(res, t -> {
            JSONObject tour = find(q, "tours", t.optLong("tour"));
            JSONObject images = new JSONObject().put("image", tour.optJSONArray("images").opt(0));
            return copy(t).put("tour", new JSONObject().put("id", tour.optLong("id")).put("name", tour.optString("name")).put("images", images));
        }));
    }

    /** The one top-level array of the API: [{"tour_date", "count"}] per day with tour times. */
    static JSONArray countByDate(Req q) throws Exception {
        Map<String, Integer> counts = new TreeMap<>();
        for (JSONObject t : all(q, "tour_times")) {
            String date = t.optString("tour_date");
            counts.put(date, counts.containsKey(date) ? counts.get(date) + 1 : 1);
        }
        JSONArray res = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) res.put(new JSONObject().put("tour_date", e.getKey()).put("count", e.getValue()));
        return res;
    }

    /** photopuzzle[/ID]/?item=: the puzzles, or that one, or those of an item. */
    static JSONObject puzzles(Req q) throws Exception {
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject p : all(q, "puzzles")) {
            if ((q.path.group(1) == null || p.optLong("id") == q.id())
                    && (!q.q("item").matches("\\d+") || has(p.optJSONArray("items"), Long.parseLong(q.q("item"))))) res.add(p);
        }
        return objects(q, res);
    }

    static JSONObject scavenger(Req q, JSONObject s) throws Exception {
        JSONObject o = copy(s);
        embed(q, o, "beacons", "beacons", b -> beacon(q, b));
        return o;
    }

    static JSONObject flow(Req q, JSONObject f, boolean detail) throws Exception {
        if (!detail) {
            return new JSONObject().put("id", f.optLong("id")).put("name", f.optString("name")).put("image", f.opt("image")).put("award_name", f.optString("award_name"));
        }
        JSONObject o = withVideo(q, f);
        o.put("award_coupon", State.coupon(q, find(q, "coupons", f.optLong("award_coupon")), State.device(q)));
        JSONArray items = o.optJSONArray("treasure_hunt_items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = find(q, "items", items.optJSONObject(i).optLong("item"));
            JSONArray beacons = new JSONArray();
            for (JSONObject b : all(q, "beacons")) if (has(b.optJSONArray("items"), item.optLong("id"))) beacons.put(beacon(q, b));
            items.optJSONObject(i).put("item", new JSONObject().put("id", item.optLong("id")).put("name", item.optString("name"))
                    .put("image", item.opt("image")).put("beacons", beacons));
        }
        return o;
    }

    /** A survey set: the summary, or the whole set with answered_before for the asking device. */
    static JSONObject survey(Req q, JSONObject s, boolean detail) throws Exception {
        return detail ? withVideo(q, s).put("answered_before", State.answered(q, "survey", s.optLong("id"))) : summary(s);
    }

    static JSONObject trivia(Req q, JSONObject t) throws Exception {
        return withVideo(q, t).put("answered_before", State.answered(q, "trivia", t.optLong("id")));
    }

    /** triviaset/?item=: the whole sets (those of the item, if given). */
    static JSONObject triviaSets(Req q) throws Exception {
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject t : all(q, "trivia_sets")) {
            if (!q.q("item").matches("\\d+") || has(t.optJSONArray("items"), Long.parseLong(q.q("item")))) res.add(t);
        }
        return objects(q, views(res, t -> trivia(q, t)));
    }
}
