/*
 * Wraps one SQLiteOpenHelper with synchronized insert, delete, query and upsert helpers. These
 * build equality WHERE clauses from a map of column to value, and pass the values as bound
 * arguments. Queries turn each row into a map of column name to text. The methods share the
 * instance lock, so calls on one instance never interleave.
 */
package com.xiaomi.mgp.sdk.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain table operations over one database; every value is bound as a parameter and read back
 * as text.
 */
public class BaseDBManagerOperation {

    private final SQLiteOpenHelper helper;

    private BaseDBManagerOperation(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static BaseDBManagerOperation getBaseDBManagerOperation(SQLiteOpenHelper helper) {
        // Makes a new wrapper on every call, so two wrappers over one helper do not share a lock.
        return new BaseDBManagerOperation(helper);
    }

    public synchronized void save(String table, ContentValues values) {
        // SQLiteDatabase.insert reports a failure by returning -1, which is not passed on here.
        helper.getWritableDatabase().insert(table, null, values);
    }

    /**
     * Deletes the rows where every given column equals its value.
     */
    public synchronized void deleteAnd(String table, Map<String, String> whereEq) {
        // where() fills this list in the same order as the placeholders it writes.
        List<String> args = new ArrayList<>();
        // A null or empty map gives a null WHERE clause, which makes delete remove every row in
        // the table.
        helper.getWritableDatabase().delete(table, where(whereEq, args), args.toArray(new String[0]));
    }

    /**
     * The given columns of the rows where every given column equals its value.
     */
    public synchronized ArrayList<Map<String, String>> allPrecisionFindByIdList(String table, HashMap<String, String> whereEq,
                                                                              ArrayList<String> columns) {
        // A null or empty filter returns every row of the table.
        List<String> args = new ArrayList<>();
        return query(table, columns, where(whereEq, args), args.toArray(new String[0]));
    }

    public synchronized ArrayList<Map<String, String>> findByAll(String table, ArrayList<String> columns) {
        return query(table, columns, null, null);
    }

    /**
     * Updates the rows whose keyColumn equals values[keyColumn]; inserts the values when there is
     * none.
     */
    public synchronized void addOrUpdate(String table, String keyColumn, ContentValues values, DataBaseTypeEnum keyType) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String key = values.getAsString(keyColumn);
        // The column name goes into the SQL text; only the key value is bound.
        int updated = db.update(table, values, keyColumn + " = ?", new String[]{key});
        // When no row matched, for example on the first save for a key, the values go in as a new
        // row. When rows do match, every one of them is overwritten.
        if (updated == 0) {
            db.insert(table, null, values);
        }
    }

    private static String where(Map<String, String> whereEq, List<String> args) {
        if (whereEq == null || whereEq.isEmpty()) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        for (Map.Entry<String, String> e : whereEq.entrySet()) {
            // Conditions are joined with AND. For example, {a=1, b=2} gives "a = ? AND b = ?" with
            // args [1, 2], in the map's iteration order.
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(e.getKey()).append(" = ?");
            args.add(e.getValue());
        }
        return where.toString();
    }

    private ArrayList<Map<String, String>> query(String table, ArrayList<String> columns, String where, String[] args) {
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        // columns must not be null, because toArray is called on it. Grouping and ordering are not
        // given, so rows come back in whatever order SQLite returns.
        Cursor cursor = helper.getReadableDatabase().query(table, columns.toArray(new String[0]), where, args,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column is read as text, so numbers come back in string form and SQL
                    // NULL comes back as null.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // Closed in finally, so an exception while reading does not leave the cursor open.
            cursor.close();
        }
        return rows;
    }
}
