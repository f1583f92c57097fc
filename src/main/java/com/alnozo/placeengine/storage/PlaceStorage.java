/*
 * Routes place, visit and Wi-Fi scan storage to one of two backends, chosen by the static
 * useDatabase flag: the SQLite tables of PlaceDatabase or PrefStore. Most routed methods have a
 * database branch, which opens a database from PlaceDatabase.dbHelper, reads or writes, and closes
 * it. They also have a PrefStore branch, which calls the matching PrefStore save, load or delete
 * method. Wi-Fi connection, specialty, check-place info, saved time and count, current place and
 * unknown-place footprint always go to PrefStore, whatever the flag says. setUseDatabase has to
 * run before initContext or getInstance, because only the backend selected at that moment receives
 * the context.
 */
package com.alnozo.placeengine.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alnozo.placeengine.PlengiResponse;
import com.alnozo.placeengine.PlaceEngineState;
import com.alnozo.placeengine.cloud.RequestMessage;
import com.alnozo.placeengine.wifi.WifiType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PlaceStorage {
    private static PlaceStorage instance;
    /**
     * Read on every call, so changing it switches the backend for later calls; initContext must
     * then run again for the newly chosen backend to get a context.
     */
    private static boolean useDatabase = false;

    private PlaceStorage() {}

    /**
     * Sets the context of one backend only; the other keeps whatever context it had.
     */
    public static void initContext(Context context) {
        if (useDatabase)
            PlaceDatabase.setContext(context);
        else
            PrefStore.setContext(context);
    }

    public static void setUseDatabase(boolean use) {
        useDatabase = use;
    }

    /**
     * The context is passed on every call, even after the instance exists. The instance itself
     * carries no state, since every storage method is static.
     */
    public static synchronized PlaceStorage getInstance(Context context) {
        initContext(context);
        if (instance == null)
            instance = new PlaceStorage();
        return instance;
    }

    /**
     * In PrefStore mode nothing is stored and 0 is returned, so callers get no distinct id there.
     */
    public static long insertUnknownPlace() {
        long placeId;
        if (useDatabase) {
            placeId = PlaceDatabase.getInstance().insertUnknownPlace();
        } else {
            PrefStore.getInstance();
            placeId = 0L;
        }
        return placeId;
    }

    /**
     * In PrefStore mode a single saved place is all there is, so the result is whatever loadPlace
     * returns.
     */
    public static PlengiResponse.Place getLastPlace() {
        return useDatabase ? PlaceDatabase.getInstance().getLastPlace() : PrefStore.getInstance().loadPlace();
    }

    /**
     * PrefStore keeps a single place, so in that mode the list has one entry, or none when
     * loadPlace gives null.
     */
    public static ArrayList<PlengiResponse.Place> getAllPlaces() {
        ArrayList<PlengiResponse.Place> places;
        if (useDatabase) {
            places = PlaceDatabase.getInstance().getAllPlaces();
        } else {
            PrefStore prefStore = PrefStore.getInstance();
            ArrayList<PlengiResponse.Place> savedPlaces = new ArrayList<>();
            PlengiResponse.Place place = prefStore.loadPlace();
            if (place != null) {
                savedPlaces.add(place);
            }

            places = savedPlaces;
        }

        return places;
    }

    /**
     * Database mode writes all ten columns, location included; PrefStore mode saves the argument
     * as the single place.
     */
    public static void insertPlace(PlengiResponse.Place place) {
        if (useDatabase) {
            PlaceDatabase database = PlaceDatabase.getInstance();
            SQLiteDatabase db = database.dbHelper.getWritableDatabase();
            if (db != null) {
                db.insert("places", null, PlaceDatabase.toContentValues(place, true));
                PlaceDatabase.closeQuietly(db);
            }
        } else {
            PrefStore.getInstance();
            PrefStore.savePlace(place);
        }
    }

    /**
     * Database mode overwrites name, tags, category, floor, client_code and loplatid of the row
     * with this id and leaves its location alone. PrefStore mode ignores placeId and saves the
     * argument as the place.
     */
    public static void updatePlace(long placeId, PlengiResponse.Place place) {
        if (useDatabase) {
            PlaceDatabase database = PlaceDatabase.getInstance();
            SQLiteDatabase db = database.dbHelper.getWritableDatabase();
            if (db != null) {
                db.update("places", PlaceDatabase.toContentValues(place, false), "_placeid=".concat(String.valueOf(placeId)), null);
                PlaceDatabase.closeQuietly(db);
            }
        } else {
            PrefStore.getInstance();
            PrefStore.savePlace(place);
        }
    }

    /**
     * The database update always runs, so the non-location fields are overwritten every time. Lat,
     * lng, accuracy and threshold are added only when fillLocationIfMoreAccurate accepts the new
     * location, so its return value is not needed here.
     */
    public static void mergeAndUpdatePlace(long placeId, PlengiResponse.Place place) {
        if (useDatabase) {
            PlaceDatabase database = PlaceDatabase.getInstance();
            SQLiteDatabase db = database.dbHelper.getWritableDatabase();
            if (db != null) {
                ContentValues values = PlaceDatabase.toContentValues(place, false);
                PlaceDatabase.fillLocationIfMoreAccurate(db, values, placeId, place);
                db.update("places", values, "_placeid=".concat(String.valueOf(placeId)), null);
                PlaceDatabase.closeQuietly(db);
            }
        } else {
            PrefStore.getInstance();
            // When this returns a place, its location fields are copied onto the argument before
            // saving, so the other fields still come from the argument. When it returns null, the
            // argument is saved unchanged.
            PlengiResponse.Place savedPlace = PrefStore.mergeWithSavedPlace(place);
            if (savedPlace != null) {
                place.setAccuracy(savedPlace.getAccuracy());
                place.setLat(savedPlace.getLat());
                place.setLng(savedPlace.getLng());
                place.setThreshold(savedPlace.getThreshold());
            }
            PrefStore.savePlace(place);
        }
    }

    /**
     * Targets the row PlaceEngineState reports as current, looked up with the context held by
     * PlaceDatabase. The row is updated only when the new location is more accurate, e.g. stored
     * accuracy 40 and new 15.
     */
    public static void updateCurrentPlaceLocation(double lat, double lng, float accuracy, float threshold) {
        if (useDatabase) {
            PlaceDatabase database = PlaceDatabase.getInstance();
            SQLiteDatabase db = database.dbHelper.getWritableDatabase();
            long currentPlaceId = PlaceEngineState.getCurrentPlaceId(PlaceDatabase.getContext());
            if (db != null) {
                PlengiResponse.Place newPlace = new PlengiResponse.Place();
                newPlace.setLat(lat);
                newPlace.setLng(lng);
                newPlace.setAccuracy(accuracy);
                newPlace.setThreshold(threshold);

                ContentValues values = new ContentValues();
                // values starts empty, so on success it holds only the four location columns and
                // no other column of the row changes.
                if (PlaceDatabase.fillLocationIfMoreAccurate(db, values, currentPlaceId, newPlace))
                    db.update("places", values, "_placeid=".concat(String.valueOf(currentPlaceId)), null);
                PlaceDatabase.closeQuietly(db);
            }
        } else {
            PrefStore.getInstance();
            PlengiResponse.Place newPlace = new PlengiResponse.Place();
            newPlace.setLat(lat);
            newPlace.setLng(lng);
            newPlace.setAccuracy(accuracy);
            newPlace.setThreshold(threshold);
            PrefStore.savePlace(PrefStore.mergeWithSavedPlace(newPlace));
        }
    }

    /**
     * A failing delete is swallowed and the database is still closed.
     */
    public static void deleteAllPlaces() {
        if (useDatabase) {
            PlaceDatabase database = PlaceDatabase.getInstance();
            SQLiteDatabase db = database.dbHelper.getWritableDatabase();
            if (db != null) {
                try {
                    db.delete("places", null, null);
                } catch (Exception exception) {
                }
                PlaceDatabase.closeQuietly(db);
            }
        } else {
            PrefStore.getInstance();
            PrefStore.deletePlace();
        }
    }

    public static ArrayList<PlengiResponse.Visit> getVisits() {
        ArrayList<PlengiResponse.Visit> visits;
        if (useDatabase) {
            visits = PlaceDatabase.getInstance().getVisits();
        } else {
            PrefStore.getInstance();
            visits = PrefStore.getVisits();
        }
        return visits;
    }

    /**
     * Replaces the whole footprint: all old rows are deleted before the new ones are inserted, so
     * an empty list leaves the table empty.
     */
    public static void saveFootprint(List<WifiType> footprint) {
        if (useDatabase) {
            PlaceDatabase database = PlaceDatabase.getInstance();
            SQLiteDatabase db = database.dbHelper.getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                db.delete("footprint", null, null);
                Iterator<WifiType> wifiIter = footprint.iterator();

                while(wifiIter.hasNext()) {
                    WifiType wifi = wifiIter.next();
                    // One ContentValues is reused for every access point; clearing it first keeps
                    // one row's values from carrying into the next.
                    values.clear();
                    values.put("bssid", wifi.BSSID);
                    values.put("ssid", wifi.SSID);
                    values.put("rss", wifi.level);
                    values.put("frequency", wifi.frequency);
                    db.insert("footprint", null, values);
                }
            }
            PlaceDatabase.closeQuietly(db);

        } else {
            PrefStore.getInstance();
            PrefStore.saveWifiList("footprint", footprint);
        }
    }

    public static List<WifiType> getFootprint() {
        List<WifiType> footprint;
        if (useDatabase) {
            PlaceDatabase database = PlaceDatabase.getInstance();
            footprint = database.getFootprint();
        } else {
            PrefStore.getInstance();
            footprint = PrefStore.loadWifiList("footprint");
        }
        return footprint;
    }

    /**
     * Always stored in PrefStore under the wifi_connection key, whatever the backend.
     */
    public static void saveWifiConnection(List<WifiType> wifiList) {
        PrefStore.getInstance();
        PrefStore.saveWifiList("wifi_connection", wifiList);
    }

    public static List<WifiType> getWifiConnection() {
        PrefStore.getInstance();
        return PrefStore.loadWifiList("wifi_connection");
    }

    /**
     * Rows are appended under scanId without removing earlier scans; pruning is left to
     * deleteOldWifiScans. PrefStore mode ignores scanId and saves the list under the wifiscans
     * key.
     */
    public static void saveWifiScans(List<WifiType> scans, long scanId) {
        if (useDatabase) {
            PlaceDatabase database = PlaceDatabase.getInstance();
            SQLiteDatabase db = database.dbHelper.getWritableDatabase();
            if (db != null) {
                Iterator<WifiType> wifiIter = scans.iterator();

                while(wifiIter.hasNext()) {
                    WifiType scan = wifiIter.next();
                    ContentValues values = new ContentValues();
                    values.put("scanid", scanId);
                    values.put("bssid", scan.BSSID);
                    values.put("ssid", scan.SSID);
                    values.put("rss", scan.level);
                    values.put("frequency", scan.frequency);
                    db.insert("wifiscans", null, values);
                }
                PlaceDatabase.closeQuietly(db);
            }
        } else {
            PrefStore.getInstance();
            PrefStore.saveWifiList("wifiscans", scans);
        }
    }

    /**
     * Pruning compares scanid with a millisecond cutoff, e.g. currentTime 200,000,000 removes
     * every scan whose scanid is below 27,200,000. PrefStore mode passes no time and calls
     * deleteWifiScans.
     */
    public static void deleteOldWifiScans(long currentTime) {
        if (useDatabase) {
            PlaceDatabase database = PlaceDatabase.getInstance();
            SQLiteDatabase db = database.dbHelper.getWritableDatabase();
            if (db != null) {
                // keeps the scans of the last 48 hours
                String query = "DELETE FROM wifiscans WHERE scanid < " + String.valueOf(currentTime - 172800000L);
                try {
                    db.execSQL(query);
                } catch (Exception ex) {
                }
                PlaceDatabase.closeQuietly(db);
            }
        } else {
            PrefStore.getInstance();
            PrefStore.deleteWifiScans();
        }
    }

    /**
     * In PrefStore mode scanId is not used, so the result is the list saved under wifiscans
     * whichever scan was asked for.
     */
    public static List<WifiType> getWifiScans(long scanId) {
        List<WifiType> scans;
        if (useDatabase) {
            PlaceDatabase database = PlaceDatabase.getInstance();
            scans = database.getWifiScans(scanId);
        } else {
            PrefStore.getInstance();
            scans = PrefStore.loadWifiList("wifiscans");
        }
        return scans;
    }

    /**
     * The database branch yields at most one id, the highest stored scanid.
     */
    public static List<Long> getLatestScanId() {
        List<Long> scanIds;
        if (useDatabase) {
            PlaceDatabase database = PlaceDatabase.getInstance();
            scanIds = database.getLatestScanId();
        } else {
            PrefStore.getInstance();
            scanIds = PrefStore.getLatestScanIds();
        }
        return scanIds;
    }

    /**
     * As in saveWifiScans, rows are added under scanId and nothing is deleted here; PrefStore mode
     * drops scanId.
     */
    public static void saveSubwayApCandidates(List<WifiType> subwayApCandidates, long scanId) {
        if (useDatabase) {
            PlaceDatabase database = PlaceDatabase.getInstance();
            SQLiteDatabase db = database.dbHelper.getWritableDatabase();
            if (db != null) {
                Iterator<WifiType> wifiIter = subwayApCandidates.iterator();

                while(wifiIter.hasNext()) {
                    WifiType subwayApCandidate = wifiIter.next();
                    ContentValues values = new ContentValues();
                    values.put("scanid", scanId);
                    values.put("bssid", subwayApCandidate.BSSID);
                    values.put("ssid", subwayApCandidate.SSID);
                    values.put("rss", subwayApCandidate.level);
                    values.put("frequency", subwayApCandidate.frequency);
                    db.insert("subway_ap_candidate", null, values);

                }

                PlaceDatabase.closeQuietly(db);
            }
        } else {
            PrefStore.getInstance();
            PrefStore.saveWifiList("subway_ap_candidate", subwayApCandidates);
        }
    }

    /**
     * PrefStore mode ignores scanId, as in getWifiScans.
     */
    public static List<WifiType> getSubwayApCandidates(long scanId) {
        List<WifiType> subwayApCandidates;
        if (useDatabase) {
            PlaceDatabase database = PlaceDatabase.getInstance();
            subwayApCandidates = database.getSubwayApCandidates(scanId);
        } else {
            PrefStore.getInstance();
            subwayApCandidates = PrefStore.loadWifiList("subway_ap_candidate");
        }
        return subwayApCandidates;
    }

    public static RequestMessage.Specialty getSpecialty() {
        PrefStore.getInstance();
        return PrefStore.loadSpecialty();
    }

    public static void setSpecialty(RequestMessage.Specialty specialty) {
        PrefStore.getInstance();
        PrefStore.saveSpecialty(specialty);
    }

    /**
     * Reads the checkPlaceInfo field of the PrefStore instance; setCheckPlaceInfo only assigns
     * that field and makes no save call.
     */
    public static RequestMessage.CheckPlaceInfo getCheckPlaceInfo() {
        return PrefStore.getInstance().checkPlaceInfo;
    }

    public static void setCheckPlaceInfo(RequestMessage.CheckPlaceInfo info) {
        PrefStore prefStore = PrefStore.getInstance();
        prefStore.checkPlaceInfo = info;
    }

    /**
     * Time and count are always kept in PrefStore, each with its own save, clear and load method.
     */
    public static void saveTime(long time) {
        PrefStore.getInstance();
        PrefStore.saveTime(time);
    }

    public static void clearSavedTime() {
        PrefStore.getInstance();
        PrefStore.clearTime();
    }

    public static long getSavedTime() {
        PrefStore.getInstance();
        return PrefStore.loadTime();
    }

    public static void saveCount(long count) {
        PrefStore.getInstance();
        PrefStore.saveCount(count);
    }

    public static void clearSavedCount() {
        PrefStore.getInstance();
        PrefStore.clearCount();
    }

    public static long getSavedCount() {
        PrefStore.getInstance();
        return PrefStore.loadCount();
    }

    /**
     * Separate from the place getLastPlace reads: this goes through loadCurrentPlace and
     * saveCurrentPlace even when useDatabase is set.
     */
    public static PlengiResponse.Place getCurrentPlace() {
        PrefStore.getInstance();
        return PrefStore.loadCurrentPlace();
    }

    public static void saveCurrentPlace(PlengiResponse.Place place) {
        PrefStore.getInstance();
        PrefStore.saveCurrentPlace(place);
    }

    /**
     * Always stored in PrefStore under unknown_place_footprint, a key apart from the footprint key
     * used by saveFootprint.
     */
    public static void saveUnknownPlaceFootprint(List<WifiType> unknownPlaceFootprint) {
        PrefStore.getInstance();
        PrefStore.saveWifiList("unknown_place_footprint", unknownPlaceFootprint);
    }

    public static List<WifiType> getUnknownPlaceFootprint() {
        PrefStore.getInstance();
        return PrefStore.loadWifiList("unknown_place_footprint");
    }
}
