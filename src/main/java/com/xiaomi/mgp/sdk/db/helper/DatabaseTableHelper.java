/*
 * Defines the SDK's local SQLite schema: a pay table, an order-state table and a per-user pay
 * table, all created together in onCreate. The database opens under a fixed name and version, and
 * any version change runs onUpgrade, which drops all three tables and rebuilds them, so stored
 * rows are lost on upgrade. The public column-name constants are the same strings the create
 * statements use.
 */
package com.xiaomi.mgp.sdk.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseTableHelper extends SQLiteOpenHelper {

	public final static String MGP_DB_NAME = "mi_mgp_db";
 	/**
 	 * Raising this number makes Android call onUpgrade on existing installs, which wipes all three
 	 * tables.
 	 */
 	public final static int MGP_DB_VERSION = 2;
 	
 	public final static String COLUMEN_BASE_ID = "_id";
	/**
	 * COLUMEN_PAY_ID and COLUMN_ORDER_INDEX are both "id"; in each table it is declared integer
	 * primary key, so SQLite fills it in when an insert leaves it out.
	 */
	public final static String COLUMEN_PAY_ID = "id";
	public final static String COLUMEN_PAY_ORDER_ID = "order_id";
	public final static String COLUMEN_PAY_CHANNEL_ID = "channel_id";
	public final static String COLUMEN_PAY_POST_JSON = "post_json";
	public final static String COLUMEN_PAY_TRY_COUNT = "try_count";

	public final static String TABLE_PAY = "mgp_pay_table";
	
	public final static String TABLE_ORDER = "mgp_order_table";
	public final static String COLUMN_ORDER_INDEX = "id";
	public final static String COLUMN_ORDER_ID = "order_id";
	public final static String COLUMN_ORDER_STATE_CODE = "order_state_code";
	public final static String COLUMN_ORDER_QUERY_COUNT = "order_query_count";

	public final static String TABLE_ORDER_NEW = "mgp_order_table_new";
	public final static String COLUMEN_PAY_USER_ID = "user_id";

	
	
	private final static String CREATE_TABLE_PAY = "CREATE TABLE " + TABLE_PAY
			+ " (" + COLUMEN_PAY_ID + " integer primary key , "
			+ COLUMEN_PAY_ORDER_ID + " text," + COLUMEN_PAY_CHANNEL_ID
			+ " text," + COLUMEN_PAY_POST_JSON + " text," + COLUMEN_PAY_TRY_COUNT
			+ " integer)";

	private final static String CREATE_TABLE_ORDER = "CREATE TABLE " + TABLE_ORDER
			+ " (" + COLUMN_ORDER_INDEX + " integer primary key , "
			+ COLUMN_ORDER_ID + " text," + COLUMN_ORDER_STATE_CODE
			+ " integer ," + COLUMN_ORDER_QUERY_COUNT + " integer)";

	/**
	 * Reuses the pay-table column names but adds user_id, declares channel_id as integer instead
	 * of text, and has no try_count column.
	 */
	private final static String CREATE_TABLE_ORDER_NEW = "CREATE TABLE " + TABLE_ORDER_NEW
			+ " (" + COLUMEN_PAY_ID + " integer primary key," + COLUMEN_PAY_USER_ID + " text,"
			+ COLUMEN_PAY_ORDER_ID + " text,"
			+ COLUMEN_PAY_CHANNEL_ID + " integer ,"
			+ COLUMEN_PAY_POST_JSON + " text)";

	public DatabaseTableHelper(Context context) {
		super(context, MGP_DB_NAME, null, MGP_DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_PAY);
		db.execSQL(CREATE_TABLE_ORDER);
		db.execSQL(CREATE_TABLE_ORDER_NEW);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps a drop from failing when a table is absent; every table's data is
		// discarded whatever oldVersion is.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_NEW);
		// Must run after the drops, since the create statements have no IF NOT EXISTS and would
		// fail on an existing table.
		onCreate(db);
	}

}
