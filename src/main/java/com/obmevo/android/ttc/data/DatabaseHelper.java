/*
 * Keeps favorites in one SQLite table, one row per Favorite. toValues is the single mapping from a
 * Favorite to columns and serves both insert and update, while getFavoriteByStopId maps a row back
 * field by field. A new column must therefore be added in onCreate, toValues and the read.
 * createFavorite writes the id back into the object it is given, and updateFavorite then matches
 * on that id.
 */
package com.obmevo.android.ttc.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmevo.android.ttc.model.Favorite;

import org.joda.time.DateTime;

/**
 * The favorites, kept in SQLite. Every field of Favorite is stored; providerId is the stop's id.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "favorites.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVORITES = "favorites";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // created_on holds epoch milliseconds, and NULL there means no creation time; id is
        // AUTOINCREMENT, so ids only grow.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, provider_name TEXT, "
                + "custom_name TEXT, provider_id TEXT, latitude REAL, longitude REAL, taps INTEGER, created_on INTEGER, "
                + "type TEXT, sort_order INTEGER, route_list TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so raising DATABASE_VERSION deletes every favorite.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        onCreate(db);
    }

    /**
     * Stores the favorite, stamped with the time of creation when it has none, and gives its id.
     */
    public long createFavorite(Favorite favorite) {
        // Changes the Favorite it is given: it gains a creation time when it had none and, after
        // the insert, the row id. That id is -1 when insert failed.
        if (favorite.getCreatedOn() == null) {
            favorite.setCreatedOn(new DateTime());
        }
        long id = getWritableDatabase().insert(TABLE_FAVORITES, null, toValues(favorite));
        favorite.setId(id);
        return id;
    }

    /**
     * The favorite of the stop, or null when the stop is not a favorite.
     */
    public Favorite getFavoriteByStopId(String stopId) {
        // Ordered by id with a limit of 1, so when several rows share a provider_id the oldest one
        // is returned.
        Cursor cursor = getReadableDatabase().query(TABLE_FAVORITES, null, "provider_id = ?",
                new String[] {stopId}, null, null, "id", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Favorite favorite = new Favorite();
            favorite.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            favorite.setProviderName(cursor.getString(cursor.getColumnIndexOrThrow("provider_name")));
            favorite.setCustomName(cursor.getString(cursor.getColumnIndexOrThrow("custom_name")));
            favorite.setProviderId(cursor.getString(cursor.getColumnIndexOrThrow("provider_id")));
            favorite.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
            favorite.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
            favorite.setTaps(cursor.getInt(cursor.getColumnIndexOrThrow("taps")));
            // isNull is checked first because getLong reads a NULL column as 0, which would turn a
            // missing time into the epoch instant.
            int createdOn = cursor.getColumnIndexOrThrow("created_on");
            favorite.setCreatedOn(cursor.isNull(createdOn) ? null : new DateTime(cursor.getLong(createdOn)));
            favorite.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
            favorite.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("sort_order")));
            favorite.setRouteList(cursor.getString(cursor.getColumnIndexOrThrow("route_list")));
            return favorite;
        } finally {
            // Closed in finally, so the cursor is released on the early null return and when a
            // column lookup throws.
            cursor.close();
        }
    }

    /**
     * Writes every field of the favorite over its row; gives the number of rows changed.
     */
    public int updateFavorite(Favorite favorite) {
        // Matches by id, so the favorite must carry the id of a stored row; when no row has that
        // id, nothing is written and 0 is returned.
        return getWritableDatabase().update(TABLE_FAVORITES, toValues(favorite), "id = ?",
                new String[] {String.valueOf(favorite.getId())});
    }

    public void deleteFavorite(long id) {
        getWritableDatabase().delete(TABLE_FAVORITES, "id = ?", new String[] {String.valueOf(id)});
    }

    private ContentValues toValues(Favorite favorite) {
        // id is left out, so inserts let SQLite pick it and updates never change it. A null
        // creation time is written as NULL, which the read maps back to null.
        ContentValues values = new ContentValues();
        values.put("provider_name", favorite.getProviderName());
        values.put("custom_name", favorite.getCustomName());
        values.put("provider_id", favorite.getProviderId());
        values.put("latitude", favorite.getLatitude());
        values.put("longitude", favorite.getLongitude());
        values.put("taps", favorite.getTaps());
        values.put("created_on", favorite.getCreatedOn() == null ? null : favorite.getCreatedOn().getMillis());
        values.put("type", favorite.getType());
        values.put("sort_order", favorite.getSortOrder());
        values.put("route_list", favorite.getRouteList());
        return values;
    }
}
