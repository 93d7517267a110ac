/*
 * Holds one purchase record as three public, mutable strings: SKU, order id and item type.
 */
package com.garrorel.billing;

public class Transaction
{
    public String sku;
    public String orderId;
    public String itemType;

    public Transaction(String sku, String orderId, String itemType)
    {
        this.sku = sku;
        this.orderId = orderId;
        this.itemType = itemType;
    }
}
