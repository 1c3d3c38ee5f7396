// Part of the stand-in for the museum's web service (see MuseumServer): what it keeps while it runs.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import server.MuseumServer.NotFound;
import server.MuseumServer.Reply;
import server.MuseumServer.Req;

/**
 * What the stand-in server keeps while it runs, per device or per user, so that a later GET
 * shows an earlier POST. Every handler runs under the server's one lock.
 */
class State {

    /** Favourite records per device: record id to the item or tour id. */
    static final Map<String, Map<Long, Long>> favItems = new HashMap<>(), favTours = new HashMap<>();
    static final Map<String, Map<Long, JSONObject>> couponFlags = new HashMap<>();
    static final Map<String, JSONObject> answers = new HashMap<>();
    static final Map<String, Integer> points = new HashMap<>();
    static final Map<String, JSONObject> users = new LinkedHashMap<>(), members = new HashMap<>(), devices = new HashMap<>();
    static final Map<String, String> sessions = new HashMap<>();
    static final List<JSONObject> steps = new ArrayList<>(), feedback = new ArrayList<>(), events = new ArrayList<>();
    static long nextFavorite = 1;
    static int facts = 0;

    /** The device a request speaks for: its query, its body, or else its X-DEVICE-ID header. */
    static String device(Req q) {
        JSONObject user = q.body.optJSONObject("user"), device = q.body.optJSONObject("device");
        String[] tries = {q.q("device"), q.q("device_id"), q.body.optString("device_id"), device == null ? q.body.optString("device") : device.optString("device_id"),
                user == null ? "" : user.optString("device_id"), q.body.optString("device_token"), q.deviceHeader};
        for (String t : tries) if (!t.isEmpty()) return t;
        return "";
    }

    static <V> Map<Long, V> of(Map<String, Map<Long, V>> map, String device) {
        if (!map.containsKey(device)) map.put(device, new LinkedHashMap<Long, V>());
        return map.get(device);
    }

    static JSONObject favoriteItems(Req q) throws Exception {
        List<Object> res = new ArrayList<>();
        for (Map.Entry<Long, Long> f : of(favItems, device(q)).entrySet()) {
            res.add(new JSONObject().put("id", f.getKey()).put("item", Content.itemInfo(Content.find(q, "items", f.getValue()))));
        }
        return Content.objects(q, res);
    }

    static JSONObject favoriteTours(Req q) throws Exception {
        List<Object> res = new ArrayList<>();
        for (Map.Entry<Long, Long> f : of(favTours, device(q)).entrySet()) {
            res.add(new JSONObject().put("id", f.getKey()).put("tour", Content.tour(q, Content.find(q, "tours", f.getValue()))));
        }
        return Content.objects(q, res);
    }

    /** Adds the favourite once per device and answers its record id (the same one when repeated). */
    static long addFavorite(Map<String, Map<Long, Long>> map, String device, long id) {
        Map<Long, Long> favs = of(map, device);
        for (Map.Entry<Long, Long> f : favs.entrySet()) if (f.getValue() == id) return f.getKey();
        favs.put(nextFavorite, id);
        return nextFavorite++;
    }

    static Reply addFavoriteItem(Req q) throws Exception {
        long item = Content.find(q, "items", q.body.optLong("item")).optLong("id");
        long id = addFavorite(favItems, device(q), item);
        return MuseumServer.reply(201, new JSONObject().put("favoriteitem_id", id).put("message", "Added to your favourites"));
    }

    static Reply addFavoriteTour(Req q) throws Exception {
        long tour = Content.find(q, "tours", q.body.optLong("tour")).optLong("id");
        long id = addFavorite(favTours, device(q), tour);
        return MuseumServer.reply(201, new JSONObject().put("favoritetour_id", id).put("message", "Added to your favourites"));
    }

    static Reply removeFavorite(Req q, Map<String, Map<Long, Long>> map) throws Exception {
        if (of(map, device(q)).remove(q.id()) == null) throw new NotFound("No favourite " + q.id() + " for this device");
        return MuseumServer.message(200, "Removed from your favourites");
    }

    /** A coupon with this device's flags: saved, used, viewed and the save date. */
    static JSONObject coupon(Req q, JSONObject c, String device) throws Exception {
        JSONObject flags = of(couponFlags, device).get(c.optLong("id"));
        JSONObject o = Content.copy(c).put("saved", false).put("used", false).put("viewed", false);
        if (flags != null) {
            for (String k : new String[]{"saved", "used", "viewed", "save_date"}) o.put(k, flags.opt(k));
        }
        return o;
    }

    static JSONObject coupons(Req q) throws Exception {
        final String device = device(q);
        return Content.list(q, "coupons", c -> coupon(q, c, device));
    }

