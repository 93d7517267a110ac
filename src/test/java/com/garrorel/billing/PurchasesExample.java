/*
 * Runs a short purchase-store scenario and prints the stored rows to standard output, making no
 * assertions.
 */
package com.garrorel.billing;

import com.garrorel.billing.db.PurchasesDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The README's example: Robolectric plays the Android host. Run it with
 * mvn -B test -Dtest=PurchasesExample
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesExample
{
    @Test
    public void run()
    {
        PurchasesDataSource source = new PurchasesDataSource(RuntimeEnvironment.getApplication());
        source.addPurchase(new Transaction("premium", "GPA.0001", "inapp"));
        source.addPurchase(new Transaction("monthly", "GPA.0002", "subs"));
        // Same SKU as the first add, so premium now carries GPA.0003, and the lookup below prints
        // that order id.
        source.updatePurchase(new Transaction("premium", "GPA.0003", "inapp"));
        source.updateAll(new ArrayList<>(Arrays.asList(
                new Transaction("coins", "GPA.0004", "inapp"), new Transaction("yearly", "GPA.0005", "subs"))));
        print("getPurchase(premium):", source.getPurchase("premium"));
        // Expect four rows (premium, monthly, coins and yearly), since only premium was saved
        // twice.
        for (Transaction item : source.getPurchases()) {
            print("row:", item);
        }
        // Closed only after reading, because a closed source returns no rows.
        source.close();
    }

    private static void print(String label, Transaction item)
    {
        System.out.println(label + " " + item.sku + " " + item.orderId + " " + item.itemType);
    }
}
