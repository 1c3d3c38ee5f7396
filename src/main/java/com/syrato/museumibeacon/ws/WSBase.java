/*
 * Sends requests to a JSON web service over OkHttp and turns the replies into the app's entity
 * objects. A subclass picks the service key, and optionally a type segment and a query, in its
 * constructor. It may then set postJson, patchJson, isDeleteRequest or isResponseArray. It then
 * calls update, which blocks and throws on failure, or async, which enqueues the call with this
 * object as its OkHttp Callback. Both paths build the URL and headers in nearly the same way,
 * store responseCode and the parsed JSONObject or JSONArray in fields, and then call the
 * subclass's deserializeResponse; only the async path reports failures through deserializeError.
 * The remaining helpers read typed values with defaults for missing or null keys, pick image URLs
 * by MainActivity.getImageSize, and assemble nested entities, many of them by calling one another.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.config.AppConfig;
import com.syrato.museumibeacon.entities.AREntity;
import com.syrato.museumibeacon.entities.AboutEntity;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.entities.AudioEntity;
import com.syrato.museumibeacon.entities.BeaconsEntity;
import com.syrato.museumibeacon.entities.CategoryEntity;
import com.syrato.museumibeacon.entities.CouponEntity;
import com.syrato.museumibeacon.entities.DayEntity;
import com.syrato.museumibeacon.entities.DescriptionEntity;
import com.syrato.museumibeacon.entities.DineGiftEntity;
import com.syrato.museumibeacon.entities.EventEntity;
import com.syrato.museumibeacon.entities.EventTimeEntity;
import com.syrato.museumibeacon.entities.ExhibitsDetailEntity;
import com.syrato.museumibeacon.entities.ExhibitsEntity;
import com.syrato.museumibeacon.entities.GameEntity;
import com.syrato.museumibeacon.entities.HintEntity;
import com.syrato.museumibeacon.entities.InfoEntity;
import com.syrato.museumibeacon.entities.IntroPagesEntity;
import com.syrato.museumibeacon.entities.ItemDetailEntity;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.entities.ItemInfoEntity;
import com.syrato.museumibeacon.entities.LocationEntity;
import com.syrato.museumibeacon.entities.NewsEntity;
import com.syrato.museumibeacon.entities.PhotoEntity;
import com.syrato.museumibeacon.entities.ProfileEntity;
import com.syrato.museumibeacon.entities.PuzzleEntity;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.entities.ScavengerEntity;
import com.syrato.museumibeacon.entities.SectionDetailEntity;
import com.syrato.museumibeacon.entities.SiteSectionEntity;
import com.syrato.museumibeacon.entities.SponsorEntity;
import com.syrato.museumibeacon.entities.SquareImageEntity;
import com.syrato.museumibeacon.entities.StaffPickEntity;
import com.syrato.museumibeacon.entities.SurveyAnswerEntity;
import com.syrato.museumibeacon.entities.SurveyDetailEntity;
import com.syrato.museumibeacon.entities.SurveyQuestionEntity;
import com.syrato.museumibeacon.entities.SurveySetEntity;
import com.syrato.museumibeacon.entities.TourEntity;
import com.syrato.museumibeacon.entities.TourItemEntity;
import com.syrato.museumibeacon.entities.TourSectionsEntity;
import com.syrato.museumibeacon.entities.TourTimeEntity;
import com.syrato.museumibeacon.entities.TriviaAnswerEntity;
import com.syrato.museumibeacon.entities.TriviaDetailEntity;
import com.syrato.museumibeacon.entities.TriviaQuestionEntity;
import com.syrato.museumibeacon.entities.TriviaSetEntity;
import com.syrato.museumibeacon.entities.ZooAnimalEntity;
import com.syrato.museumibeacon.entities.ZooEventEntity;
import com.syrato.museumibeacon.entities.ZooEventTimeEntity;
import com.syrato.museumibeacon.entities.ZooHistoryEntity;
import com.syrato.museumibeacon.entities.ZooItemEntity;
import com.syrato.museumibeacon.entities.ZooSpotsEntity;
import com.syrato.museumibeacon.widgets.ProgressView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract request object. A subclass supplies the service key in its constructor, sets request
 * options, then calls update or async. The instance itself is handed to OkHttp's enqueue as its
 * Callback, so asynchronous results come back into onFailure or onResponse on this object and are
 * read from its fields by the subclass's deserialize methods.
 */
public abstract class WSBase implements Callback {

    /**
     * Content type for the POST and PATCH bodies built from postJson and patchJson; the JSON text
     * is sent encoded with the UTF-8 charset this type declares.
     */
    protected static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    // The "museum.ws" system property points the app at another server (a run or a test's own).
    private final static String WS = System.getProperty("museum.ws", "https://api.example/api/");

    /**
     * Static counter shared by every instance. Each update or async call bumps it and uses the new
     * value only to tag its log lines, so the "Fetching" and "received" lines of one call can be
     * matched.
     */
    private static int callCount = 0;
    protected Context mContext = null;
    /**
     * First path segment after the base address in buildURL; it stays "museum" unless the
     * four-argument constructor supplies another type.
     */
    protected String mType = "museum";
    /**
     * Service key placed as the path segment after AppConfig.wsVersion; it also prefixes the
     * "received" log line.
     */
    protected String mKey = null;
    /**
     * Query string for buildURL, or null for a URL that ends in the key and a slash with no query
     * part.
     */
    protected String mParams = null;
    /**
     * Status code of the last response. It is set before any JSON parsing, so it is already filled
     * when deserializeResponse runs, or when deserializeError is reached from a parse failure in
     * onResponse. It is not cleared between calls.
     */
    protected int responseCode;
    /**
     * Whole body text of the last response; it is read before the status code and before parsing.
     */
    protected String responseString;
    /**
     * Only one of jsonResponse and jsonArrayResponse is filled per call, chosen by
     * isResponseArray. Neither is touched when the body is empty, so each keeps its earlier value,
     * which is null on a fresh instance.
     */
    protected JSONObject jsonResponse;
    protected JSONArray jsonArrayResponse;
    /**
     * Daca raspunsul este sub forma de json array se cauta acele obiecte
     */
    protected boolean isResponseArray = false;
    /**
     * When true, the request runs only if needUpdate() returns true. setForceRefresh sets it to
     * false so the request runs regardless of needUpdate.
     */
    protected boolean isCheckUpdate = true;
    /**
     * update and async choose the method in a fixed order: DELETE when this is true, else POST
     * when postJson is set, else PATCH when patchJson is set, else GET. Setting two of them sends
     * only the first in that order.
     */
    protected boolean isDeleteRequest = false;
    /**
     * Serialized with toString as the body of a POST, and also written in full to the info log
     * before sending; patchJson is handled the same way for PATCH.
     */
    protected JSONObject postJson = null;
    protected JSONObject patchJson = null;
    /**
     * Static, so one session id is shared by every request object. async adds it as a SESSIONID
     * header whenever it is non-empty, while update sends no SESSIONID header at all.
     */
    protected static String session_id;
    /**
     * Static login value, exposed only through getSessionLogin.
     */
    protected static String session_login;
    protected String mVKey = null;
    /**
     * Progress widget for the current async call. async shows it, and whichever of onFailure,
     * onResponse or the enqueue error path ends that call hides it.
     */
    ProgressView progress = null;
    /**
     * Call number and start time of the latest async call on this instance, read back in
     * onResponse for the timing log line; a second async call on the same instance overwrites
     * both.
     */
    int asyncCallId;
    long asyncStart;

    /**
     * Two-argument form: no query string and the default type "museum".
     */
    WSBase(Context context, String key) {
        mContext = context;
        mVKey = key;
        mKey = key;
        mParams = null;
    }

    /**
     * @param key      cheia serviciului web
     * @param parametr parametrii care insotesc cheia, fara semnul ? la inceput
     */
    WSBase(Context context, String key, String parametr) {
        mContext = context;
        mVKey = key;
        mKey = key;
        mParams = parametr;
    }

    /**
     * @param key      cheia serviciului web
     * @param parametr parametrii care insotesc cheia, fara semnul ? la inceput
     */
    WSBase(Context context, String type, String key, String parametr) {
        mContext = context;
        mVKey = key;
        mKey = key;
        mParams = parametr;
        // Only this constructor changes mType, which becomes the first path segment of the URL;
        // type "x" yields base + "x/" + wsVersion + "/" + key + "/".
        mType = type;
    }

    /**
     * True only for a non-null, non-empty session id; async applies the same test before adding
     * the SESSIONID header.
     */
    public static boolean isSessionId() {
        return session_id != null && session_id.length() > 0;
    }

    public static String getSessionLogin() {
        return session_login;
    }

    /**
     * Returns this so it can be chained before the call, as in request.setForceRefresh().async().
     * Once set, the instance skips needUpdate for every later call, since no shown code sets the
     * flag back to true.
     */
    public WSBase setForceRefresh() {
        isCheckUpdate = false;
        return this;
    }

    /**
     * Joins the base address, mType, AppConfig.wsVersion and mKey with slashes and always ends the
     * path with a slash; a non-null mParams goes after "/?". With type "museum", key "items" and
     * params "page=2", the result is base + "museum/" + wsVersion + "/items/?page=2". mParams is
     * concatenated exactly as given, with no encoding here.
     */
    private String buildURL() {
        return mParams == null ? WS + mType + "/" + AppConfig.wsVersion + "/" + mKey + "/"
                : WS + mType + "/" + AppConfig.wsVersion + "/" + mKey + "/?" + mParams;
    }

