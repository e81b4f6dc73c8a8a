package com.zalnovex.nets.hcesdk.model;

/**
 * Answer to a card lifecycle action.
 */
public class LifecycleManagementResponse {

    public String respCode;
    public String error;
    public String cardID;
    /**
     * Every field here is null until set. cardState is an enum, while respCode and error are
     * unchecked strings.
     */
    public CardState cardState;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public CardState getCardState() {
        return cardState;
    }

    public void setCardState(CardState cardState) {
        this.cardState = cardState;
    }
}
