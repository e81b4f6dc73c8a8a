package com.quamera.nofsdk.request;

/**
 * A purchase: the cryptogram for the amount, computed on the device, or after the PIN when the
 * host asked for it (response code and table 53 data of the host's answer).
 */
public class Debit extends CFABase {

    /**
     * Transaction type that enters the cryptogram's MAC data (hex digits).
     */
    public static final String TXN_TYPE_DEBIT = "00";

    public Debit(String amount) {
        super(amount);
        // Set after super(...), so it replaces whatever the base constructor left in txnType.
        txnType = TXN_TYPE_DEBIT;
        NofService.setDebitInstance(this);
    }

    /**
     * Second round after the host asked for the PIN, carrying the host's response code and
     * cryptogram.
     */
    public Debit(String amount, String responseCode, String txnCryptogram) {
        super(amount, responseCode, txnCryptogram);
        txnType = TXN_TYPE_DEBIT;
        NofService.setDebitInstance(this);
    }
}
