package com.alnozo.placeengine.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnozo.placeengine.PlengiResponse;
import com.alnozo.placeengine.cloud.RequestMessage;
import com.alnozo.placeengine.wifi.WifiType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The preference backend. The static helpers that take a file name read and write that file as
 * given; the others keep the engine's data in the engine's file, with lists and objects as Gson
 * JSON. It holds a single place, so it keeps no place ids.
 */
public final class PrefStore {
    private static final String FILE = "lhtibaq5ot47p0xrinly";
    private static final Gson gson = new Gson();
    private static Context context;
    private static PrefStore instance;

    /** Kept in memory only. */
    public RequestMessage.CheckPlaceInfo checkPlaceInfo;

    private PrefStore() {}

    public static void setContext(Context context) {
        PrefStore.context = context;
    }

    public static synchronized PrefStore getInstance() {
        if (instance == null)
            instance = new PrefStore();
        return instance;
    }

    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String fileName, String key, int value) {
        prefs(context, fileName).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String fileName, String key, int defValue) {
        return prefs(context, fileName).getInt(key, defValue);
    }

    public static void putLong(Context context, String fileName, String key, long value) {
        prefs(context, fileName).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String fileName, String key, long defValue) {
        return prefs(context, fileName).getLong(key, defValue);
    }

    public static void putBoolean(Context context, String fileName, String key, boolean value) {
        prefs(context, fileName).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
        return prefs(context, fileName).getBoolean(key, defValue);
    }

    /**
     * With commit true the value is written to disk before returning; otherwise it is written in
     * the background.
     */
    public static void putString(Context context, String fileName, String key, String value, boolean commit) {
        SharedPreferences.Editor editor = prefs(context, fileName).edit().putString(key, value);
        if (commit)
            editor.commit();
        else
            editor.apply();
    }

    public static String getString(Context context, String fileName, String key, String defValue) {
        return prefs(context, fileName).getString(key, defValue);
    }

    private static void save(String key, Object value) {
        prefs(context, FILE).edit().putString(key, gson.toJson(value)).apply();
    }

    private static <T> T load(String key, java.lang.reflect.Type type) {
        String json = prefs(context, FILE).getString(key, null);
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    private static void remove(String key) {
        prefs(context, FILE).edit().remove(key).apply();
    }

    public PlengiResponse.Place loadPlace() {
        return load("place", PlengiResponse.Place.class);
    }

    public static void savePlace(PlengiResponse.Place place) {
        save("place", place);
    }

    /**
     * Returns the saved place with its location replaced by that of place when place's fix is the
     * more accurate one, by the rule of PlaceDatabase.fillLocationIfMoreAccurate; null when no
     * place is saved. A saved place without a fix counts as the database's missing accuracy, 300.
     */
    public static PlengiResponse.Place mergeWithSavedPlace(PlengiResponse.Place place) {
        PlengiResponse.Place saved = getInstance().loadPlace();
        if (saved == null)
            return null;
        float bestAccuracy = (saved.lat != 0.0 || saved.lng != 0.0) ? saved.accuracy : 300.0F;
        if ((place.lat != 0.0 || place.lng != 0.0) && ((place.accuracy < 1.0F && (place.accuracy > bestAccuracy || bestAccuracy == 300.0F)) || place.accuracy < bestAccuracy)) {
            saved.lat = place.lat;
            saved.lng = place.lng;
            saved.accuracy = place.accuracy;
            saved.threshold = place.threshold;
        }
        return saved;
    }

    public static void deletePlace() {
        remove("place");
    }

    public static ArrayList<PlengiResponse.Visit> getVisits() {
        ArrayList<PlengiResponse.Visit> visits = load("visits", new TypeToken<ArrayList<PlengiResponse.Visit>>() {}.getType());
        return visits == null ? new ArrayList<>() : visits;
    }

    public static void saveWifiList(String key, List<WifiType> list) {
        save(key, list);
    }

    public static List<WifiType> loadWifiList(String key) {
        List<WifiType> list = load(key, new TypeToken<ArrayList<WifiType>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static void deleteWifiScans() {
        remove("wifiscans");
    }

    /**
     * Scans are kept as one list without an id, so this holds 0 for that list, or nothing when no
     * scan is kept.
     */
    public static List<Long> getLatestScanIds() {
        ArrayList<Long> scanIds = new ArrayList<>();
        if (prefs(context, FILE).contains("wifiscans"))
            scanIds.add(0L);
        return scanIds;
    }

    public static RequestMessage.Specialty loadSpecialty() {
        return load("specialty", RequestMessage.Specialty.class);
    }

    public static void saveSpecialty(RequestMessage.Specialty specialty) {
        save("specialty", specialty);
    }

    public static void saveTime(long time) {
        prefs(context, FILE).edit().putLong("time", time).apply();
    }

    public static void clearTime() {
        remove("time");
    }

    public static long loadTime() {
        return prefs(context, FILE).getLong("time", 0L);
    }

    public static void saveCount(long count) {
        prefs(context, FILE).edit().putLong("count", count).apply();
    }

    public static void clearCount() {
        remove("count");
    }

    public static long loadCount() {
        return prefs(context, FILE).getLong("count", 0L);
    }

    public static PlengiResponse.Place loadCurrentPlace() {
        return load("current_place", PlengiResponse.Place.class);
    }

    public static void saveCurrentPlace(PlengiResponse.Place place) {
        save("current_place", place);
    }
}