    /**
     * Builds a new client for every call, so no client state is shared between calls. For https
     * URLs the client gets its own Dispatcher capped at five concurrent requests; any other URL
     * gets a client with OkHttp's default settings.
     */
    private OkHttpClient createClient(boolean https) {
        OkHttpClient client;
        if (https) {
            final Dispatcher d = new Dispatcher();
            d.setMaxRequests(5);
            OkHttpClient.Builder builder = new OkHttpClient.Builder().dispatcher(d);
            client = builder.build();
        } else {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Se conecteaza la webservice, citeste raspunsul, si apoleaza metoda de
     * deserializare
     *
     * @throws Exception
     */
    public int update() throws Exception {
        // Synchronous path: it blocks the calling thread for the whole network round trip, so on
        // Android it has to run off the main thread. It returns 1 when a request was sent and
        // deserializeResponse ran, and 0 when isCheckUpdate is set and needUpdate() declines.
        // Network and parse failures are thrown to the caller and never reach deserializeError.
        if (!isCheckUpdate || needUpdate()) {
            final String url = buildURL();
            final OkHttpClient client = createClient(url.startsWith("https"));
            final int call;
            // Takes the next value of the shared counter for this call's log lines; async gets the
            // same numbering with a pre-increment.
            callCount++;
            call = callCount;
            Log.d("WSBase", "Fetching data from URL " + url);

            final long stampStart = System.currentTimeMillis();
            Request.Builder builder = new Request.Builder();
            // DELETE is sent without a body, while the POST and PATCH branches log the full JSON
            // before attaching it.
            if (isDeleteRequest) {
                Log.i("WSBase", url);
                builder.url(url).delete();
            }else if(postJson != null){
                Log.i("WSBase", "post : "+url);
                Log.i("WSBase", "json : " + postJson.toString());
                RequestBody body = RequestBody.create(JSON, postJson.toString());
                builder.url(url).post(body);
            }else if(patchJson != null){
                Log.i("WSBase", "patch : "+url);
                Log.i("WSBase", "json : " + patchJson.toString());
                RequestBody body = RequestBody.create(JSON, patchJson.toString());
                builder.url(url).patch(body);
            } else {
                Log.i("WSBase",url);
                builder.url(url);
            }
            // The language tag is the device locale's language code with "-US" appended whatever
            // the country. A French locale therefore sends "fr-US" and an English one "en-US".
            builder.addHeader("language", Locale.getDefault().getLanguage()+"-US");
            builder.addHeader("User-Agent", AppConfig.userAgent);
            builder.addHeader("X-APP-ID", "YOUR_APP_ID");
            // The device id comes from getUniqueID, which dereferences the context. With a null
            // mContext the call fails here, and the exception is thrown out of update.
            builder.addHeader("X-DEVICE-ID", getUniqueID(getContext()));
            builder.addHeader("X-APP-CODE", WSApp.getCode());
            builder.addHeader("X-VERSION", "2.1.5");

            Request request = builder.build();

            // execute blocks until the response headers arrive. An IOException from the network is
            // not caught here and propagates out of update.
            final Response response = client.newCall(request).execute();
            // string() reads the whole body into memory and closes it, so the response needs no
            // separate close afterwards.
            responseString = response.body().string();
            // The elapsed time covers the round trip and reading the body.
            final long timeElapsed = System.currentTimeMillis() - stampStart;
            Log.d("WSBase", mKey + " ... (" + call + ") received " + responseString.length() + " bytes in " + timeElapsed + "ms");

            responseCode = response.code();
            // An empty body skips parsing altogether, yet deserializeResponse below still runs. An
            // empty reply, for example, reaches it with both parsed fields unchanged.
            if(responseString != null && responseString.length() > 0) {
                // A body that is not valid JSON of the expected shape makes the constructor throw;
                // one such case is an array when isResponseArray is false. The catch replaces that
                // error with a generic Exception, so the caller sees this message instead of the
                // parser's.
                if (isResponseArray) {
                    try {
                        jsonArrayResponse = new JSONArray(responseString);
                        if(jsonArrayResponse == null) throw new Exception("Error: the json array response is null. Cannot continue the deserialization process");
                    } catch (Exception e) {
                        throw new Exception("Error: the json array response is null. Cannot continue the deserialization process");
                    }
                } else {
                    try {
                        jsonResponse = new JSONObject(responseString);
                        if(jsonResponse == null) throw new Exception("Error: the json response is null. Cannot continue the deserialization process");
                    } catch (Exception e) {
                        throw new Exception("Error: the json response is null. Cannot continue the deserialization process");
                    }
                }
            }
            // Runs for any status code, so a 404 or 500 with a JSON body is handed to
            // deserializeResponse with responseCode set; telling success from failure is left to
            // that method.
            deserializeResponse();
            return 1;
        }
        return 0;
    }

    /**
     * Starts the request without a progress widget.
     */
    public int async() {
        return async(null);
    }

    /**
     * Non-blocking path: builds the same request as update plus an optional SESSIONID header,
     * enqueues it and returns at once. It returns 1 when the request was enqueued, and also when
     * building it failed, in which case deserializeError has already run. It returns 0 when
     * needUpdate() declined; then no callback ever fires and the widget is never shown.
     */
    public int async(ProgressView progress) {

        if (!isCheckUpdate || needUpdate()) {
            try {
                // The widget is stored before it is shown, so the callbacks, which run later on
                // OkHttp's thread, can hide the same widget.
                this.progress = progress;
                if (progress != null) {
                    progress.show();
                }
                final String url = buildURL();
                final OkHttpClient client = createClient(url.startsWith("https"));
                // Pre-increment gives the same numbering as update's increment-then-read.
                asyncCallId = ++callCount;
                Log.d(getClass().getSimpleName(), "Fetching data from URL (" + asyncCallId + ") " + url);

                // The start time is taken before the request is built, so the logged time includes
                // building and queueing as well as the round trip.
                asyncStart = System.currentTimeMillis();
                Request.Builder builder = new Request.Builder();
                if (isDeleteRequest) {
                    Log.i(getClass().getSimpleName(), url);
                    builder.url(url).delete();
                }else if(postJson != null){
                    Log.i(getClass().getSimpleName(), "post : "+url);
                    Log.i(getClass().getSimpleName(), "json : " + postJson.toString());
                    RequestBody body = RequestBody.create(JSON, postJson.toString());
                    builder.url(url).post(body);
                }else if(patchJson != null){
                    Log.i(getClass().getSimpleName(), "patch : "+url);
                    Log.i(getClass().getSimpleName(), "json : " + patchJson.toString());
                    RequestBody body = RequestBody.create(JSON, patchJson.toString());
                    builder.url(url).patch(body);
                } else {
                    Log.i(getClass().getSimpleName(),url);
                    builder.url(url);
                }

                builder.addHeader("language", Locale.getDefault().getLanguage()+"-US");
                builder.addHeader("User-Agent", AppConfig.userAgent);
                builder.addHeader("X-APP-ID", "YOUR_APP_ID");
                builder.addHeader("X-DEVICE-ID", getUniqueID(getContext()));
                builder.addHeader("X-APP-CODE", WSApp.getCode());
                builder.addHeader("X-VERSION", "2.1.5");
                if (session_id != null && session_id.length() > 0) {
                    builder.addHeader("SESSIONID", session_id);
                }

                Request request = builder.build();
                // OkHttp runs the call on its dispatcher thread. It later calls onFailure or
                // onResponse on this object on that background thread, not on the thread that
                // called async.
                client.newCall(request).enqueue(this);
            } catch (Exception ex) {
                if (progress != null) {
                    progress.hide();
                }

                deserializeError();
                ex.printStackTrace();
            }
            return 1;
        }
        return 0;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (progress != null) {
            progress.hide();
        }

        deserializeError();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            responseString = response.body().string();
            final long timeElapsed = System.currentTimeMillis() - asyncStart;
            Log.d(getClass().getSimpleName(), mKey + " ... (" + asyncCallId + ") received " + responseString.length() + " bytes in " + timeElapsed + "ms");

            responseCode = response.code();
            if(responseString != null && responseString.length() > 0) {
                if (isResponseArray) {
                    try {
                        jsonArrayResponse = new JSONArray(responseString);
                        if(jsonArrayResponse == null) throw new Exception("Error: the json array response is null. Cannot continue the deserialization process");
                    } catch (Exception e) {
                        throw new Exception("Error: the json array response is null. Cannot continue the deserialization process");
                    }
                } else {
                    try {
                        jsonResponse = new JSONObject(responseString);
                        if(jsonResponse == null) throw new Exception("Error: the json response is null. Cannot continue the deserialization process");
                    } catch (Exception e) {
                        throw new Exception("Error: the json response is null. Cannot continue the deserialization process");
                    }
                }
            }
            deserializeResponse();
        } catch (Exception ex) {
            deserializeError();
            ex.printStackTrace();
        }

        // The widget is hidden after deserialization on both the success and the error path, so it
        // stays visible while the subclass processes the reply.
        if (progress != null) {
            progress.hide();
        }
    }

    /**
     * Obtine contextul
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Called once per completed request, after responseCode, responseString and the matching
     * parsed field are set. In async mode it runs on OkHttp's background thread.
     */
    abstract protected void deserializeResponse();

    /**
     * Called only from the async path: when the request cannot be built, when OkHttp reports a
     * failure, or when parsing or deserializeResponse throws. update never calls it.
     */
    abstract protected void deserializeError();

    /**
     * Interogheaza daca este timpul sau nu sa se faca update.
     */
    protected boolean needUpdate() {

        // The default lets every call fetch. A subclass can override it to skip the request, and
        // update and async then return 0; setForceRefresh bypasses this check.
        return true;
    }

    /**
     * Logs only the exception's message, under the concrete subclass's simple name; the stack
     * trace is not logged.
     */
    protected void exception(Exception exception) {
        Log.e(getClass().getSimpleName(), exception.getMessage());
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the context's content resolver and writes it to the
     * info log on every call. update and async call it once per request for the X-DEVICE-ID
     * header.
     */
    public static String getUniqueID(Context context) {
        final String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("getUniqueID", ANDROID_ID);
        return ANDROID_ID;
    }

    /**
     * Returns the nested object, or null when the key is missing, null or holds a non-object,
     * logging the key. Unlike getJSONArray it does not accept a null parent.
     */
    protected static JSONObject getJSONObject(JSONObject object, String key) {
        JSONObject obj;
        try {
            obj = object.getJSONObject(key);
        } catch (JSONException e) {
            Log.e("WSBase", "Error while retreiving [" + key + "]");
            obj = null;
        }
        return obj;
    }

    /**
     * Always returns a non-null array, so callers can loop without checks. It is empty when the
     * parent is null or the key can't be read, the value itself when that is an array, and a
     * one-element array when the key holds a single object. For {"items": {"id": 1}} the result is
     * [{"id": 1}].
     */
    protected static JSONArray getJSONArray(JSONObject object, String key) {
        JSONArray tab = new JSONArray();
        if (object == null) {
            Log.e("WSBase", "The JSONObject received was null");
        } else {
            try {
                tab = object.getJSONArray(key);
            } catch (JSONException e) {
                try {
                    JSONObject jsonObject = object.getJSONObject(key);
                    tab.put(jsonObject);
                } catch (JSONException error) {
                    Log.e("WSBase", "Error while retreiving [" + key + "]");
                }
            }
        }

        return tab;
    }

    /**
     * Returns "" rather than null when the key is missing or JSON null, so results can be used
     * without a null check; a read error is logged and also yields "".
     */
    protected static String getStr(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                Log.e("WSBase", e.getMessage());
            }
        }
        return "";
    }

