/*
 * Stores the trip planner's places in one SQLite table and turns rows back into CustomPlace
 * objects. Writes go through the writable database, and reads go through query, which every lookup
 * shares. Because of that, the column names in onCreate, createCustomPlace and query must stay in
 * step.
 */
package android.dixonmobility.com.tripplanner.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.dixonmobility.com.tripplanner.models.CustomPlace;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The trip planner's custom places (such as "Home" and "Work"), kept in SQLite.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "tripplanner.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CUSTOM_PLACES = "custom_places";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is AUTOINCREMENT, so ids only grow and ordering by id gives insertion order; latitude
        // and longitude hold the place's LatLng as two REAL columns.
        db.execSQL("CREATE TABLE " + TABLE_CUSTOM_PLACES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, place_id TEXT, "
                + "address TEXT, name TEXT, latitude REAL, longitude REAL, custom_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so raising DATABASE_VERSION deletes every stored
        // place.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOM_PLACES);
        onCreate(db);
    }

    /**
     * Stores the place and gives its row id.
     */
    public long createCustomPlace(CustomPlace place) {
        // The place's own id is not written; SQLite assigns it. getLatLng() must not be null.
        // insert gives -1 when the row could not be stored.
        ContentValues values = new ContentValues();
        values.put("place_id", place.getPlaceId());
        values.put("address", place.getAddress());
        values.put("name", place.getName());
        values.put("latitude", place.getLatLng().latitude);
        values.put("longitude", place.getLatLng().longitude);
        values.put("custom_name", place.getCustomName());
        return getWritableDatabase().insert(TABLE_CUSTOM_PLACES, null, values);
    }

    /**
     * The place with that row id, or null when there is none.
     */
    public CustomPlace getCustomPlaceById(long id) {
        // The id is bound as an argument; ids are unique, so the list holds at most one element.
        List<CustomPlace> places = query("id = ?", new String[] {String.valueOf(id)});
        return places.isEmpty() ? null : places.get(0);
    }

    /**
     * Every place, oldest first.
     */
    public List<CustomPlace> getAllCustomPlaces() {
        return query(null, null);
    }

    public void deleteCustomPlace(long id) {
        getWritableDatabase().delete(TABLE_CUSTOM_PLACES, "id = ?", new String[] {String.valueOf(id)});
    }

    private List<CustomPlace> query(String selection, String[] selectionArgs) {
        List<CustomPlace> places = new ArrayList<>();
        // Null columns selects every column; rows come back ordered by id, ascending.
        Cursor cursor = getReadableDatabase().query(TABLE_CUSTOM_PLACES, null, selection, selectionArgs, null, null, "id");
        try {
            // Each row becomes a CustomPlace carrying its row id, which deleteCustomPlace and
            // getCustomPlaceById take.
            while (cursor.moveToNext()) {
                places.add(new CustomPlace(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("place_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("address")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        new LatLng(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
                                cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))),
                        cursor.getString(cursor.getColumnIndexOrThrow("custom_name"))));
            }
        } finally {
            // Closed in finally, so the cursor is released even when a column lookup throws.
            cursor.close();
        }
        return places;
    }
}
