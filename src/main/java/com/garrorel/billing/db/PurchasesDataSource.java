/*
 * Stores Transaction records by sku in the purchases table. The constructor opens a writable
 * database through PurchasesDB and retries when opening fails. The database field is shared by
 * every read and write method. Reads turn rows back into Transaction objects. Writes go through
 * updatePurchase, which looks up the sku and then either updates or inserts, so rows written only
 * this way stay one per sku. updateAll runs many such writes inside a single SQLite transaction.
 */
package com.garrorel.billing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garrorel.billing.Transaction;

import java.util.ArrayList;

public class PurchasesDataSource
{
	private PurchasesDB dbHelper;
	public SQLiteDatabase database;

    static String tag = "PurchasesDataSource";
    static boolean inDebug = true;
    public static void log(String message) {
        if (inDebug) {
            if (message != null) {
                Log.i(tag, message);
            }
        }
    }

    private static final int DB_OPEN_ATTEMPS_COUNT = 5; // количество попыток открытия базы

    public PurchasesDataSource(Context context)
    {
        dbHelper = new PurchasesDB(context);
        open();
    }

    public void open()
    {
        open(0);
    }

    /**
     * Retries by recursion, counting from 0, so there are at most six tries, numbered 0 to 5.
     * After the last failure the exception is only printed, and database keeps the value it had
     * before.
     */
    private void open(int attemp) {
        log("open attemp " + attemp);
        // Closing the helper first makes each try start without an open connection, but any
        // database reference taken earlier can no longer be used.
        close();
        try
		{
			database = dbHelper.getWritableDatabase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (attemp < DB_OPEN_ATTEMPS_COUNT)
				open(attemp + 1);
		}
	}
	
	public void close()
	{
		dbHelper.close();
	}

	public void updatePurchase(Transaction item)
	{
		// Whether a row already exists decides between update and insert. Inside updateAll this
		// lookup also sees rows inserted earlier in the same batch.
		Transaction oldItem = getPurchase(item.sku);
		log("updateItem " + item.sku);
		
		ContentValues cv = new ContentValues();
        cv.put(PurchasesDB.SKU, item.sku);
		cv.put(PurchasesDB.ORDER_ID, item.orderId);
        cv.put(PurchasesDB.ITEM_TYPE, item.itemType);
		String where = PurchasesDB.SKU + " = ?";
		String keys[] = new String[]{ item.sku };
		// The update changes every row whose sku matches, not only the first one.
		if (oldItem != null)
			database.update(PurchasesDB.TABLE_PURCHASES, cv, where, keys);
		else
			database.insert(PurchasesDB.TABLE_PURCHASES, null, cv);	
	}
	
	/**
	 * Behaves exactly like updatePurchase, so adding a sku that is already stored overwrites its
	 * row.
	 */
	public void addPurchase(Transaction item)
	{
		updatePurchase(item);
	}

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public Transaction getPurchase(String sku) {
        Transaction item = null;
        // A closed database returns null without running a query.
        if (database.isOpen()) {
            String keys[] = new String[] {sku};
            Cursor cursor = database.query(PurchasesDB.TABLE_PURCHASES, null, PurchasesDB.SKU + " = ?", keys, null, null, null);
            // When there is no match, moveToFirst leaves the cursor after the last row, so item
            // stays null. When there are several matches, only the first one is read.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                item = new Transaction(
                        cursor.getString(cursor.getColumnIndex(PurchasesDB.SKU)),
                        cursor.getString(cursor.getColumnIndex(PurchasesDB.ORDER_ID)),
                        cursor.getString(cursor.getColumnIndex(PurchasesDB.ITEM_TYPE))
                );
            }
            cursor.close();
        }
        return item;
    }

	public ArrayList<Transaction> getPurchases() {
        ArrayList<Transaction> items = new ArrayList<>();
        // A closed database gives an empty list.
        if (database.isOpen()) {
            Cursor cursor = database.query(PurchasesDB.TABLE_PURCHASES, null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Transaction item = new Transaction(
                        cursor.getString(cursor.getColumnIndex(PurchasesDB.SKU)),
                        cursor.getString(cursor.getColumnIndex(PurchasesDB.ORDER_ID)),
                        cursor.getString(cursor.getColumnIndex(PurchasesDB.ITEM_TYPE))
                );
                items.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
		return items;
	}

    //TODO: Оптимизировать
    public void updateAll(ArrayList<Transaction> items) {
        // Example: for items A, B, A, the second A finds the row inserted a moment earlier and
        // updates it, leaving two rows. If any write throws, the loop stops,
        // setTransactionSuccessful is skipped, and endTransaction rolls back the whole batch. The
        // exception is only printed, never rethrown.
        if (database.isOpen()) {
            try {
                database.beginTransaction();
                for (Transaction item: items)
                {
                    addPurchase(item);
                }
                database.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                database.endTransaction();
            }
        }
    }
}
