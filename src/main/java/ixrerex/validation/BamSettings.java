/*
 * Holds the stored BAM settings as a plain model persisted under the key given in @PersistWith.
 * The constructor sets the default for every scalar flag, the selected index and the label, and
 * leaves both lists null. Each value sits in a public field, and a getter or setter reads or
 * writes that same field with no checks. So writing a field directly and calling its setter have
 * the same effect.
 */
package ixrerex.validation;

import com.ixrerex.bam.enums.CreditCardType;
import com.ixrerex.commons.PersistWith;
import com.ixrerex.core.mvp.model.StaticModel;

import java.util.ArrayList;

/**
 * Model for stored Settings of BAM
 */
@PersistWith("BamSettingsModel")
public class BamSettings implements StaticModel {
    /**
     * Stays null until setCardTypes is called, because the constructor does not create a list.
     */
    public ArrayList<CreditCardType> cardTypes;

    public boolean cardNumberVisible;
    public boolean cvvRequired;
    public boolean expiryVisible;
    public boolean sortCodeVisible;
    public boolean accountNumberVisible;
    public boolean holderNameRequired;

    /**
     * Like cardTypes, stays null until setExtraFields is called.
     */
    public ArrayList<ExtraField> extraFields;

    public boolean scanningEnabled;
    public boolean autoCapture;

    public boolean manualEntryAllowed;
    public boolean ocrEnabled;
    public int selectedCardIndex;
    public String cardLabel;

    /**
     * Of all the flags, only cardNumberVisible, expiryVisible and autoCapture start true. Every
     * other flag starts false, so a fresh instance shows just the card number and expiry and asks
     * for nothing else.
     */
    public BamSettings() {
        //defaults
        cardNumberVisible = true;
        cvvRequired = false;
        expiryVisible = true;
        sortCodeVisible = false;
        accountNumberVisible = false;
        holderNameRequired = false;
        scanningEnabled = false;
        autoCapture = true;
        manualEntryAllowed = false;

        // Starts at -1, which is below any valid index into a list.
        selectedCardIndex = -1;
        // Starts as an empty string, not null, so getCardLabel returns non-null until a null is
        // passed to setCardLabel.
        cardLabel = "";
        ocrEnabled = false;
    }

    /**
     * Stores the value as given, with no range check against cardTypes.
     */
    public void setSelectedCardIndex(int selectedCardIndex) {
        this.selectedCardIndex = selectedCardIndex;
    }

    public void setAccountNumberVisible(boolean accountNumberVisible) {
        this.accountNumberVisible = accountNumberVisible;
    }

    public void setSortCodeVisible(boolean sortCodeVisible) {
        this.sortCodeVisible = sortCodeVisible;
    }

    public void setAutoCapture(boolean autoCapture) {
        this.autoCapture = autoCapture;
    }

    public void setExpiryVisible(boolean expiryVisible) {
        this.expiryVisible = expiryVisible;
    }

    public boolean isAccountNumberVisible() {
        return accountNumberVisible;
    }

    public void setCvvRequired(boolean cvvRequired) {
        this.cvvRequired = cvvRequired;
    }

    public void setCardNumberVisible(boolean cardNumberVisible) {
        this.cardNumberVisible = cardNumberVisible;
    }

    public boolean isExpiryVisible() {
        return expiryVisible;
    }

    public void setScanningEnabled(boolean scanningEnabled) {
        this.scanningEnabled = scanningEnabled;
    }

    public boolean isCvvRequired() {
        return cvvRequired;
    }

    public boolean isCardNumberVisible() {
        return cardNumberVisible;
    }

    public boolean isHolderNameRequired() {
        return holderNameRequired;
    }

    public boolean isScanningEnabled() {
        return scanningEnabled;
    }

    public void setCardLabel(String cardLabel) {
        this.cardLabel = cardLabel;
    }

    public String getCardLabel() {
        return cardLabel;
    }

    public int getSelectedCardIndex() {
        return selectedCardIndex;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change these
     * settings.
     */
    public ArrayList<CreditCardType> getCardTypes() {
        return cardTypes;
    }

    public boolean isOcrEnabled() {
        return ocrEnabled;
    }

    public void setManualEntryAllowed(boolean manualEntryAllowed) {
        this.manualEntryAllowed = manualEntryAllowed;
    }

    public boolean isSortCodeVisible() {
        return sortCodeVisible;
    }

    public boolean isAutoCapture() {
        return autoCapture;
    }

    public void setHolderNameRequired(boolean holderNameRequired) {
        this.holderNameRequired = holderNameRequired;
    }

    public boolean isManualEntryAllowed() {
        return manualEntryAllowed;
    }

    public void setOcrEnabled(boolean ocrEnabled) {
        this.ocrEnabled = ocrEnabled;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setCardTypes(ArrayList<CreditCardType> cardTypes) {
        this.cardTypes = cardTypes;
    }

    public ArrayList<ExtraField> getExtraFields() {
        return extraFields;
    }

    /**
     * Keeps the caller's list reference, the same way setCardTypes does.
     */
    public void setExtraFields(ArrayList<ExtraField> extraFields) {
        this.extraFields = extraFields;
    }
}