    /**
     * Missing or null keys give 0. Use the three-argument form where 0 is a real value, as the map
     * coordinate fields here do with -1.
     */
    protected static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    protected static int getInt(JSONObject json, String key, int def) {
        if (json.has(key) && !json.isNull(key)) {
            try {
                return json.getInt(key);
            } catch (JSONException e) {
                Log.e("WSBase", e.getMessage());
            }
        }
        return def;
    }

    /**
     * Same pattern as getInt with a fixed default of 0, so entity ids read through it are 0 when
     * the key is missing.
     */
    protected static long getLong(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) {
            try {
                return json.getLong(key);
            } catch (JSONException e) {
                Log.e("WSBase", e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Reads a double and narrows it to float, so precision beyond about seven significant digits
     * is lost; missing, null or unreadable keys give 0.0f.
     */
    protected static float getFloat(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) {
            try {
                return (float) json.getDouble(key);
            } catch (JSONException e) {
                Log.e("WSBase", e.getMessage());
            }
        }
        return 0.0f;
    }

    /**
     * Missing values give 0.0, so an entity without coordinates gets latitude and longitude 0.0
     * rather than a marker of absence.
     */
    protected static double getDouble(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) {
            try {
                return json.getDouble(key);
            } catch (JSONException e) {
                Log.e("WSBase", e.getMessage());
            }
        }
        return 0.0;
    }

    /**
     * Missing, null or non-boolean values read as false.
     */
    protected static boolean getBool(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) {
            try {
                return json.getBoolean(key);
            } catch (JSONException e) {
                Log.e("WSBase", e.getMessage());
            }
        }
        return false;
    }

