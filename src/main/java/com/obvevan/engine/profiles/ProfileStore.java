/*
 * Keeps hotspot profiles in one SQLite table whose AUTOINCREMENT primary key doubles as
 * NetworkConfig.networkId. A new profile carries networkId -1, so addProfile inserts it and writes
 * the new key back onto the object. Later saves of that same object update its row, and
 * removeProfile deletes by the same key. loadProfiles reads every row back into fresh
 * NetworkConfig objects.
 */
package com.obvevan.engine.profiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvevan.engine.utils.NetworkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved hotspot profiles, one row each in a small SQLite table. The row id is the profile's
 * networkId, so saving a profile that already has one replaces its row.
 */
public class ProfileStore extends SQLiteOpenHelper {

    private static final String TABLE = "profiles";

    /**
     * Database file name and schema version 1; onUpgrade runs only when this number is raised.
     */
    public ProfileStore(Context context) {
        super(context, "hotspot_profiles.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (networkId INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "password TEXT, keyManagement TEXT, bssid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<NetworkConfig> loadProfiles() {
        List<NetworkConfig> profiles = new ArrayList<>();
        // Null selection returns every row and column; ordering by networkId keeps profiles in
        // creation order, since AUTOINCREMENT keys only grow and are never reused.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "networkId");
        try {
            while (cursor.moveToNext()) {
                NetworkConfig profile = new NetworkConfig();
                profile.networkId = cursor.getInt(cursor.getColumnIndex("networkId"));
                profile.password = cursor.getString(cursor.getColumnIndex("password"));
                profile.keyManagement = cursor.getString(cursor.getColumnIndex("keyManagement"));
                profile.bssid = cursor.getString(cursor.getColumnIndex("bssid"));
                profiles.add(profile);
            }
        } finally {
            cursor.close();
        }
        return profiles;
    }

    // A new profile gets its networkId here, an edited one replaces its row
    public void addProfile(NetworkConfig profile) {
        ContentValues values = new ContentValues();
        values.put("password", profile.password);
        values.put("keyManagement", profile.keyManagement);
        values.put("bssid", profile.bssid);
        if (profile.networkId == -1) {
            // insert returns -1 when it fails, so the profile stays marked as new and the next
            // save tries an insert again.
            profile.networkId = (int) getWritableDatabase().insert(TABLE, null, values);
        } else {
            // Updates by key; an id that has no row changes nothing and adds no row.
            getWritableDatabase().update(TABLE, values, "networkId = ?", new String[]{String.valueOf(profile.networkId)});
        }
    }

    public void removeProfile(NetworkConfig profile) {
        getWritableDatabase().delete(TABLE, "networkId = ?", new String[]{String.valueOf(profile.networkId)});
    }
}
