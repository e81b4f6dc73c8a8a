package com.zalnovex.netspay.notification;

/**
 * A sales or reversal push for a card-on-file payment; its rows go to the card-on-file transaction table.
 */
public class NOFSalesNotification extends SalesNotification {
}
