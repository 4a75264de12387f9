/*
 * Keeps report bodies in one SQLite table: save appends a row, loadAll reads every row in id
 * order, and delete removes one row by id. Every method locks the class, so a reopen by init
 * cannot interleave with a read or write. Until init has run, each method does nothing or returns
 * an empty map.
 */
package com.peldadex.sdk.adreport.greendao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.peldadex.sdk.adreport.ReportHelper;

import java.util.LinkedHashMap;

/**
 * Local store (SQLite) of the reports the server could not be reached for, oldest first.
 */
public class GreenDaoManager {
    /**
     * The one open helper, replaced by each init; null until the first init.
     */
    private static SQLiteOpenHelper sHelper;

    /**
     * Opens the store in ReportHelper's context; a later init reopens it there.
     */
    public static synchronized void init() {
        // Closes the previous helper so its database connection is not left open when the field is
        // replaced.
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = new SQLiteOpenHelper(ReportHelper.getContext(), "fc_adreport.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT keeps ids rising even after rows are deleted, so ordering by id is
                // insertion order.
                db.execSQL("CREATE TABLE report (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void save(String body) {
        // Before init a report is dropped with a warning rather than queued in memory.
        if (sHelper == null) {
            Log.w("FC_ADREPORT", "GreenDaoManager not init, report lost");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("body", body);
        sHelper.getWritableDatabase().insert("report", null, values);
    }

    /**
     * Kept reports by id, oldest first.
     */
    public static synchronized LinkedHashMap<Long, String> loadAll() {
        LinkedHashMap<Long, String> reports = new LinkedHashMap<>();
        if (sHelper == null) {
            return reports;
        }
        // Ordering by id gives the oldest first; try-with-resources closes the cursor even if
        // reading throws.
        try (Cursor cursor = sHelper.getReadableDatabase().query("report", new String[]{"id", "body"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                reports.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        return reports;
    }

    public static synchronized void delete(long id) {
        if (sHelper != null) {
            // An id that is not in the table deletes nothing.
            sHelper.getWritableDatabase().delete("report", "id = ?", new String[]{String.valueOf(id)});
        }
    }
}
