/*
 * Checks PurchasesDataSource against the Robolectric application context, with a new source built
 * before each test. The tests pin down four behaviours. Close hides stored rows until the source
 * is opened again. Saves are keyed by SKU. A batch save commits all of its rows or none. A schema
 * upgrade from version 1 to 2 keeps rows, while other target versions drop them.
 */
package com.garrorel.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrorel.billing.db.PurchasesDB;
import com.garrorel.billing.db.PurchasesDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchasesDataSourceTest
{
    private PurchasesDataSource source;

    @Before
    public void setUp()
    {
        // Built fresh for each test, and the tests use it straight away without calling open
        // first, so a new source is expected to be ready to use.
        source = new PurchasesDataSource(RuntimeEnvironment.getApplication());
    }

    @Test
    public void openReopenAndClose()
    {
        source.addPurchase(new Transaction("a", "o1", "inapp"));
        source.close();
        // After close, the source is expected to return an empty list rather than fail, and
        // reopening must show that the row was kept.
        assertTrue(source.getPurchases().isEmpty());
        source.open();
        assertEquals("o1", source.getPurchase("a").orderId);
    }

    @Test
    public void saveIsAnUpsertBySku()
    {
        source.addPurchase(new Transaction("a", "o1", "inapp"));
        // On the existing SKU a, this replaces the order id and type. On the new SKU b, it inserts
        // a row. So the three saves leave two rows.
        source.updatePurchase(new Transaction("a", "o2", "subs"));
        source.updatePurchase(new Transaction("b", "o3", "inapp"));
        assertEquals(2, source.getPurchases().size());
        Transaction a = source.getPurchase("a");
        assertEquals("a", a.sku);
        assertEquals("o2", a.orderId);
        assertEquals("subs", a.itemType);
        assertNull(source.getPurchase("unknown"));
    }

    @Test
    public void batchSavesAllOrNone()
    {
        source.updateAll(new ArrayList<>(Arrays.asList(
                new Transaction("a", "o1", "inapp"), new Transaction("b", "o2", "inapp"))));
        assertEquals(2, source.getPurchases().size());
        source.updateAll(new ArrayList<>(Arrays.asList(
                new Transaction("c", "o3", "inapp"), new Transaction(null, "o4", "inapp"))));
        assertEquals(2, source.getPurchases().size());
        assertNull(source.getPurchase("c"));
    }

    @Test
    public void upgradeToTwoKeepsRowsOtherVersionsDropThem()
    {
        PurchasesDB db = new PurchasesDB(RuntimeEnvironment.getApplication());
        source.addPurchase(new Transaction("a", "o1", "inapp"));
        // Calls the upgrade hook directly on the source's database. Going from 1 to 2 keeps the
        // row. Going from 1 to 3 empties the table but leaves it writable, as the later insert
        // shows.
        db.onUpgrade(source.database, 1, 2);
        assertEquals(1, source.getPurchases().size());
        db.onUpgrade(source.database, 1, 3);
        assertTrue(source.getPurchases().isEmpty());
        source.addPurchase(new Transaction("b", "o2", "inapp"));
        assertEquals(1, source.getPurchases().size());
    }
}
