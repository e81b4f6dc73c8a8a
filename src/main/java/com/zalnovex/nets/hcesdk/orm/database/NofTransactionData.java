/*
 * Maps a transaction row in the "nofTransaction" table, optionally filled from a sales
 * notification.
 */
package com.zalnovex.nets.hcesdk.orm.database;

import com.zalnovex.netspay.notification.NOFSalesNotification;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "nofTransaction")
public class NofTransactionData extends TransactionData {

    public NofTransactionData(NOFSalesNotification salesNotification) {
        // A null notification leaves the object as empty as the no-argument constructor does.
        if (salesNotification != null) {
            setAtc(salesNotification.getATC());
            setCardID(salesNotification.getCardID());
            setIssuerID(salesNotification.getIssuerID());
        }
    }

    /**
     * ORMLite uses this constructor when it creates objects from query results.
     */
    public NofTransactionData() {
    }
}
