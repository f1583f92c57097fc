package com.alnozo.placeengine.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite backend's tables: places (with the fix that placed them), the footprint, visits, and
 * the wifi scans and subway AP candidates kept under the scan id, which is the scan time.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "placeengine.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table places (_placeid integer primary key autoincrement, name text, tags text, "
                + "category text, floor integer, client_code text, loplatid integer, lat real, lng real, "
                + "accuracy real, threshold real)");
        db.execSQL("create table footprint (bssid text, ssid text, rss integer, frequency integer)");
        db.execSQL("create table my_visits (_visitid integer primary key autoincrement, placeid integer, "
                + "enter integer, leave integer)");
        db.execSQL("create table wifiscans (scanid integer, bssid text, ssid text, rss integer, frequency integer)");
        db.execSQL("create table subway_ap_candidate (scanid integer, bssid text, ssid text, rss integer, "
                + "frequency integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
