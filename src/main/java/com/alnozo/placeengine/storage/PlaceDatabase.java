/*
 * Reads and writes the places, footprint, my_visits, wifiscans and subway_ap_candidate tables of a
 * SQLite database reached through DatabaseHelper, and turns their rows into Place, Visit and
 * WifiType objects. The class is a lazily created singleton whose helper is built from a static
 * Context, so setContext must run before the first getInstance call. Each query method opens a
 * database and reads every matching row through a cursor. It then closes both and returns what it
 * has read, which is an empty list or null when nothing is there or the query fails. PlaceStorage
 * runs its own writes against dbHelper with the package-level helpers toContentValues,
 * fillLocationIfMoreAccurate and closeQuietly.
 */
package com.alnozo.placeengine.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnozo.placeengine.PlengiResponse.Place;
import com.alnozo.placeengine.PlengiResponse.Visit;
import com.alnozo.placeengine.wifi.WifiType;

import java.util.ArrayList;
import java.util.List;

public class PlaceDatabase {
    private static String TAG = "b";
    private static Context context;
    private static PlaceDatabase instance;
    /**
     * Built once, when the singleton is constructed, from whatever context is set at that moment,
     * and a later setContext does not rebuild it. PlaceStorage reaches this field directly to open
     * writable databases.
     */
    DatabaseHelper dbHelper = new DatabaseHelper(context);

    private PlaceDatabase() {}

    static Context getContext() {
        return context;
    }

    /**
     * Takes effect for the helper only if called before getInstance first creates the instance.
     */
    public static void setContext(Context context) {
        PlaceDatabase.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized PlaceDatabase getInstance() {
        if (instance == null)
            instance = new PlaceDatabase();
        return instance;
    }

    /**
     * Null is ignored and any exception from close is swallowed, so cleanup never interrupts the
     * caller's return.
     */
    static void closeQuietly(SQLiteDatabase db) {
        if (db != null)
            try {
                db.close();
            } catch (Exception e) {}
    }

    /**
     * Adds a row holding only the name "unknown place". The result is the row id from
     * SQLiteDatabase.insert, which is -1 when the insert fails, or 0 when no database was
     * returned.
     */
    public final long insertUnknownPlace() {
        long placeId = 0L;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("name", "unknown place");
            placeId = db.insert("places", null, values);
        }
        closeQuietly(db);
        return placeId;
    }

    /**
     * Returns the row the cursor reaches last for an unordered select over places, or null when
     * the table is empty or the query throws.
     */
    public final Place getLastPlace() {
        Place place = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from places", null);
            new StringBuilder("cursor count: ").append(cursor.getCount());
            if (cursor.getCount() > 0) {
                // Reached only when getCount is positive, so cursorToPlace always reads an
                // existing row.
                cursor.moveToLast();
                place = cursorToPlace(cursor);
            }
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeQuietly(db);
            return place;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        closeQuietly(db);
        return place;
    }

    /**
     * Collects the places rows in cursor order. If a conversion fails midway, the rows already
     * read are still returned.
     */
    public final ArrayList<Place> getAllPlaces() {
        ArrayList<Place> places = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from places", null);
            if (cursor.moveToFirst() && cursor.getCount() > 0)
                do {
                    places.add(cursorToPlace(cursor));
                } while (cursor.moveToNext());
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeQuietly(db);
            return places;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        closeQuietly(db);
        return places;
    }

    /**
     * With insert false, the lat, lng, accuracy and threshold columns are left out, so an update
     * keeps the stored location, and mergeAndUpdatePlace adds them back only through
     * fillLocationIfMoreAccurate. With true, all ten Place fields are written.
     */
    static ContentValues toContentValues(Place place, boolean insert) {
        ContentValues values = new ContentValues();
        values.put("name", place.name);
        values.put("tags", place.tags);
        values.put("category", place.category);
        values.put("floor", place.floor);
        values.put("client_code", place.client_code);
        values.put("loplatid", place.loplatid);
        if (insert) {
            values.put("lat", place.lat);
            values.put("lng", place.lng);
            values.put("accuracy", place.accuracy);
            values.put("threshold", place.threshold);
        }
        return values;
    }

    /**
     * Each column is located by name with getColumnIndex, so column order in the table does not
     * matter. The cursor must already sit on a row.
     */
    private static Place cursorToPlace(Cursor cursor) {
        Place place = new Place();
        place.name = cursor.getString(cursor.getColumnIndex("name"));
        place.tags = cursor.getString(cursor.getColumnIndex("tags"));
        place.category = cursor.getString(cursor.getColumnIndex("category"));
        place.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        place.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
        place.floor = cursor.getInt(cursor.getColumnIndex("floor"));
        place.accuracy = cursor.getFloat(cursor.getColumnIndex("accuracy"));
        place.threshold = cursor.getFloat(cursor.getColumnIndex("threshold"));
        place.client_code = cursor.getString(cursor.getColumnIndex("client_code"));
        place.loplatid = cursor.getLong(cursor.getColumnIndex("loplatid"));
        return place;
    }

