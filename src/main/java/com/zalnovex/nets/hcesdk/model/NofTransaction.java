package com.zalnovex.nets.hcesdk.model;

import com.zalnovex.nets.hcesdk.orm.database.NofTransactionData;

/**
 * A card-on-file payment as the SDK shows it, read from a card-on-file transaction row.
 */
public class NofTransaction extends Transaction {

    /**
     * All fields come from the Transaction constructor; this class adds none of its own.
     */
    public NofTransaction(NofTransactionData data) {
        super(data);
    }
}