    /** Sets the device's flags of one coupon (save_date when first saved) and answers the whole list. */
    static JSONObject saveCoupon(Req q) throws Exception {
        JSONObject c = Content.find(q, "coupons", q.body.optLong("coupon_id"));
        JSONObject actions = q.body.optJSONObject("actions");
        Map<Long, JSONObject> flags = of(couponFlags, device(q));
        JSONObject old = flags.get(c.optLong("id"));
        JSONObject now = new JSONObject().put("saved", actions != null && actions.optBoolean("saved")).put("used", actions != null && actions.optBoolean("used"))
                .put("viewed", actions != null && actions.optBoolean("viewed"));
        if (old != null && old.has("save_date")) now.put("save_date", old.opt("save_date"));
        else if (now.optBoolean("saved")) now.put("save_date", q.now);
        flags.put(c.optLong("id"), now);
        return coupons(q);
    }

    static boolean answered(Req q, String kind, long id) {
        return answers.containsKey(kind + ":" + device(q) + ":" + id);
    }

    /** Keeps the first submission of a set per device and adds the points it gives. */
    static Reply keepAnswers(Req q, String kind, long id, int earned) throws Exception {
        if (answered(q, kind, id)) return MuseumServer.reply(200, new JSONObject().put("message", "Answered before").put("points", 0));
        answers.put(kind + ":" + device(q) + ":" + id, q.body);
        points.put(device(q), total(device(q)) + earned);
        return MuseumServer.reply(201, new JSONObject().put("message", "Thank you").put("points", earned));
    }

    static int total(String device) {
        return points.containsKey(device) ? points.get(device) : 0;
    }

    /** A survey gives the points of all its questions (as the app counts them). */
    static Reply answerSurvey(Req q) throws Exception {
        long id = q.body.has("survey_set_id") ? q.body.optLong("survey_set_id") : q.body.optLong("survayset_id");
        JSONArray questions = Content.find(q, "surveys", id).optJSONArray("questions");
        int earned = 0;
        for (int i = 0; i < questions.length(); i++) earned += questions.optJSONObject(i).optInt("points");
        return keepAnswers(q, "survey", id, earned);
    }