    /**
     * Puts lat, lng, accuracy and threshold of newPlace into values and returns true only when the
     * new location beats the stored one. The caller owns db, which stays open, and decides whether
     * to run an update.
     */
    static boolean fillLocationIfMoreAccurate(SQLiteDatabase db, ContentValues values, long placeId, Place newPlace) {
        Cursor cursor = null;
        // 300 is used when no accuracy is stored for the place
        float bestAccuracy = 300.0F;

        try {
            cursor = db.rawQuery("select * from places where _placeid = ".concat(String.valueOf(placeId)), null);
            // Only a single matching row is used. With no row, a null accuracy or a failed query,
            // bestAccuracy stays at 300.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                bestAccuracy = !cursor.isNull(cursor.getColumnIndex("accuracy")) ? cursor.getFloat(cursor.getColumnIndex("accuracy")) : bestAccuracy;
            }
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        new StringBuilder("updateLocation: ").append(bestAccuracy).append(" --> ").append(newPlace.accuracy);
        // A location of exactly 0,0 is never accepted. Otherwise a smaller accuracy wins: with
        // stored 50, new 20 passes and new 80 fails. A new accuracy below 1 also passes when it is
        // larger than the stored one or nothing was stored, e.g. stored 0.5 and new 0.8 passes,
        // but stored 0.5 and new 20 fails.
        if ((newPlace.lat != 0.0 || newPlace.lng != 0.0) && ((newPlace.accuracy < 1.0F && (newPlace.accuracy > bestAccuracy || bestAccuracy == 300.0F)) || newPlace.accuracy < bestAccuracy)) {
            values.put("lat", newPlace.lat);
            values.put("lng", newPlace.lng);
            values.put("accuracy", newPlace.accuracy);
            values.put("threshold", newPlace.threshold);
            return true;
        }
        return false;
    }

    /**
     * Returns every footprint row as a WifiType, with rss holding the value
     * PlaceStorage.saveFootprint wrote from level. The result is empty when the table is empty or
     * the read fails.
     */
    public final List<WifiType> getFootprint() {
        ArrayList<WifiType> footprint = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        String bssid;
        String ssid;
        int rss;
        int frequency;
        try {
            cursor = db.rawQuery("select * from footprint", null);
            if (cursor.moveToFirst() && cursor.getCount() > 0)
                do {
                    bssid = cursor.getString(cursor.getColumnIndex("bssid"));
                    ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                    rss = cursor.getInt(cursor.getColumnIndex("rss"));
                    frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
                    footprint.add(new WifiType(bssid, ssid, rss, frequency));
                } while (cursor.moveToNext());
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeQuietly(db);
            return footprint;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        closeQuietly(db);
        return footprint;
    }

    /**
     * Builds one Visit per my_visits row from _visitid, placeid, enter and leave. No method in
     * this file writes that table.
     */
    public final ArrayList<Visit> getVisits() {
        ArrayList<Visit> visits = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        int visitId;
        long placeId;
        long enterTime;
        long leaveTime;
        try {
            cursor = db.rawQuery("select * from my_visits", null);
            if (cursor.moveToFirst() && cursor.getCount() > 0)
                do {
                    visitId = cursor.getInt(cursor.getColumnIndex("_visitid"));
                    placeId = cursor.getLong(cursor.getColumnIndex("placeid"));
                    enterTime = cursor.getLong(cursor.getColumnIndex("enter"));
                    leaveTime = cursor.getLong(cursor.getColumnIndex("leave"));
                    Visit visit = new Visit(visitId, placeId, enterTime, leaveTime);
                    visits.add(visit);
                } while (cursor.moveToNext());
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeQuietly(db);
            return visits;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        closeQuietly(db);
        return visits;
    }

    /**
     * Returns the access points stored under exactly this scanId. Unlike the queries above, it
     * checks for a null database, and a failed query still closes the database before returning
     * the rows read so far.
     */
    public final List<WifiType> getWifiScans(long scanId) {
        ArrayList<WifiType> scans = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            Cursor cursor = null;
            String bssid;
            String ssid;
            int rss;
            int frequency;
            try {
                cursor = db.rawQuery("select * from wifiscans where scanid = ".concat(String.valueOf(scanId)), null);
                if (cursor.moveToFirst() && cursor.getCount() > 0)
                    do {
                        bssid = cursor.getString(cursor.getColumnIndex("bssid"));
                        ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                        rss = cursor.getInt(cursor.getColumnIndex("rss"));
                        frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
                        scans.add(new WifiType(bssid, ssid, rss, frequency));
                    } while (cursor.moveToNext());
            } catch (Exception e) {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
            closeQuietly(db);
        }
        return scans;
    }

    /**
     * Yields a list of zero or one element: the largest scanid in wifiscans, or nothing when the
     * table is empty or the query fails.
     */
    public final List<Long> getLatestScanId() {
        ArrayList<Long> scanIds = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            Cursor cursor = null;

            try {
                cursor = db.rawQuery("select scanid from wifiscans order by scanid desc limit 1", null);
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    scanIds.add(cursor.getLong(cursor.getColumnIndex("scanid")));
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
            closeQuietly(db);
        }
        return scanIds;
    }

    /**
     * Same shape as getWifiScans but over subway_ap_candidate. A failed read is ignored, and the
     * rows collected before it are returned.
     */
    public final List<WifiType> getSubwayApCandidates(long scanId) {
        ArrayList<WifiType> subwayApCandidates = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            Cursor cursor = null;

            String bssid;
            String ssid;
            int rss;
            int frequency;
            try {
                cursor = db.rawQuery("select * from subway_ap_candidate where scanid = ".concat(String.valueOf(scanId)), null);
                if (cursor.moveToFirst() && cursor.getCount() > 0)
                    do {
                        bssid = cursor.getString(cursor.getColumnIndex("bssid"));
                        ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                        rss = cursor.getInt(cursor.getColumnIndex("rss"));
                        frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
                        subwayApCandidates.add(new WifiType(bssid, ssid, rss, frequency));
                    } while (cursor.moveToNext());
            } catch (Exception e) {
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
            closeQuietly(db);
        }
        return subwayApCandidates;
    }
}
