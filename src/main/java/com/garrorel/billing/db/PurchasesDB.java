/*
 * Keeps purchase records in one SQLite table in the app database, using Android's SQLiteOpenHelper
 * lifecycle. The table is created when the database file is first made. When the schema version
 * changes, the table is dropped and rebuilt, except when the new version is 2. The public column
 * constants are the names that queries elsewhere must use.
 */
package com.garrorel.billing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PurchasesDB extends SQLiteOpenHelper
{
    public static final String TABLE_PURCHASES = "PURCHASES";
    // Database fields
    public final static String SKU = "sku";
    /**
     * These column constants must stay equal to the column names written literally in
     * CREATE_TABLES, or queries built from them will not find the columns.
     */
    public final static String ORDER_ID = "orderId";
    public final static String ITEM_TYPE = "itemType";

    private static final String DATABASE_NAME = "sku.db";
    /**
     * Raising this number makes the helper call onUpgrade on the next open of an existing file.
     */
    private static final int DATABASE_VERSION = 1;
    private Context context;

    static String tag = "PurchasesDB";
    static boolean inDebug = true;
    public static void log(String message) {
        if (inDebug) {
            if (message != null) {
                Log.i(tag, message);
            }
        }
    }

    // Database creation sql statement
    private static final String CREATE_TABLES =
            "CREATE TABLE \"" + TABLE_PURCHASES + "\" (" +
                    "\tid INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "\tsku TEXT NOT NULL," +
                    "\torderId TEXT NOT NULL," +
                    "\titemType TEXT NOT NULL" +
                    ")";
    /**
     * IF EXISTS lets the drop succeed even when the table was never created.
     */
    private static final String DROP_TABLES =
            "DROP TABLE IF EXISTS \"" + TABLE_PURCHASES + "\"";


    public PurchasesDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        database.execSQL(CREATE_TABLES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // For new version 2 nothing changes and the stored rows are kept; any other version drops
        // the table, losing every stored purchase, and onCreate rebuilds it empty.
        switch (newVersion) {
            case 2:
            {
                break;
            }
            default:
            {
                database.execSQL(DROP_TABLES);
                onCreate(database);
            }
        }
    }
}
