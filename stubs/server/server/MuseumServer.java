// Stands in for the museum's web service, which cannot be had: a small HTTP server on 127.0.0.1
// and a free port that answers /api/{museum|common|zoo}/v1/KEY/[?query] as the app's ws classes
// read it. Content comes from stubs/server/museum.json; users, sessions, favourites, coupons,
// answers, points, steps, members, feedback, the event log and devices are kept in memory while
// it runs. It also serves /media/NAME.png (a solid placeholder image), /media/NAME.mp3|.wav (a
// second of silence) and /web/NAME (a plain page). Tests and RunApp start it with start().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class MuseumServer {

    /** A request as the handlers see it; d is the data file resolved for this request. */
    public static class Req {
        public String method;
        public Matcher path;
        public Map<String, String> query = new HashMap<>();
        public JSONObject body = new JSONObject();
        public String deviceHeader = "";
        public String session = "";
        public JSONObject d;
        public long now;

        public long id() {
            return Long.parseLong(path.group(1));
        }

        public String q(String name) {
            return query.containsKey(name) ? query.get(name) : "";
        }
    }

    /** A reply with its status; handlers may also return a bare JSONObject or JSONArray (200). */
    public static class Reply {
        final int status;
        final Object json;

        Reply(int status, Object json) {
            this.status = status;
            this.json = json;
        }
    }

    /** Thrown by the handlers for an unknown id or a missing record: 404 with a JSON message. */
    public static class NotFound extends RuntimeException {
        public NotFound(String message) {
            super(message);
        }
    }

    interface Handler {
        Object run(Req q) throws Exception;
    }

    private static final List<Object[]> ROUTES = new ArrayList<>();
    private static final Object LOCK = new Object();
    private static String base;
    private static JSONObject raw;

    static {
        get("museum/app/18", Content::app);
        get("museum/app/18/about", q -> q.d.getJSONObject("about"));
        get("museum/appvideo", Content::appVideos);
        get("museum/beacon", Content::beacons);
        get("museum/category", Content::categories);
        get("museum/category/(\\d+)/children", Content::categories);
        get("museum/itemshort", Content::itemShort);
        get("museum/iteminfo", Content::itemInfo);
        get("museum/item", Content::items);
        get("museum/item/(\\d+)", q -> Content.item(q, Content.find(q, "items", q.id()), true));
        get("museum/site_section", Content::sections);
        get("museum/site_section/(\\d+)/children", Content::sections);
        get("museum/site_section/(\\d+)", q -> Content.sectionDetail(q, Content.find(q, "site_sections", q.id())));
        get("museum/exhibit", q -> Content.list(q, "exhibits", o -> Content.exhibit(q, o, false)));
        get("museum/exhibit/(\\d+)", q -> Content.exhibit(q, Content.find(q, "exhibits", q.id()), true));
        get("museum/news", q -> Content.list(q, "news", o -> o));
        get("museum/info", q -> Content.list(q, "info", o -> o));
        get("museum/info/(\\d+)", q -> Content.find(q, "info", q.id()));
        get("museum/dinegift", q -> Content.list(q, "dine_gift", o -> o));
        get("museum/dinegift/(\\d+)", q -> Content.find(q, "dine_gift", q.id()));
        get("museum/staffpick", q -> Content.list(q, "staff_picks", o -> Content.staffPick(q, o)));
        get("museum/staffpick/(\\d+)", q -> Content.staffPick(q, Content.find(q, "staff_picks", q.id())));
        get("museum/sponsor", q -> Content.list(q, "sponsors", o -> o));
        get("museum/event", Content::events);
        get("museum/event/(\\d+)", q -> Content.event(Content.find(q, "events", q.id())));
        get("museum/eventtime", Content::eventTimes);
        get("museum/tour_time", Content::tourTimes);
        get("museum/tour_time/count_by_date", Content::countByDate);
        get("museum/tour", q -> Content.list(q, "tours", o -> Content.tour(q, o)));
        get("museum/tour/(\\d+)", q -> Content.tour(q, Content.find(q, "tours", q.id())));
        get("museum/game", q -> Content.list(q, "games", o -> Content.withVideo(q, o)));
        get("museum/game/(\\d+)", q -> Content.withVideo(q, Content.find(q, "games", q.id())));
        get("museum/photopuzzle(?:/(\\d+))?", Content::puzzles);
        get("museum/scavengerhunt", q -> Content.list(q, "scavenger_hunts", o -> Content.scavenger(q, o)));
        get("museum/treasurehuntflow", q -> Content.list(q, "treasure_hunt_flows", o -> Content.flow(q, o, false)));
        get("museum/treasurehuntflow/(\\d+)", q -> Content.flow(q, Content.find(q, "treasure_hunt_flows", q.id()), true));
        get("museum/panoramaphoto", q -> Content.list(q, "panoramas", o -> o));
        get("common/step_counter_facts/random", State::stepFact);

        get("museum/favoriteitem", State::favoriteItems);
        post("museum/favoriteitem", State::addFavoriteItem);
        route("DELETE", "museum/favoriteitem/(\\d+)", q -> State.removeFavorite(q, State.favItems));
        get("museum/favoritetour", State::favoriteTours);
        post("museum/favoritetour", State::addFavoriteTour);
        route("DELETE", "museum/favoritetour/(\\d+)", q -> State.removeFavorite(q, State.favTours));
        get("museum/coupon", State::coupons);
        post("museum/coupon", State::saveCoupon);
        get("museum/surveyset", q -> Content.list(q, "surveys", o -> Content.survey(q, o, false)));
        get("museum/surveyset/(\\d+)", q -> Content.survey(q, Content.find(q, "surveys", q.id()), true));
        post("museum/surveyset", State::answerSurvey);
        get("museum/triviaset", Content::triviaSets);
        get("museum/triviaset/(\\d+)", q -> Content.trivia(q, Content.find(q, "trivia_sets", q.id())));
        post("museum/triviaset", State::answerTrivia);
        get("museum/userapp", State::points);
        post("museum/member/phantom_login", State::memberLogin);
        post("museum/member/check_code", State::checkCode);
        post("museum/feedback/add", State::feedback);
        post("museum/eventlog", State::logEvents);
        get("museum/eventlog", State::eventLog);
        post("museum/device", State::saveDevice);
        get("museum/device", State::deviceRecord);
        post("common/users/register", State::register);
        post("common/users/login", State::login);
        post("common/step_counter", State::addSteps);
        get("common/step_counter", State::leaderboard);
        get("common/step_counter/history", State::stepHistory);
    }

    private static void get(String path, Handler h) {
        route("GET", path, h);
    }

    private static void post(String path, Handler h) {
        route("POST", path, h);
    }

    private static void route(String method, String path, Handler h) {
        ROUTES.add(new Object[]{Pattern.compile(method + " " + path), h});
    }

    /**
     * Starts the server once per JVM and returns the address the app uses, also set as the
     * system property museum.ws. Robolectric sandboxes each hold their own copy of this class,
     * so the property, not a field, tells whether a server already runs.
     */
    public static String start() {
        synchronized (System.getProperties()) {
            String ws = System.getProperty("museum.ws");
            if (ws != null) {
                return ws;
            }
            try {
                raw = new JSONObject(readData());
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                server.createContext("/", MuseumServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "museum-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                base = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (Exception e) {
                throw new IllegalStateException("The stand-in server did not start", e);
            }
            ws = base + "/api/";
            System.setProperty("museum.ws", ws);
            return ws;
        }
    }

    private static String readData() throws IOException {
        InputStream in = MuseumServer.class.getResourceAsStream("/museum.json");
        if (in == null) {
            return new String(Files.readAllBytes(new File(System.getProperty("user.dir"), "stubs/server/museum.json").toPath()), StandardCharsets.UTF_8);
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static void handle(HttpExchange x) throws IOException {
        String type = "application/json; charset=utf-8";
        int status;
        byte[] out;
        try {
            String path = x.getRequestURI().getRawPath();
            if (path.matches("/media/[\\w.-]+\\.png")) {
                status = 200;
                type = "image/png";
                out = png(path.substring(7));
            } else if (path.matches("/media/[\\w.-]+\\.(mp3|wav)")) {
                status = 200;
                type = "audio/wav";
                out = wav();
            } else if (path.matches("/web/[\\w-]+")) {
                status = 200;
                type = "text/html; charset=utf-8";
                String name = path.substring(5);
                out = ("<!DOCTYPE html><html><head><title>" + name + "</title></head><body><h1>" + name
                        + "</h1><p>Harbor Lane Museum: the " + name + " page.</p></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                Reply r = api(x, path);
                status = r.status;
                out = r.json.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = e instanceof NotFound ? 404 : e instanceof JSONException ? 400 : 500;
            type = "application/json; charset=utf-8";
            out = ("{\"message\": " + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = x.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Finds the route for /api/TYPE/v1/KEY/ (repeated slashes and an empty query allowed). */
    private static Reply api(HttpExchange x, String path) throws Exception {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) parts.add(p);
        }
        if (parts.size() < 4 || !parts.get(0).equals("api") || !parts.get(2).equals("v1")) {
            throw new NotFound("No such address: " + path);
        }
        StringBuilder key = new StringBuilder(x.getRequestMethod()).append(' ').append(parts.get(1));
        for (int i = 3; i < parts.size(); i++) key.append('/').append(parts.get(i));
        for (Object[] route : ROUTES) {
            Matcher m = ((Pattern) route[0]).matcher(key);
            if (m.matches()) {
                Req q = new Req();
                q.method = x.getRequestMethod();
                q.path = m;
                String query = x.getRequestURI().getRawQuery();
                if (query != null) {
                    for (String pair : query.split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) q.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                String body = new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8).trim();
                if (body.startsWith("{")) q.body = new JSONObject(body);
                String device = x.getRequestHeaders().getFirst("X-DEVICE-ID");
                q.deviceHeader = device == null ? "" : device;
                String session = x.getRequestHeaders().getFirst("SESSIONID");
                q.session = session == null ? "" : session;
                q.now = System.currentTimeMillis() / 1000;
                synchronized (LOCK) {
                    q.d = (JSONObject) resolve(raw, q.now);
                    Object result = ((Handler) route[1]).run(q);
                    return result instanceof Reply ? (Reply) result : new Reply(200, result);
                }
            }
        }
        throw new NotFound("No such address: " + x.getRequestMethod() + " " + path);
    }

    private static final Pattern DAY = Pattern.compile("\\{day([+-]\\d+) (\\d\\d):(\\d\\d)\\}");
    private static final Pattern DATE = Pattern.compile("\\{date([+-]\\d+)\\}");
    private static final Pattern IMAGE = Pattern.compile("\\{base\\}/media/[\\w.-]+\\.png");
    private static final String[] VARIANTS = {"original", "full", "square", "square_retina", "small_retina",
            "normal_retina", "big_retina", "thumb_manager", "original_thumb"};

    /**
     * A copy of the data with its tokens made concrete for this moment: {day+N HH:MM} gives unix
     * seconds, {date+N} a yyyy-MM-dd date, and an image address an object with every variant.
     */
    static Object resolve(Object v, long now) throws Exception {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v, res = new JSONObject();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                res.put(k, resolve(o.get(k), now));
            }
            return res;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v, res = new JSONArray();
            for (int i = 0; i < a.length(); i++) res.put(resolve(a.get(i), now));
            return res;
        }
        if (v instanceof String) {
            String s = (String) v;
            Matcher m = DAY.matcher(s);
            if (m.matches()) {
                Calendar c = day(now, Integer.parseInt(m.group(1)));
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
                c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
                return c.getTimeInMillis() / 1000;
            }
            m = DATE.matcher(s);
            if (m.matches()) {
                return new SimpleDateFormat("yyyy-MM-dd").format(day(now, Integer.parseInt(m.group(1))).getTime());
            }
            if (IMAGE.matcher(s).matches()) {
                JSONObject image = new JSONObject();
                for (String k : VARIANTS) image.put(k, s);
                return image;
            }
        }
        return v;
    }

    /** Midnight (local time) of the day N days from now. */
    static Calendar day(long now, int offset) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    static Reply reply(int status, JSONObject json) {
        return new Reply(status, json);
    }

    static Reply message(int status, String message) throws Exception {
        return new Reply(status, new JSONObject().put("message", message));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 320x320 PNG of one colour, taken from the name, so that each picture differs. */
    private static byte[] png(String name) throws IOException {
        int size = 320, hash = name.hashCode();
        byte[] rows = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            rows[i++] = 0;
            for (int x = 0; x < size; x++) {
                rows[i++] = (byte) (48 + (hash & 0x9F));
                rows[i++] = (byte) (48 + ((hash >> 8) & 0x9F));
                rows[i++] = (byte) (48 + ((hash >> 16) & 0x9F));
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(zipped);
        z.write(rows);
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** One second of silence: 8 kHz, 8-bit mono PCM in a WAV container. */
    private static byte[] wav() {
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return b.array();
    }
}