    /**
     * Parses a hex RGB string and forces full opacity by adding the alpha byte. For "FF8800",
     * parseInt gives 0x00FF8800 and the sum is 0xFFFF8800. A leading '#' or other non-hex text
     * throws NumberFormatException and gives 0, as does a missing key. For any six-digit value the
     * result is never 0, so 0 marks a missing or unparseable colour.
     */
    protected static int getColor(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) {
            try {
                return 0xFF000000 + Integer.parseInt(json.getString(key), 16);
            } catch (JSONException | NumberFormatException e) {
                Log.e("WSBase", e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Converts a Unix time in seconds to the milliseconds that Java date APIs use; 1500000000
     * becomes 1500000000000. Missing or null keys give 0L, which a date API reads as the epoch.
     */
    protected static long getTimestamp(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) {
            try {
                return json.getLong(key) * 1000L;
            } catch (JSONException e) {
                Log.e("WSBase", e.getMessage());
            }
        }
        return 0L;
    }

    /**
     * Picks one URL from an object of size variants according to MainActivity.getImageSize(). A
     * size of 1 takes "small_retina", 3 takes "big_retina", 4 takes "full" and any other value
     * takes "normal_retina". It returns null when the key is missing or JSON null.
     */
    protected static ResourceEntity getResource(JSONObject json, String key) {
        ResourceEntity res = null;
        if (json.has(key) && !json.isNull(key)) {
            try {
                JSONObject images = json.getJSONObject(key);
                switch (MainActivity.getImageSize()) {
                    case 1:
                        res = ResourceEntity.generatr(getStr(images, "small_retina"));
                        break;
                    case 3:
                        res = ResourceEntity.generatr(getStr(images, "big_retina"));
                        break;
                    case 4:
                        res = ResourceEntity.generatr(getStr(images, "full"));
                        break;
                    default:
                        res = ResourceEntity.generatr(getStr(images, "normal_retina"));
                        break;
                }
                // When the chosen variant yields no resource or an empty URL, the "full" variant
                // is used instead, so an object lacking the size-specific key can still produce an
                // image.
                if (res == null || res.getUrl().length() < 1) {
                    res = ResourceEntity.generatr(getStr(images, "full"));
                }
            } catch (Exception e) {
                // Reached when the value is not an object, for example a plain URL string:
                // getJSONObject threw, so the string itself is used. If that also fails, the first
                // exception's message is logged and null is returned.
                try {
                    res = ResourceEntity.generatr(json.getString(key));
                } catch (Exception err) {
                    Log.e("WSBase", e.getMessage());
                }
            }
        }
        return res;
    }

    /**
     * Reverses getResource's preference: it takes "original", then "full", and falls back to the
     * device-size variant only when neither gives a usable URL. When "original" exists but is
     * empty, "full" is not tried first; the size-based switch runs instead.
     */
    protected static ResourceEntity getOryginalResource(JSONObject json, String key) {
        ResourceEntity res = null;
        if (json.has(key) && !json.isNull(key)) {
            try {
                JSONObject images = json.getJSONObject(key);
                if (images.has("original")) {
                    res = ResourceEntity.generatr(getStr(images, "original"));
                } else if (images.has("full")) {
                    res = ResourceEntity.generatr(getStr(images, "full"));
                }

                if (res == null || res.getUrl().length() < 1) {
                    switch (MainActivity.getImageSize()) {
                        case 1:
                            res = ResourceEntity.generatr(getStr(images, "small_retina"));
                            break;
                        case 3:
                            res = ResourceEntity.generatr(getStr(images, "big_retina"));
                            break;
                        case 4:
                            res = ResourceEntity.generatr(getStr(images, "full"));
                            break;
                        default:
                            res = ResourceEntity.generatr(getStr(images, "normal_retina"));
                            break;
                    }
                }
            } catch (Exception e) {
                try {
                    res = ResourceEntity.generatr(json.getString(key));
                } catch (Exception err) {
                    Log.e("WSBase", e.getMessage());
                }
            }
        }
        return res;
    }

    /**
     * Same variant choice and "full" fallback as getResource, applied to an object already in
     * hand. Any exception is swallowed without logging, and null is returned.
     */
    protected static ResourceEntity parseResource(JSONObject images) {
        ResourceEntity res = null;
        try {
            switch (MainActivity.getImageSize()) {
                case 1:
                    res = ResourceEntity.generatr(getStr(images, "small_retina"));
                    break;
                case 3:
                    res = ResourceEntity.generatr(getStr(images, "big_retina"));
                    break;
                case 4:
                    res = ResourceEntity.generatr(getStr(images, "full"));
                    break;
                default:
                    res = ResourceEntity.generatr(getStr(images, "normal_retina"));
                    break;
            }
            if (res == null || res.getUrl().length() < 1) {
                res = ResourceEntity.generatr(getStr(images, "full"));
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * A photo entry carries its picture as a square-image object under "image"; a missing caption
     * or description becomes "".
     */
    protected static PhotoEntity parsePhotoEntity(JSONObject parsePhotoEntity) {
        final PhotoEntity res = new PhotoEntity();
        res.setImage(getSquareImage(parsePhotoEntity,"image"));
        res.setCaption(getStr(parsePhotoEntity,"caption"));
        res.setDescription(getStr(parsePhotoEntity,"description"));
        return res;
    }

    /**
     * Always returns an entity, empty when the key is missing or null. The full image is
     * "original" if present, else "full"; the square thumbnail is "square" for image size 1 or
     * less and "square_retina" above that. getString throws on a missing key, so without
     * "original" or "full" the error is logged and the square image is never set either.
     */
    protected static SquareImageEntity getSquareImage(JSONObject json, String key) {
        SquareImageEntity res = new SquareImageEntity();
        if (json.has(key) && !json.isNull(key)) {
            try {
                JSONObject images = json.getJSONObject(key);
                if (images.has("original")) {
                    res.setFull(ResourceEntity.generatr(images.getString("original")));
                } else {
                    res.setFull(ResourceEntity.generatr(images.getString("full")));
                }

                if (MainActivity.getImageSize() <= 1) {
                    res.setSquare(ResourceEntity.generatr(images.getString("square")));
                } else {
                    res.setSquare(ResourceEntity.generatr(images.getString("square_retina")));
                }
            } catch (Exception e) {
                Log.e("WSBase", e.getMessage());
            }

        }
        return res;
    }

    /**
     * Returns an empty AppVideoEntity rather than null when the key is missing, null or not an
     * object, so the video can be read without a null check. getAudioEntity, by contrast, returns
     * null in the same cases.
     */
    protected static AppVideoEntity getAppVideoEntity(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) {
            try {
                JSONObject obj = json.getJSONObject(key);
                return parseAppVideoEntity(obj);
            } catch (Exception e) {
                Log.e("WSBase", e.getMessage());
            }
        }
        return new AppVideoEntity();
    }

    /**
     * Top-level fields come straight from the object. The playable file and its preview image come
     * from the nested "video" object, with the file read from "android_video". A "video" that is
     * not an object is logged and leaves those two unset.
     */
    public static AppVideoEntity parseAppVideoEntity(JSONObject json) {
        AppVideoEntity e = new AppVideoEntity();
        e.setId(getLong(json, "id"));
        e.setIframe(getStr(json, "iframe"));
        e.setName(getStr(json, "name"));
        e.setIntro_video(getBool(json, "intro_video"));
        e.setOrder(getInt(json, "order"));
        e.setYoutube_id(getStr(json, "youtube_id"));
        if (json.has("video")) {
            try {
                JSONObject video = json.getJSONObject("video");
                e.setVideo(getStr(video, "android_video"));
                e.setImage(getResource(video, "image"));
            } catch (JSONException e1) {
                Log.e("WSBase", e1.getMessage());
            }
        }
        return e;
    }

    /**
     * date_added arrives in seconds and is stored in milliseconds through getTimestamp.
     */
    protected static NewsEntity parseNewsEntity(JSONObject json) {
        NewsEntity e = new NewsEntity();
        e.setId(getLong(json, "id"));
        e.setTitle(getStr(json, "title"));
        e.setDescription(getStr(json, "description"));
        e.setDate_added(getTimestamp(json, "date_added"));
        e.setDefault_image(getResource(json, "default_image"));
        return e;
    }

    /**
     * List form of an exhibit. The detail form below adds description, items and event times, but
     * it reads neither short_description nor the exhibition flag.
     */
    protected static ExhibitsEntity parseExhibitsEntity(JSONObject json) {
        ExhibitsEntity e = new ExhibitsEntity();
        e.setId(getLong(json, "id"));
        e.setBanner_image(getResource(json, "banner_image"));
        e.setName(getStr(json, "name"));
        e.setOrder(getInt(json, "order"));
        e.setSite(getInt(json, "site"));
        e.setShort_desctription(getStr(json, "short_description"));
        e.setPage_image(getResource(json, "page_image"));
        e.setExhibition(getBool(json, "exhibition"));
        return e;
    }

    protected static ExhibitsDetailEntity parseExhibitsDetailEntity(JSONObject json) {
        ExhibitsDetailEntity e = new ExhibitsDetailEntity();
        e.setId(getLong(json, "id"));
        e.setBanner_image(getResource(json, "banner_image"));
        e.setName(getStr(json, "name"));
        e.setOrder(getInt(json, "order"));
        e.setSite(getInt(json, "site"));
        e.setPage_image(getResource(json, "page_image"));
        e.setDescription(getStr(json, "description"));
        // One non-object element drops the whole items list, because the JSONException aborts the
        // loop before setItems. A missing key leaves the list unset rather than empty.
        if (json.has("items")) {
            try {
                JSONArray imageItems = getJSONArray(json, "items");
                ArrayList<ItemEntity> items = new ArrayList<ItemEntity>();
                for (int i = 0; i < imageItems.length(); i++) {
                    items.add(parseItemEntity(imageItems.getJSONObject(i)));
                }
                e.setItems(items);
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        // The same all-or-nothing rule applies to event_times; each entry nests its event under
        // "event", as parseEventTimeEntity expects.
        if (json.has("event_times")) {
            try {
                JSONArray itiniaryItems = getJSONArray(json, "event_times");
                ArrayList<EventTimeEntity> timeEntities = new ArrayList<EventTimeEntity>();
                for (int i = 0; i < itiniaryItems.length(); i++) {
                    timeEntities.add(parseEventTimeEntity(itiniaryItems.getJSONObject(i)));
                }
                e.seteVentTimeEntities(timeEntities);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return e;
    }

    /**
     * Builds the list form of an item with its categories, image, audio, map position, locations
     * and site section.
     */
    protected static ItemEntity parseItemEntity(JSONObject json) {
        ItemEntity e = new ItemEntity();
        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setDescription(getStr(json, "description"));
        e.setIn_app_purchase(getBool(json, "in_app_purchase"));
        e.setOnly_view_at_museum(getBool(json, "only_view_at_museum"));
        e.setHas_ar_sdks(getBool(json, "has_ar_sdks"));
        // Categories are all-or-nothing: one non-object entry aborts the loop before
        // setCategories, leaving the field unset.
        if (json.has("categories")) {
            try {
                JSONArray categories = getJSONArray(json, "categories");
                ArrayList<CategoryEntity> categoryEntities = new ArrayList<CategoryEntity>();
                for (int i = 0; i < categories.length(); i++) {
                    categoryEntities.add(parseCategoryEntity(categories.getJSONObject(i)));
                }
                e.setCategories(categoryEntities);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        e.setImage(getSquareImage(json, "image"));
        e.setAudioEntity(getAudioEntity(json, "audio"));
        e.setDownload_initial_data(getBool(json, "download_initial_data"));
        // Missing map coordinates become -1 rather than 0, so an item without a map position
        // differs from one placed at the origin.
        e.setMap_x_dimension(getInt(json, "map_x_dimension", -1));
        e.setMap_y_dimension(getInt(json, "map_y_dimension", -1));
        // Locations catch errors per element, so a bad entry is skipped and the rest are still
        // added.
        if (json.has("locations")) {
            JSONArray jsonArray = getJSONArray(json, "locations");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    e.addLocations(parseLocationEntity(jsonArray.getJSONObject(i)));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        e.setOrder_num(getInt(json, "order_num"));
        // A site_section that is present but not an object yields an empty SiteSectionEntity,
        // while a missing key leaves the field unset.
        if (json.has("site_section")) {
            try {
                e.setSiteSectionEntity(parseSiteSectionEntity(json.getJSONObject("site_section")));
            } catch (JSONException e1) {
                e1.printStackTrace();
                e.setSiteSectionEntity(new SiteSectionEntity());
            }
        }
        e.setStatus(getInt(json, "status"));
        e.setTreasure_hunt(getBool(json, "treasure_hunt"));

        // youtube_id is set only when the key exists, so an absent key leaves the entity's own
        // starting value, while a JSON null sets "".
        if (json.has("youtube_id")) {
            e.setYoutube_id(getStr(json, "youtube_id"));
        }
        return e;
    }

    /**
     * Detail form of an item: the list-form fields plus app, descriptions, AR SDKs, children,
     * photos, beacons and the related-games flag. Missing photos become an empty list, while the
     * other collections stay unset when their key is absent.
     */
    protected static ItemDetailEntity parseItemDetailEntity(JSONObject json) {
        ItemDetailEntity e = new ItemDetailEntity();
        e.setId(getLong(json, "id"));
        e.setApp(getInt(json, "app"));
        e.setName(getStr(json, "name"));
        e.setDescription(getStr(json, "description"));
        e.setIn_app_purchase(getBool(json, "in_app_purchase"));
        e.setOnly_view_at_museum(getBool(json, "only_view_at_museum"));

        if (json.has("descriptions")) {
            final ArrayList<DescriptionEntity> descriptions = new ArrayList<>();
            try {
                // Reads the array directly instead of through getJSONArray, so a single object
                // here throws. The catch keeps the descriptions parsed before the failure, and
                // that partial, possibly empty, list is still set below.
                JSONArray JSONdescs = json.getJSONArray("descriptions");
                for (int i = 0; i < JSONdescs.length(); i++) {
                    JSONObject jsonObject = JSONdescs.getJSONObject(i);
                    DescriptionEntity des = new DescriptionEntity();
                    des.setDescription(getStr(jsonObject, "description"));
                    des.setName(getStr(jsonObject, "name"));
                    descriptions.add(des);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            e.setDescriptionsEntity(descriptions);
        }

        // AR entries are added one at a time, so entries before a bad element are kept and the
        // rest are skipped.
        if (json.has("ar_sdks")) {
            try {
                JSONArray ar_sdks = getJSONArray(json, "ar_sdks");
                for (int i = 0; i < ar_sdks.length(); i++) {
                    e.addAr_sdks(parseAREntity(ar_sdks.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        if (json.has("categories")) {
            try {
                JSONArray categories = getJSONArray(json, "categories");
                ArrayList<CategoryEntity> categoryEntities = new ArrayList<CategoryEntity>();
                for (int i = 0; i < categories.length(); i++) {
                    categoryEntities.add(parseCategoryEntity(categories.getJSONObject(i)));
                }
                e.setCategories(categoryEntities);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // Children use the short ItemInfoEntity form; each element is parsed in its own try, so
        // one bad entry is skipped and the others kept.
        if (json.has("children")) {
            JSONArray children = getJSONArray(json, "children");
            ArrayList<ItemInfoEntity> childs = new ArrayList<ItemInfoEntity>();
            for (int i = 0; i < children.length(); i++) {
                try {
                    childs.add(parseItemInfoEntity(children.getJSONObject(i)));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            e.setChildren(childs);
        }
        e.setImage(getSquareImage(json, "image"));
        e.setAudioEntity(getAudioEntity(json, "audio"));
        e.setDownload_initial_data(getBool(json, "download_initial_data"));
        e.setHas_any_related_games(getBool(json, "has_any_related_games"));
        e.setMap_x_dimension(getInt(json, "map_x_dimension", -1));
        e.setMap_y_dimension(getInt(json, "map_y_dimension", -1));
        if (json.has("locations")) {
            JSONArray jsonArray = getJSONArray(json, "locations");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    e.addLocations(parseLocationEntity(jsonArray.getJSONObject(i)));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        e.setOrder_num(getInt(json, "order_num"));
        if (json.has("site_section")) {
            try {
                e.setSiteSectionEntity(parseSiteSectionEntity(json.getJSONObject("site_section")));
            } catch (JSONException e1) {
                e1.printStackTrace();
                e.setSiteSectionEntity(new SiteSectionEntity());
            }
        }
        e.setStatus(getInt(json, "status"));
        e.setTreasure_hunt(getBool(json, "treasure_hunt"));
        if (json.has("photos")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "photos");
                ArrayList<PhotoEntity> photos = new ArrayList<PhotoEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    photos.add(parsePhotoEntity(jsonArray.getJSONObject(i)));
                }
                e.setPhotos(photos);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            e.setPhotos(new ArrayList<PhotoEntity>());
        }
        // Beacons are full entities with their surveys, trivia and item ids; a bad element stops
        // the loop, but the beacons already added stay.
        if (json.has("beacons")) {
            try {
                JSONArray beacons = getJSONArray(json, "beacons");
                for (int i = 0; i < beacons.length(); i++) {
                    e.addBeacon(parseBeaconsEntity(beacons.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("youtube_id")) {
            e.setYoutube_id(getStr(json, "youtube_id"));
        }
        return e;
    }

    /**
     * Each location places the item in one site section; its coordinates default to -1 and the
     * section id to 0 when missing.
     */
    protected static LocationEntity parseLocationEntity(JSONObject json) {
        LocationEntity locationEntity = new LocationEntity();
        locationEntity.setMap_x_dimension(getInt(json, "map_x_dimension", -1));
        locationEntity.setMap_y_dimension(getInt(json, "map_y_dimension", -1));
        locationEntity.setSite_section_id(getLong(json, "site_section_id"));
        return locationEntity;
    }

    /**
     * The id is read with getInt here, unlike the long ids most entities use.
     */
    protected static AREntity parseAREntity(JSONObject json) {
        AREntity entity = new AREntity();
        entity.setId(getInt(json, "id"));
        entity.setName(getStr(json, "name"));
        entity.setCode(getStr(json, "code"));
        entity.setInstruction_text(getStr(json, "instruction_text"));
        entity.setInstruction_image(getResource(json, "instruction_image"));
        return entity;
    }

    /**
     * When background_photo exists, it provides both the device-sized image and the largest
     * variant via getOryginalResource. Otherwise the device-sized background comes from
     * details_photo, and the original-size field stays unset. The sort order is read from
     * "order_num".
     */
    protected static CategoryEntity parseCategoryEntity(JSONObject json) {
        CategoryEntity entity = new CategoryEntity();
        entity.setApp(getInt(json, "app"));
        entity.setDefault_photo(getResource(json, "default_photo"));
        if (json.has("background_photo")) {
            entity.setBackground_photo(getResource(json, "background_photo"));
            entity.setBg_oryginal_photo(getOryginalResource(json, "background_photo"));
        } else {
            entity.setBackground_photo(getResource(json, "details_photo"));
        }
        entity.setHas_children(getBool(json, "has_children"));
        entity.setId(getLong(json, "id"));
        entity.setItems_count(getInt(json, "items_count"));
        entity.setLevel(getInt(json, "level"));
        entity.setSortOrder(getInt(json, "order_num"));
        entity.setName(getStr(json, "name"));
        entity.setRegion_category(getBool(json, "region_category"));
        entity.setVideo_category(getBool(json, "video_category"));
        entity.setCatalog_category(getBool(json, "catalog_category"));
        entity.setGarden_category(getBool(json, "garden_category"));
        entity.setAnimal_category(getBool(json, "animal_category"));
        return entity;
    }

    /**
     * Id, name, image and the closure flag come from the nested "event" object, while start and
     * end times come from the outer object, converted from seconds to milliseconds. A missing or
     * malformed "event" still yields an entity with its times set.
     */
    protected static EventTimeEntity parseEventTimeEntity(JSONObject json) {
        EventTimeEntity e = new EventTimeEntity();
        if (json.has("event")) {
            try {
                JSONObject event = json.getJSONObject("event");
                e.setId(getLong(event, "id"));
                e.setName(getStr(event, "name"));
                e.setImage(getResource(event, "default_image"));
                e.setMuseumClosedDuringEvent(getBool(event, "museum_closed_during_event"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        e.setStart_date(getTimestamp(json, "start_time"));
        e.setEnd_date(getTimestamp(json, "end_time"));
        return e;
    }

    /**
     * Opening-hours row; start and end times stay as the server's strings and are not converted.
     */
    private DayEntity parseDayEntity(JSONObject json) {
        DayEntity entity = new DayEntity();
        entity.setDay(getInt(json, "day"));
        entity.setEnd_time(getStr(json, "end_time"));
        entity.setStart_time(getStr(json, "start_time"));
        return entity;
    }

    /**
     * Duration is read as a float, and a missing audio URL becomes "".
     */
    protected static AudioEntity parseAudioEntity(JSONObject json) {
        AudioEntity audio = new AudioEntity();
        audio.setAudio(getStr(json, "audio"));
        audio.setDuration(getFloat(json, "duration"));
        return audio;
    }

    /**
     * Returns null when the key is missing, null or not an object, so every audio field filled
     * through it may be null.
     */
    protected static AudioEntity getAudioEntity(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) {
            try {
                return parseAudioEntity(json.getJSONObject(key));
            } catch (JSONException e) {
                Log.e("WSBase", e.getMessage());
            }
        }
        return null;
    }

    /**
     * An instance method, unlike most parsers here, because it calls the private instance method
     * parseDayEntity. Days and photos are all-or-nothing lists, and missing keys leave them unset.
     */
    protected DineGiftEntity parseDineGiftEntity(JSONObject json) {
        DineGiftEntity e = new DineGiftEntity();
        if (json.has("days")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "days");
                ArrayList<DayEntity> dayEntities = new ArrayList<DayEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    dayEntities.add(parseDayEntity(jsonArray.getJSONObject(i)));
                }
                e.setDays(dayEntities);
            } catch (JSONException e1) {
                Log.e("WSBase", e1.getMessage());
            }
        }
        if (json.has("photos")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "photos");
                ArrayList<PhotoEntity> photos = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    photos.add(parsePhotoEntity(jsonArray.getJSONObject(i)));
                }
                e.setPhotos(photos);
                Log.i("WAS SET: ", Integer.toString(photos.size()));
            } catch (JSONException e1) {
                Log.e("WSBase", e1.getMessage());
            }
        }
        e.setApp(getInt(json, "app"));
        e.setOrder(getInt(json, "order"));
        e.setDescription(getStr(json, "description"));
        e.setHours(getStr(json, "hours"));
        e.setId(getLong(json, "id"));
        e.setInfo_name(getStr(json, "info_name"));
        // The location text is read from the "locations" key as a string.
        e.setLocation(getStr(json, "locations"));
        e.setMain_photo(getResource(json, "main_photo"));
        e.setMap_image(getResource(json, "map_image"));
        e.setMap_x(getInt(json, "map_x"));
        e.setMap_y(getInt(json, "map_y"));
        return e;
    }

    /**
     * Missing items become an empty list; a profile that is not an object is printed and left
     * unset. The timestamp is converted from seconds to milliseconds.
     */
    protected StaffPickEntity parseStaffPickEntity(JSONObject json) {
        StaffPickEntity e = new StaffPickEntity();
        e.setApp(getInt(json, "app"));
        e.setBackground_photo(getResource(json, "background_photo"));
        e.setDate(getStr(json, "date"));
        e.setId(getInt(json, "id"));
        if (json.has("items")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "items");
                ArrayList<ItemEntity> items = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    items.add(parseItemEntity(jsonArray.getJSONObject(i)));
                }
                e.setItems(items);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            e.setItems(new ArrayList<ItemEntity>());
        }

        e.setName(getStr(json, "name"));

        if (json.has("profile")) {
            try {
                JSONObject object = json.getJSONObject("profile");
                ProfileEntity profileEntity = parseProfileEntity(object);
                e.setProfile(profileEntity);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        e.setTimestamp(getTimestamp(json, "timestamp"));
        e.setWhy_i_picked(getStr(json, "why_i_picked"));
        return e;
    }

    /**
     * A missing bio is stored as "", the same value getStr gives for a JSON null.
     */
    protected ProfileEntity parseProfileEntity(JSONObject json) {
        ProfileEntity e = new ProfileEntity();
        e.setName(getStr(json, "name"));
        e.setId(getInt(json, "id"));
        e.setProfile_photo(getResource(json, "profile_photo"));
        e.setTitle(getStr(json, "title"));

        if (json.has("bio")) {
            e.setBio(getStr(json, "bio"));
        } else {
            e.setBio("");
        }

        return e;
    }

    /**
     * Plain field copy; ids are ints here, and missing texts are "".
     */
    protected InfoEntity parseInfoEntity(JSONObject json) {
        InfoEntity e = new InfoEntity();
        e.setApp(getInt(json, "app"));
        e.setDescription(getStr(json, "description"));
        e.setId(getInt(json, "id"));
        e.setOrder(getInt(json, "order"));
        e.setTitle(getStr(json, "title"));
        e.setBanner_image(getResource(json, "banner_image"));
        e.setDetails_photo(getResource(json, "details_photo"));
        return e;
    }

    /**
     * Each element of "images" is an object whose variants sit under its own "image" key. A
     * missing "images" gives an empty list, while one non-object element drops the whole list.
     */
    protected EventEntity parseEventEntity(JSONObject json) {
        EventEntity e = new EventEntity();
        e.setDescription(getStr(json, "description"));
        e.setName(getStr(json, "name"));
        e.setSite(getInt(json, "site"));
        e.setSite_section(getInt(json, "site_section"));
        e.setId(getInt(json, "id"));
        e.setDefault_image(getResource(json, "default_image"));
        if (json.has("images")) {
            try {
                ArrayList<ResourceEntity> resourceEntities = new ArrayList<>();
                JSONArray jsonArray = getJSONArray(json, "images");
                for (int i = 0; i < jsonArray.length(); i++) {
                    resourceEntities.add(getResource(jsonArray.getJSONObject(i), "image"));
                }
                e.setImages(resourceEntities);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            e.setImages(new ArrayList<ResourceEntity>());
        }
        return e;
    }

    /**
     * Parses a tour with its images, site section, ordered sections and stops; a missing starting
     * point is -1 on both axes.
     */
    protected TourEntity parseTourEntity(JSONObject json) {
        TourEntity e = new TourEntity();
        e.setDescription(getStr(json, "description"));
        e.setId(getInt(json, "id"));
        e.setName(getStr(json, "name"));
        e.setOrder_num(getInt(json, "order_num"));
        e.setSelf_guides(getBool(json, "self_guides"));
        e.setTour_items_count(getInt(json, "tour_items_count"));
        e.setDuration(getStr(json, "duration"));
        e.setNearby_tour(getBool(json, "nearby_tour"));
        e.setStarting_x_point(getInt(json, "starting_x_point", -1));
        e.setStarting_y_point(getInt(json, "starting_y_point", -1));
        e.setLocation(getStr(json, "starting_location"));
        e.setCost(getStr(json, "cost"));
        if (json.has("images")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "images");
                ArrayList<ResourceEntity> images = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    images.add(getResource(jsonArray.getJSONObject(i), "image"));
                }
                e.setImages(images);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("site_section")) {
            try {
                JSONObject jsonObject = json.getJSONObject("site_section");
                e.setSiteSectionEntity(parseSiteSectionEntity(jsonObject));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("tour_sections")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "tour_sections");
                for (int i = 0; i < jsonArray.length(); i++) {
                    e.addTourSections(parseTourSectionsEntity(jsonArray.getJSONObject(i)));
                }
                // Sorts the list returned by getTour_sections in place by order_num ascending,
                // whatever order the server sent, so order_num 3, 1, 2 becomes 1, 2, 3.
                // Collections.sort is stable, so sections with equal order_num keep their server
                // order. If an element failed to parse, the catch skips the sort for the sections
                // already added.
                if (e.getTour_sections() != null && e.getTour_sections().size() > 1) {
                    Collections.sort(e.getTour_sections(), new Comparator<TourSectionsEntity>() {
                        @Override
                        public int compare(TourSectionsEntity lhs, TourSectionsEntity rhs) {
                            return lhs.getOrder_num() < rhs.getOrder_num() ? -1
                                    : (lhs.getOrder_num() > rhs.getOrder_num() ? 1 : 0);
                        }
                    });
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // Stops are not sorted; they keep the server's order.
        if (json.has("tour_items")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "tour_items");
                ArrayList<TourItemEntity> tourItemEntities = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    tourItemEntities.add(parseTourItemEntity(jsonObject));
                }
                e.setTourItemEntities(tourItemEntities);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return e;
    }

    /**
     * Combines two levels. The stop's own map, overlay, transition audio and tour-map coordinates
     * come from the outer object. Identity, texts, media, beacons and photos come from the nested
     * "item", and without an "item" only the outer fields are set.
     */
    private TourItemEntity parseTourItemEntity(JSONObject json) {
        TourItemEntity e = new TourItemEntity();
        e.setIntro(getStr(json, "intro"));
        e.setTour_map(getResource(json, "tour_map"));
        e.setTour_overlay(getResource(json, "tour_overlay"));
        e.setTransition_audio(getAudioEntity(json, "transition_audio"));
        // The outer map_x_dimension and map_y_dimension become the tour-map coordinates, not the
        // item's map position, which comes from the item's locations below.
        e.setTour_map_x_dimension(getInt(json, "map_x_dimension", -1));
        e.setTour_map_y_dimension(getInt(json, "map_y_dimension", -1));
        e.setOnly_view_at_museum(getBool(json, "only_view_at_museum"));
        if (json.has("item")) {
            try {
                JSONObject item = json.getJSONObject("item");
                e.setId(getLong(item, "id"));
                e.setName(getStr(item, "name"));
                e.setOrder_num(getInt(item, "order_num"));
                e.setImage(getSquareImage(item, "image"));
                e.setDescription(getStr(item, "description"));
                e.setImage(getSquareImage(item, "image"));
                e.setAudio(getAudioEntity(item, "audio"));
                if (item.has("descriptions")) {
                    JSONArray descriptions = getJSONArray(item, "descriptions");
                    for (int i = 0; i < descriptions.length(); i++) {
                        try {
                            JSONObject jsonObject = descriptions.getJSONObject(i);
                            DescriptionEntity des = new DescriptionEntity();
                            des.setDescription(getStr(jsonObject, "description"));
                            des.setName(getStr(jsonObject, "name"));
                            e.addDescriptions(des);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // Only the first location's coordinates are used and later ones are ignored; an
                // empty list leaves them unset.
                if (item.has("locations")) {
                    final JSONArray locations = getJSONArray(item, "locations");
                    if (locations.length() > 0) {
                        try {
                            JSONObject location = locations.getJSONObject(0);
                            e.setMap_x_dimension(getInt(location, "map_x_dimension", -1));
                            e.setMap_y_dimension(getInt(location, "map_y_dimension", -1));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                if (item.has("site_section")) {
                    try {
                        JSONObject site_section = item.getJSONObject("site_section");
                        e.setSiteSectionEntity(parseSiteSectionEntity(site_section));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Only beacon ids are kept for a stop, not full beacon entities.
                if (item.has("beacons")) {
                    JSONArray beacons = getJSONArray(item, "beacons");
                    for (int i = 0; i < beacons.length(); i++) {
                        try {
                            e.addBeacon_id(getLong(beacons.getJSONObject(i), "id"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // Photos, like descriptions above, are added one by one in their own try, so a bad
                // entry is skipped and the rest kept.
                if (item.has("photos")) {
                    JSONArray photos = getJSONArray(item, "photos");
                    for (int i = 0; i < photos.length(); i++) {
                        try {
                            e.addPhotos(parsePhotoEntity(photos.getJSONObject(i)));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                if (item.has("ar_sdks")) {
                    try {
                        JSONArray ar_sdks = getJSONArray(item, "ar_sdks");
                        for (int i = 0; i < ar_sdks.length(); i++) {
                            e.addAr_sdks(parseAREntity(ar_sdks.getJSONObject(i)));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return e;
    }

    /**
     * Summary of a site section. Its sort order comes from "order", not "order_num" as for tour
     * sections, and missing coordinates are 0.0.
     */
    protected static SiteSectionEntity parseSiteSectionEntity(JSONObject json) {
        SiteSectionEntity e = new SiteSectionEntity();
        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setDescription(getStr(json, "description"));
        e.setDownload_initial_data(getBool(json, "download_initial_data"));
        e.setDo_not_display_map(getBool(json, "do_not_display_map"));
        e.setDisplay_3_column_items(getBool(json, "display_3_column_items"));
        e.setIn_app_purchase(getBool(json, "in_app_purchase"));
        e.setList_page_image(getResource(json, "list_page_image"));
        e.setMap_image(getResource(json, "map_image"));
        e.setMap_x_dimension(getInt(json, "map_x_dimension", -1));
        e.setMap_y_dimension(getInt(json, "map_y_dimension", -1));
        e.setYoutube_id(getStr(json, "youtube_id"));
        e.setShort_text(getStr(json, "short_text"));
        e.setSection_closed_text(getStr(json, "section_closed_text"));
        e.setSortOrder(getInt(json, "order"));
        e.setLatitude(getDouble(json, "latitude"));
        e.setLongitude(getDouble(json, "longitude"));
        e.setCompass_offset(getInt(json, "compass_offset"));
        e.setCompass_position(getStr(json, "compass_position"));
        return e;
    }

    /**
     * Wraps a site section with the order_num by which parseTourEntity sorts the tour's sections.
     */
    protected static TourSectionsEntity parseTourSectionsEntity(JSONObject json) {
        TourSectionsEntity e = new TourSectionsEntity();
        e.setOrder_num(getInt(json, "order_num"));

        if (json.has("site_section")) {
            try {
                e.setSite_section(parseSiteSectionEntity(json.getJSONObject("site_section")));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return e;
    }

    /**
     * Detail form of a site section, adding map zoom settings, video, beacons, child sections and
     * items. Children go through the summary parser, so nested sections carry no beacons, children
     * or items of their own.
     */
    protected static SectionDetailEntity parseSectionDetailEntity(JSONObject json) {
        SectionDetailEntity e = new SectionDetailEntity();
        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setDescription(getStr(json, "description"));
        e.setDownload_initial_data(getBool(json, "download_initial_data"));
        e.setDo_not_display_map(getBool(json, "do_not_display_map"));
        e.setDisplay_3_column_items(getBool(json, "display_3_column_items"));
        e.setIn_app_purchase(getBool(json, "in_app_purchase"));
        e.setList_page_image(getResource(json, "list_page_image"));
        e.setMap_image(getResource(json, "map_image"));
        e.setMap_x_dimension(getInt(json, "map_x_dimension", -1));
        e.setMap_y_dimension(getInt(json, "map_y_dimension", -1));
        e.setBeacon_map_zoom(getFloat(json, "beacon_map_zoom"));
        e.setInitial_map_zoom(getFloat(json, "initial_map_zoom"));
        e.setMap_zoom_x(getInt(json, "map_zoom_x"));
        e.setMap_zoom_y(getInt(json, "map_zoom_y"));
        e.setYoutube_id(getStr(json, "youtube_id"));
        e.setShort_text(getStr(json, "short_text"));
        e.setLatitude(getDouble(json, "latitude"));
        e.setLongitude(getDouble(json, "longitude"));
        e.setCompass_offset(getInt(json, "compass_offset"));
        e.setCompass_position(getStr(json, "compass_position"));
        e.setSection_closed_text(getStr(json, "section_closed_text"));
        e.setVideo_iframe(getStr(json, "video_iframe"));
        if (json.has("beacons")) {
            try {
                JSONArray beacons = getJSONArray(json, "beacons");
                for (int i = 0; i < beacons.length(); i++) {
                    e.addBeacon(parseBeaconsEntity(beacons.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("children")) {
            try {
                JSONArray children = getJSONArray(json, "children");
                for (int i = 0; i < children.length(); i++) {
                    e.addChildren(parseSiteSectionEntity(children.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("items")) {
            try {
                JSONArray items = getJSONArray(json, "items");
                for (int i = 0; i < items.length(); i++) {
                    e.addItem(parseItemEntity(items.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return e;
    }

    /**
     * Stores the uuid, major and minor fields along with the rssi, max_rssi and distance values as
     * sent, each 0 when missing. Surveys and trivia are parsed as summaries.
     */
    protected static BeaconsEntity parseBeaconsEntity(JSONObject json) {
        BeaconsEntity e = new BeaconsEntity();
        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setDescription(getStr(json, "description"));
        e.setUuid(getStr(json, "uuid"));
        e.setMajor(getInt(json, "major"));
        e.setMinor(getInt(json, "minor"));
        e.setSite_section(getInt(json, "site_section"));
        e.setMap_x_dimension(getInt(json, "map_x_dimension", -1));
        e.setMap_y_dimension(getInt(json, "map_y_dimension", -1));
        e.setRssi(getInt(json, "rssi"));
        e.setMax_rssi(getInt(json, "max_rssi"));
        e.setDistance(getDouble(json, "distance"));
        e.setStore_beacon(getBool(json, "store_beacon"));
        e.setNo_section_switch(getBool(json, "no_section_switch"));
        if (json.has("surveysets")) {
            try {
                JSONArray surveysets = getJSONArray(json, "surveysets");
                for (int i = 0; i < surveysets.length(); i++) {
                    e.addSurveyset(parseSurveySetEntity(surveysets.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("triviasets")) {
            try {
                JSONArray triviasets = getJSONArray(json, "triviasets");
                for (int i = 0; i < triviasets.length(); i++) {
                    e.addTriviaset(parseTriviaSetEntity(triviasets.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // Items here are plain numbers read with getLong(i); a non-numeric entry stops the loop
        // but keeps the ids read before it.
        if (json.has("items")) {
            try {
                JSONArray items = getJSONArray(json, "items");
                for (int i = 0; i < items.length(); i++) {
                    e.addItem(items.getLong(i));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return e;
    }

    /**
     * Short form used for an item's children; the id is read with getInt.
     */
    protected static ItemInfoEntity parseItemInfoEntity(JSONObject json) {
        ItemInfoEntity e = new ItemInfoEntity();
        e.setId(getInt(json, "id"));
        e.setHas_ar_sdks(getBool(json, "has_ar_sdks"));
        e.setOnly_view_at_museum(getBool(json, "only_view_at_museum"));

        if (json.has("ar_sdks")) {
            try {
                JSONArray ar_sdks = getJSONArray(json, "ar_sdks");
                for (int i = 0; i < ar_sdks.length(); i++) {
                    e.addAr_sdks(parseAREntity(ar_sdks.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        e.setImage(getSquareImage(json, "image"));
        e.setName(getStr(json, "name"));
        return e;
    }

    /**
     * Times and date stay as strings. The tour's image sits one level deeper, under
     * tour.images.image. If "images" is missing, the exception is printed, but the tour id and
     * name already read are kept.
     */
    protected static TourTimeEntity parseTourTimeEntity(JSONObject json) {
        TourTimeEntity e = new TourTimeEntity();
        e.setId(getLong(json, "id"));
        e.setStart_time(getStr(json, "start_time"));
        e.setEnd_time(getStr(json, "end_time"));
        e.setTour_date(getStr(json, "tour_date"));
        e.setNotes(getStr(json, "notes"));
        if (json.has("tour")) {
            try {
                JSONObject tour = json.getJSONObject("tour");
                e.setTour_id(getLong(tour, "id"));
                e.setTour_name(getStr(tour, "name"));
                e.setTour_image(getResource(tour.getJSONObject("images"), "image"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return e;
    }

    /**
     * start_date, save_date and end_date are converted from seconds to milliseconds, while
     * display_after and days_expired stay plain ints. Items and beacons are lists of int ids.
     */
    protected static CouponEntity parseCouponEntity(JSONObject json) {
        CouponEntity e = new CouponEntity();
        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setDescription(getStr(json, "description"));
        e.setImage(getResource(json, "image"));
        e.setDisplay_after(getInt(json, "display_after"));
        e.setDays_expired(getInt(json, "days_expired"));
        e.setStart_date(getTimestamp(json, "start_date"));
        e.setSave_date(getTimestamp(json, "save_date"));
        e.setEnd_date(getTimestamp(json, "end_date"));
        if (json.has("items")) {
            try {
                JSONArray items = getJSONArray(json, "items");
                for (int i = 0; i < items.length(); i++) {
                    e.addItems(items.getInt(i));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("beacons")) {
            try {
                JSONArray beacons = getJSONArray(json, "beacons");
                for (int i = 0; i < beacons.length(); i++) {
                    e.addBeacon(beacons.getInt(i));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        e.setSaved(getBool(json, "saved"));
        e.setType(getInt(json, "type"));
        e.setUrl(getStr(json, "url"));
        e.setUuid(getStr(json, "uuid"));
        e.setUsed(getBool(json, "used"));
        e.setViewed(getBool(json, "viewed"));
        return e;
    }

    /**
     * Summary used inside beacons; questions appear only in the detail form.
     */
    protected static SurveySetEntity parseSurveySetEntity(JSONObject json) {
        final SurveySetEntity e = new SurveySetEntity();

        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setNotification_text(getStr(json, "notification_text"));
        e.setIntroImage(getSquareImage(json, "intro_image"));

        return e;
    }

    /**
     * Adds the question list and the survey's video. The video is never null, because
     * getAppVideoEntity returns an empty entity when it is missing.
     */
    protected static SurveyDetailEntity parseSurveyDetailEntity(JSONObject json) {
        final SurveyDetailEntity e = new SurveyDetailEntity();
        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setIntro_text(getStr(json, "intro_text"));
        e.setBonus_points(getInt(json, "bonus_points"));
        e.setAnswered_before(getBool(json, "answered_before"));
        e.setIntroImage(getSquareImage(json, "intro_image"));
        e.setVideo(getAppVideoEntity(json, "app_video"));

        if (json.has("questions")) {
            JSONArray questions = getJSONArray(json, "questions");
            for (int i = 0; i < questions.length(); i++) {
                try {
                    e.addQuestions(parseSurveyQuestionEntity(questions.getJSONObject(i)));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return e;
    }

    /**
     * Answers are parsed in place, each in its own try, so a bad answer is skipped and the rest
     * kept. A present "answers" key always sets a list, possibly empty.
     */
    protected static SurveyQuestionEntity parseSurveyQuestionEntity(JSONObject json) {
        final SurveyQuestionEntity e = new SurveyQuestionEntity();
        e.setId(getLong(json, "id"));
        e.setPoints(getInt(json, "points"));
        e.setQuestion(getStr(json, "question"));
        e.setType(getInt(json, "type"));
        e.setImage(getResource(json, "image"));
        e.setComment(getBool(json, "comment"));
        e.setMultiple_answers(getBool(json, "multiple_answers"));

        if (json.has("answers")) {
            JSONArray answers = getJSONArray(json, "answers");
            ArrayList<SurveyAnswerEntity> tab = new ArrayList<>();
            for (int j = 0; j < answers.length(); j++) {
                try {
                    JSONObject jsonAnswer = answers.getJSONObject(j);
                    final SurveyAnswerEntity item = new SurveyAnswerEntity();
                    item.setId(getLong(jsonAnswer, "id"));
                    item.setText(getStr(jsonAnswer, "text"));
                    item.setImage(getResource(jsonAnswer, "image"));
                    tab.add(item);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            e.setAnswers(tab);
        }

        return e;
    }

    /**
     * Summary used inside beacons; its questions appear only in the detail form.
     */
    protected static TriviaSetEntity parseTriviaSetEntity(JSONObject json) {
        final TriviaSetEntity e = new TriviaSetEntity();
        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setIntroImage(getSquareImage(json, "intro_image"));
        e.setNotification_text(getStr(json, "notification_text"));
        return e;
    }

    /**
     * Same shape as the survey detail, with the questions under "trivias"; a bad question is
     * skipped and the rest kept.
     */
    protected static TriviaDetailEntity parseTriviaEntity(JSONObject json) {
        TriviaDetailEntity e = new TriviaDetailEntity();
        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setIntro_text(getStr(json, "intro_text"));
        e.setBonus_points(getInt(json, "bonus_points"));
        e.setAnswered_before(getBool(json, "answered_before"));
        e.setIntroImage(getSquareImage(json, "intro_image"));
        e.setVideo(getAppVideoEntity(json, "app_video"));
        if (json.has("trivias")) {
            JSONArray trivias = getJSONArray(json, "trivias");
            ArrayList<TriviaQuestionEntity> questions = new ArrayList<>();
            for (int i = 0; i < trivias.length(); i++) {
                try {
                    questions.add(parseTriviaQuestionEntity(trivias.getJSONObject(i)));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            e.setTrivias(questions);
        }
        return e;
    }

    /**
     * Each answer carries its own correct flag, which is false when missing.
     */
    protected static TriviaQuestionEntity parseTriviaQuestionEntity(JSONObject json) {
        final TriviaQuestionEntity e = new TriviaQuestionEntity();
        e.setId(getLong(json, "id"));
        e.setPoints(getInt(json, "points"));
        e.setQuestion(getStr(json, "question"));
        e.setType(getInt(json, "type"));
        e.setImage(getResource(json, "image"));
        if (json.has("answers")) {
            JSONArray answers = getJSONArray(json, "answers");
            ArrayList<TriviaAnswerEntity> tab = new ArrayList<>();
            for (int j = 0; j < answers.length(); j++) {
                try {
                    JSONObject jsonAnswer = answers.getJSONObject(j);
                    final TriviaAnswerEntity item = new TriviaAnswerEntity();
                    item.setId(getLong(jsonAnswer, "id"));
                    item.setCorrect(getBool(jsonAnswer, "correct"));
                    item.setText(getStr(jsonAnswer, "text"));
                    item.setImage(getResource(jsonAnswer, "image"));
                    tab.add(item);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            e.setAnswers(tab);
        }
        return e;
    }

    /**
     * Plain field copy; order and points default to 0.
     */
    protected static HintEntity parseHintEntity(JSONObject json) {
        HintEntity e = new HintEntity();
        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setDescription(getStr(json, "description"));
        e.setOrder(getInt(json, "order"));
        e.setPoints(getInt(json, "points"));
        return e;
    }

    /**
     * Beacons are full beacon entities and hints full hint entities. In both lists a non-object
     * element stops the loop, and the entries added before it stay.
     */
    protected static ScavengerEntity parseScavengerEntity(JSONObject json) {
        ScavengerEntity e = new ScavengerEntity();
        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setOrder_num(getInt(json, "order_num"));
        e.setImage(getSquareImage(json, "image"));
        e.setAudioEntity(getAudioEntity(json, "audio"));
        if (json.has("beacons")) {
            try {
                JSONArray beacons = getJSONArray(json, "beacons");
                for (int i = 0; i < beacons.length(); i++) {
                    e.addBeacon(parseBeaconsEntity(beacons.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("hints")) {
            try {
                JSONArray hints = getJSONArray(json, "hints");
                for (int i = 0; i < hints.length(); i++) {
                    e.addHints(parseHintEntity(hints.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return e;
    }

    /**
     * The image uses the square-image form, so it is never null.
     */
    public static PuzzleEntity parsePuzzleEntity(JSONObject json) {
        PuzzleEntity e = new PuzzleEntity();
        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setInstruction(getStr(json, "instruction"));
        e.setImage(getSquareImage(json, "image"));
        return e;
    }

    /**
     * The game image ignores the device size and uses the "thumb_manager" variant directly; if
     * that variant is missing the error is printed and the image stays unset. Intro pages are
     * added in server order.
     */
    public static GameEntity parseGameEntity(JSONObject json) {
        GameEntity e = new GameEntity();
        e.setId(getLong(json, "id"));
        e.setCode(getStr(json, "code"));
        e.setName(getStr(json, "name"));
        e.setDescription(getStr(json, "description"));
        e.setType(getInt(json, "type"));
        e.setTrivia_set_id(getInt(json, "trivia_set_id"));
        e.setOrder(getInt(json, "order"));
        e.setVideo(getAppVideoEntity(json, "app_video"));
        if (json.has("image")) {
            try {
                e.setImage(ResourceEntity.generatr(json.getJSONObject("image").getString("thumb_manager")));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        if (json.has("intro_pages")) {
            try {
                JSONArray tab = getJSONArray(json, "intro_pages");
                for (int i = 0; i < tab.length(); i++) {
                    e.addIntro_page(parseIntroPagesEntity(tab.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return e;
    }

    /**
     * The page image follows getResource's device-size choice, and order defaults to 0.
     */
    public static IntroPagesEntity parseIntroPagesEntity(JSONObject json) {
        IntroPagesEntity e = new IntroPagesEntity();
        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setDescription(getStr(json, "description"));
        e.setOrder(getInt(json, "order"));
        e.setImage(getResource(json, "image"));
        return e;
    }

    /**
     * Copies the venue's address, contact and social texts as strings, "" where missing, plus two
     * square photos that are never null.
     */
    public static AboutEntity parseAboutEntity(JSONObject json) {
        AboutEntity e = new AboutEntity();
        e.setMuseum_name(getStr(json, "museum_name"));
        e.setLocation(getStr(json, "location"));
        e.setZip(getStr(json, "zip"));
        e.setCity(getStr(json, "city"));
        e.setState(getStr(json, "state"));
        e.setAddress(getStr(json, "address"));
        e.setCountry(getStr(json, "country"));
        e.setOverview(getStr(json, "overview"));
        e.setGetting_here(getStr(json, "getting_here"));
        e.setCleaned_overview(getStr(json, "cleaned_overview"));
        e.setDate_founded(getStr(json, "date_founded"));
        e.setInfo_email(getStr(json, "info_email"));
        e.setWebsite_url(getStr(json, "website_url"));
        e.setTwitter_url(getStr(json, "twitter_url"));
        e.setFacebook_url(getStr(json, "facebook_url"));
        e.setInstagram_url(getStr(json, "instagram_url"));
        e.setPhone(getStr(json, "phone"));
        e.setPhoto_1(getSquareImage(json, "photo_1"));
        e.setPhoto_2(getSquareImage(json, "photo_2"));
        return e;
    }

    /**
     * Banner and splash images follow getResource's device-size choice.
     */
    public static SponsorEntity parseSponsorEntity(JSONObject json) {
        SponsorEntity e = new SponsorEntity();
        e.setId(getLong(json, "id"));
        e.setName(getStr(json, "name"));
        e.setBanner_image(getResource(json, "banner_image"));
        e.setSplash_image(getResource(json, "splash_image"));
        e.setUrl(getStr(json, "url"));
        return e;
    }

    /**
     * The icon always uses the "original" variant, not the device-size choice. audio and
     * animal_sound may be null, while image is never null.
     */
    public static ZooItemEntity parseZooItemsEntity(JSONObject json) {
        ZooItemEntity e = new ZooItemEntity();
        e.setId(getLong(json, "id"));
        if (json.has("icon")) {
            try {
                e.setIcon(ResourceEntity.generatr(getStr(json.getJSONObject("icon"), "original")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        e.setAudio(getAudioEntity(json, "audio"));
        e.setAnimal_sound(getAudioEntity(json, "animal_sound"));
        e.setImage(getSquareImage(json, "image"));
        e.setNotViewable(getBool(json, "is_not_viewable"));
        e.setLatitude(getDouble(json, "latitude"));
        e.setLongitude(getDouble(json, "longitude"));
        e.setName(getStr(json, "name"));
        e.setDescription(getStr(json, "description"));
        e.setMetadata(getStr(json, "metadata"));
        e.setQuantity(getStr(json, "quantity"));
        e.setDonation_url(getStr(json, "donation_url"));
        e.setStatus(getInt(json, "status"));
        e.setOrder_num(getInt(json, "order_num"));

        if (json.has("descriptions")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "descriptions");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    DescriptionEntity d = new DescriptionEntity();
                    d.setName(getStr(obj, "name"));
                    d.setDescription(getStr(obj, "description"));
                    e.addDescription(d);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("photos")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "photos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    e.addPhoto(parsePhotoEntity(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("videos")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "videos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    e.addVideo(parseAppVideoEntity(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return e;
    }

    public static ZooHistoryEntity parseZooHistoryEntity(JSONObject json) {
        ZooHistoryEntity e = new ZooHistoryEntity();
        e.setDate(getStr(json, "date"));
        e.setDescription(getStr(json, "description"));
        return e;
    }

    /**
     * Builds an animal with its media, linked item ids and family. married_to and children go
     * through this same method, so nested animals get their own media and relatives; JSON text is
     * a tree, so the recursion ends at the deepest nested object.
     */
    public static ZooAnimalEntity parseZooAnimalEntity(JSONObject json) {
        ZooAnimalEntity e = new ZooAnimalEntity();
        e.setId(getInt(json, "id"));
        e.setMarried_to_id(getInt(json, "married_to_id"));
        e.setName(getStr(json, "name"));
        e.setWeight(getStr(json, "weight"));
        e.setGender(getStr(json, "gender"));
        e.setDob(getStr(json, "dob"));
        e.setRegion(getStr(json, "region"));
        e.setDescription(getStr(json, "description"));
        e.setBorn_in(getStr(json, "born_in"));
        e.setBorn_where(getStr(json, "born_where"));
        e.setAdopt_url(getStr(json, "adopt_url"));
        e.setIcon(getResource(json, "icon"));
        e.setDefault_image(getResource(json, "default_photo"));
        e.setRegion_map(getResource(json, "region_map"));
        e.setLatitude(getDouble(json, "latitude"));
        e.setLongitude(getDouble(json, "longitude"));
        e.setAudio(getAudioEntity(json, "audio"));
        if (json.has("items")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    e.addItem(jsonArray.getLong(i));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("images")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "images");
                for (int i = 0; i < jsonArray.length(); i++) {
                    e.addImage(getResource(jsonArray.getJSONObject(i), "image"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("app_videos")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "app_videos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    e.addApp_video(parseAppVideoEntity(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("histories")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "histories");
                for (int i = 0; i < jsonArray.length(); i++) {
                    e.addHistorie(parseZooHistoryEntity(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // getJSONObject returns null for a married_to that is JSON null or not an object, and the
        // field then stays unset.
        if (json.has("married_to")) {
            JSONObject marriedTo = getJSONObject(json, "married_to");
            if (marriedTo != null) {
                e.setMarried_to(parseZooAnimalEntity(marriedTo));
            }
        }
        if (json.has("children")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "children");
                for (int i = 0; i < jsonArray.length(); i++) {
                    e.addChild(parseZooAnimalEntity(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return e;
    }

    /**
     * Only start and end times, converted from seconds to milliseconds.
     */
    protected ZooEventTimeEntity parseZooEventTimeEntity(JSONObject json) {
        ZooEventTimeEntity e = new ZooEventTimeEntity();
        e.setStart_date(getTimestamp(json, "start_time"));
        e.setEnd_date(getTimestamp(json, "end_time"));
        return e;
    }

    /**
     * Coordinates default to 0.0. The event type is the "name" of the nested "type" object, and it
     * stays unset when that object is missing or not an object.
     */
    protected ZooEventEntity parseZooEventEntity(JSONObject json) {
        ZooEventEntity e = new ZooEventEntity();
        e.setId(getInt(json, "id"));
        e.setDescription(getStr(json, "description"));
        e.setName(getStr(json, "name"));
        e.setSite(getInt(json, "site"));
        e.setSite_section(getInt(json, "site_section"));
        e.setDefault_image(getResource(json, "default_image"));
        e.setLatitude(getDouble(json, "latitude"));
        e.setLongitude(getDouble(json, "longitude"));
        if (json.has("event_times")) {
            try {
                JSONArray jsonArray = getJSONArray(json, "event_times");
                for (int i = 0; i < jsonArray.length(); i++) {
                    e.addEvent_times(parseZooEventTimeEntity(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (json.has("type")) {
            JSONObject type = getJSONObject(json, "type");
            if (type != null) {
                e.setType(getStr(type, "name"));
            }
        }
        return e;
    }

    /**
     * Each location becomes a LatLng from its latitude and longitude, 0.0 where missing; a bad
     * element stops the loop but keeps the points already added. The icon uses the "original"
     * variant.
     */
    protected ZooSpotsEntity parseSpotsEntity(JSONObject json) {
        ZooSpotsEntity e = new ZooSpotsEntity();
        e.setId(getInt(json, "id"));
        e.setName(getStr(json, "name"));
        e.setType(getStr(json, "type"));
        if (json.has("icon")) {
            try {
                e.setIcon(ResourceEntity.generatr(getStr(json.getJSONObject("icon"), "original")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (json.has("locations")) {
            try {
                JSONArray locations = getJSONArray(json, "locations");
                for (int i = 0; i < locations.length(); i++) {
                    JSONObject location = locations.getJSONObject(i);
                    LatLng l = new LatLng(getDouble(location, "latitude"), getDouble(location, "longitude"));
                    e.addLocation(l);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return e;
    }
}