    /** A trivia set gives the points of each question whose chosen answers are exactly its correct ones. */
    static Reply answerTrivia(Req q) throws Exception {
        long id = q.body.optLong("triviaset_id");
        JSONArray questions = Content.find(q, "trivia_sets", id).optJSONArray("trivias");
        JSONArray given = q.body.optJSONArray("all_answers");
        int earned = 0;
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            Set<Long> correct = new HashSet<>();
            for (int a = 0; a < question.optJSONArray("answers").length(); a++) {
                JSONObject answer = question.optJSONArray("answers").optJSONObject(a);
                if (answer.optBoolean("correct")) correct.add(answer.optLong("id"));
            }
            boolean right = false;
            for (int g = 0; given != null && g < given.length(); g++) {
                JSONObject answer = given.optJSONObject(g);
                if (answer == null || answer.optLong("trivia_id") != question.optLong("id")) continue;
                Set<Long> chosen = new HashSet<>();
                JSONArray ids = answer.optJSONArray("answers");
                for (int c = 0; ids != null && c < ids.length(); c++) chosen.add(ids.optLong(c));
                right |= ids == null ? answer.optInt("correct") > 0 : chosen.equals(correct);
            }
            if (right) earned += question.optInt("points");
        }
        return keepAnswers(q, "trivia", id, earned);
    }

    static JSONObject points(Req q) throws Exception {
        return new JSONObject().put("points", total(device(q)));
    }

    static boolean listedCode(Req q, String code) {
        JSONArray codes = q.d.optJSONArray("member_codes");
        for (int i = 0; i < codes.length(); i++) if (codes.optString(i).equalsIgnoreCase(code.trim())) return true;
        return false;
    }

    static Reply memberLogin(Req q) throws Exception {
        if (!listedCode(q, q.body.optString("code"))) return MuseumServer.message(400, "This membership code is not valid");
        members.put(device(q), q.body);
        return MuseumServer.message(200, "Welcome, member");
    }

    static Reply checkCode(Req q) throws Exception {
        return listedCode(q, q.body.optString("code")) ? MuseumServer.message(200, "The membership is active")
                : MuseumServer.message(400, "This membership code is not valid");
    }

    static Reply feedback(Req q) throws Exception {
        if (q.body.optString("text").trim().isEmpty()) {
            return MuseumServer.reply(400, new JSONObject().put("success", false).put("message", "Please write your feedback first"));
        }
        feedback.add(q.body);
        return MuseumServer.reply(200, new JSONObject().put("success", true).put("message", "Thank you for your feedback"));
    }

    static Reply logEvents(Req q) throws Exception {
        JSONArray list = q.body.optJSONArray("events");
        if (list == null) return MuseumServer.message(400, "No events");
        for (int i = 0; i < list.length(); i++) {
            events.add(Content.copy(list.getJSONObject(i)).put("device_id", device(q)).put("app_version", q.body.optString("app_version")));
        }
        return MuseumServer.reply(200, new JSONObject().put("message", "Logged").put("count", list.length()));
    }

    static JSONObject eventLog(Req q) throws Exception {
        List<Object> res = new ArrayList<>();
        for (JSONObject e : events) if (e.optString("device_id").equals(device(q))) res.add(e);
        return Content.objects(q, res);
    }

    static JSONObject saveDevice(Req q) throws Exception {
        devices.put(device(q), q.body);
        return q.body;
    }

    static JSONObject deviceRecord(Req q) {
        JSONObject d = devices.get(device(q));
        if (d == null) throw new NotFound("No device " + device(q));
        return d;
    }

    /** The users of the data file and those registered since the start. */
    static List<JSONObject> allUsers(Req q) {
        List<JSONObject> res = Content.all(q, "users");
        res.addAll(users.values());
        return res;
    }

    static JSONObject user(Req q, String email) {
        for (JSONObject u : allUsers(q)) if (u.optString("email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    static JSONObject session(String email) throws Exception {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, email);
        return new JSONObject().put("session_id", id).put("email", email);
    }

    static Reply register(Req q) throws Exception {
        String email = q.body.optString("email").trim();
        if (!email.contains("@") || q.body.optString("password").isEmpty()) return MuseumServer.message(400, "Please give an email address and a password");
        if (user(q, email) != null) return MuseumServer.message(400, "This email address is already registered");
        JSONObject u = new JSONObject();
        for (String k : new String[]{"email", "password", "first_name", "last_name", "display_name"}) u.put(k, q.body.optString(k).trim());
        users.put(email.toLowerCase(), u);
        return MuseumServer.reply(201, session(email).put("message", "Welcome, " + u.optString("display_name")));
    }

    static Reply login(Req q) throws Exception {
        JSONObject u = user(q, q.body.optString("email"));
        if (u == null || !u.optString("password").equals(q.body.optString("password"))) return MuseumServer.message(401, "Invalid email or password");
        return MuseumServer.reply(200, session(u.optString("email")).put("message", "Welcome back, " + u.optString("display_name")));
    }

    static Reply addSteps(Req q) throws Exception {
        if (!sessions.containsKey(q.session)) return MuseumServer.message(401, "Please log in");
        JSONObject s = new JSONObject().put("email", sessions.get(q.session));
        for (String k : new String[]{"start_time", "end_time", "steps", "meters"}) s.put(k, q.body.opt(k));
        steps.add(s);
        return MuseumServer.message(201, "Saved");
    }

    static List<JSONObject> allSteps(Req q) {
        List<JSONObject> res = Content.all(q, "steps");
        res.addAll(steps);
        return res;
    }

    /** Every user with the steps and meters of the sessions inside [start_time, end_time], most steps first. */
    static JSONObject leaderboard(Req q) throws Exception {
        long from = q.q("start_time").matches("\\d+") ? Long.parseLong(q.q("start_time")) : Long.MIN_VALUE;
        long to = q.q("end_time").matches("\\d+") ? Long.parseLong(q.q("end_time")) : Long.MAX_VALUE;
        List<JSONObject> res = new ArrayList<>();
        for (JSONObject u : allUsers(q)) {
            long sum = 0;
            double meters = 0;
            for (JSONObject s : allSteps(q)) {
                if (s.optString("email").equalsIgnoreCase(u.optString("email")) && s.optLong("start_time") >= from && s.optLong("end_time") <= to) {
                    sum += s.optLong("steps");
                    meters += s.optDouble("meters", 0);
                }
            }
            JSONObject row = new JSONObject().put("steps", sum).put("meters", meters);
            for (String k : new String[]{"first_name", "last_name", "display_name", "email"}) row.put(k, u.optString(k));
            res.add(row);
        }
        Collections.sort(res, (a, b) -> Long.compare(b.optLong("steps"), a.optLong("steps")));
        return Content.objects(q, res);
    }

    /**
     * The logged-in user's steps summed per day, latest day first, dated dd-MM-yyyy (the app shows
     * "MMM dd,yyyy"); empty without a session.
     */
    static JSONObject stepHistory(Req q) throws Exception {
        Map<String, double[]> days = new TreeMap<>(Collections.<String>reverseOrder());
        String email = sessions.get(q.session);
        for (JSONObject s : allSteps(q)) {
            if (email == null || !s.optString("email").equalsIgnoreCase(email)) continue;
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(s.optLong("start_time") * 1000));
            if (!days.containsKey(day)) days.put(day, new double[2]);
            days.get(day)[0] += s.optLong("steps");
            days.get(day)[1] += s.optDouble("meters", 0);
        }
        List<Object> res = new ArrayList<>();
        for (Map.Entry<String, double[]> d : days.entrySet()) {
            String date = new SimpleDateFormat("dd-MM-yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(d.getKey()));
            res.add(new JSONObject().put("date", date).put("sum_steps", (long) d.getValue()[0]).put("sum_meters", d.getValue()[1]));
        }
        return Content.objects(q, res);
    }

    /** The facts of the data file in turn. */
    static JSONObject stepFact(Req q) {
        JSONArray list = q.d.optJSONArray("step_facts");
        return list.optJSONObject(facts++ % list.length());
    }
}
