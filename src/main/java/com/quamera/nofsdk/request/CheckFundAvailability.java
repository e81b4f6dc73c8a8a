package com.quamera.nofsdk.request;

/**
 * A check of available funds, run through the same flows as a debit.
 */
public class CheckFundAvailability extends CFABase {

    public CheckFundAvailability(String amount) {
        super(amount);
        // Constructing the object registers it with NofService.
        NofService.setCheckFundAvailabilityInstance(this);
    }
}
