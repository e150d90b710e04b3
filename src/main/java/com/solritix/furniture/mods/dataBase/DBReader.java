/*
 * Wraps an SQLite file that is filled once, on first open, from a bundled SQL script, and then
 * read for the list tabs and the favorites. onUpgrade does nothing, since the version stays 1.
 * Reads turn each row into a MapItem and split its comma-joined images and packs columns. The
 * favorite table holds only ids, which its queries join back to the two item tables.
 */
package com.solritix.furniture.mods.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solritix.furniture.mods.items.MapItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The catalogue: tables mapDetails (maps) and mapDetails2 (mods), created with their rows from
 * the asset catalogue.sql, and favorite, the ids the user marked.
 */
public class DBReader extends SQLiteOpenHelper {
    private static final String DB_NAME = "catalogue.db";
    private final Context context;

    public DBReader(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = context.getAssets().open("catalogue.sql")) {
            ByteArrayOutputStream sql = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096 bytes at a time and stops when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                sql.write(buffer, 0, n);
            }
            // A semicolon at the end of a line ends each statement.
            for (String statement : sql.toString("UTF-8").split(";\\s*\n")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // Rethrown unchecked because onCreate cannot declare IOException, so opening the
            // database fails.
            throw new IllegalStateException("catalogue.sql is missing", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The items of one tab: "mapDetails", "mapDetails2", or "favorite" for the favorites among
     * both.
     */
    public ArrayList<MapItem> viewModsAndMaps(String tabName) {
        // tabName is concatenated straight into the SQL, so it must be one of the table names. For
        // favorite, UNION ALL puts maps before mods, and an id present in both tables would appear
        // twice.
        String sql = "favorite".equals(tabName)
                ? "SELECT * FROM mapDetails WHERE id IN (SELECT id FROM favorite)"
                + " UNION ALL SELECT * FROM mapDetails2 WHERE id IN (SELECT id FROM favorite)"
                : "SELECT * FROM " + tabName;
        ArrayList<MapItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                items.add(new MapItem(cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("title")),
                        cursor.getString(cursor.getColumnIndexOrThrow("description")),
                        new ArrayList<>(Arrays.asList(cursor.getString(cursor.getColumnIndexOrThrow("images")).split(","))),
                        cursor.getString(cursor.getColumnIndexOrThrow("packs")).split(",")));
            }
        }
        return items;
    }

    public Integer[] viewFavoriteModsAndMaps() {
        ArrayList<Integer> ids = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM favorite", null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids.toArray(new Integer[0]);
    }

    public void addModsAndMaps(int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        // CONFLICT_IGNORE makes adding the same id twice a no-op, as long as id is unique in
        // favorite.
        getWritableDatabase().insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteModsAndMaps(int id) {
        // Deleting an id that is not a favorite changes nothing.
        getWritableDatabase().delete("favorite", "id = ?", new String[]{String.valueOf(id)});
    }
}
