package com.ixrerex.bam;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerex.bam.enums.CreditCardType;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The data of a scanned payment card, held in char arrays so that it can be wiped.
 */
public class BamCardInformation implements Parcelable {

    protected CreditCardType cardType;
    protected char[] cardHolderName;
    protected char[] cardNumber;
    protected char[] cardNumberGrouped;
    protected char[] cardNumberMasked;
    protected char[] cardCvvCode;
    protected char[] cardExpiryDateMonth;
    protected char[] cardExpiryDateYear;
    protected char[] cardSortCode;
    protected char[] cardAccountNumber;
    protected boolean cardSortCodeValid;
    protected boolean cardAccountNumberValid;
    protected HashMap<String, String> customFields = new HashMap<>();

    public BamCardInformation() {
    }

    @SuppressWarnings("unchecked")
    protected BamCardInformation(Parcel in) {
        String type = in.readString();
        // valueOf throws if the name is not a CreditCardType constant, for example after a
        // constant is renamed.
        cardType = type == null ? null : CreditCardType.valueOf(type);
        // createCharArray gives null when null was written, so null fields stay null rather than
        // becoming empty.
        cardHolderName = in.createCharArray();
        cardNumber = in.createCharArray();
        cardNumberGrouped = in.createCharArray();
        cardNumberMasked = in.createCharArray();
        cardCvvCode = in.createCharArray();
        cardExpiryDateMonth = in.createCharArray();
        cardExpiryDateYear = in.createCharArray();
        cardSortCode = in.createCharArray();
        cardAccountNumber = in.createCharArray();
        // Booleans travel as ints, and any nonzero value reads as true.
        cardSortCodeValid = in.readInt() != 0;
        cardAccountNumberValid = in.readInt() != 0;
        customFields = (HashMap<String, String>) in.readSerializable();
    }

    /**
     * A copy of the given card's data.
     */
    public static BamCardInformation create(BamCardInformation source) {
        BamCardInformation copy = new BamCardInformation();
        copy.cardType = source.cardType;
        copy.cardHolderName = copyOf(source.cardHolderName);
        copy.cardNumber = copyOf(source.cardNumber);
        copy.cardNumberGrouped = copyOf(source.cardNumberGrouped);
        copy.cardNumberMasked = copyOf(source.cardNumberMasked);
        copy.cardCvvCode = copyOf(source.cardCvvCode);
        copy.cardExpiryDateMonth = copyOf(source.cardExpiryDateMonth);
        copy.cardExpiryDateYear = copyOf(source.cardExpiryDateYear);
        copy.cardSortCode = copyOf(source.cardSortCode);
        copy.cardAccountNumber = copyOf(source.cardAccountNumber);
        copy.cardSortCodeValid = source.cardSortCodeValid;
        copy.cardAccountNumberValid = source.cardAccountNumberValid;
        // A new map, so clearing this copy does not empty the source's fields.
        copy.customFields = new HashMap<>(source.customFields);
        return copy;
    }

    private static char[] copyOf(char[] chars) {
        return chars == null ? null : chars.clone();
    }

    private static void wipe(char[] chars) {
        if (chars != null) {
            // Overwrites the array in place. Copies made earlier, such as a clone or a parcel, are
            // not reached.
            Arrays.fill(chars, (char) 0);
        }
    }

    /**
     * Overwrites and drops all card data.
     */
    public void clear() {
        // Each array is wiped before its reference is dropped; once it is null, it can no longer
        // be overwritten.
        cardType = null;
        wipe(cardHolderName);
        wipe(cardNumber);
        wipe(cardNumberGrouped);
        wipe(cardNumberMasked);
        wipe(cardCvvCode);
        wipe(cardExpiryDateMonth);
        wipe(cardExpiryDateYear);
        wipe(cardSortCode);
        wipe(cardAccountNumber);
        cardHolderName = cardNumber = cardNumberGrouped = cardNumberMasked = cardCvvCode = null;
        cardExpiryDateMonth = cardExpiryDateYear = cardSortCode = cardAccountNumber = null;
        cardSortCodeValid = false;
        cardAccountNumberValid = false;
        // The custom values are only dropped, not overwritten, since a String cannot be changed.
        customFields.clear();
    }

    public CreditCardType getCardType() {
        return cardType;
    }

    /**
     * The getters return the held arrays, not copies, so clear() also blanks what a caller holds.
     */
    public char[] getCardHolderName() {
        return cardHolderName;
    }

    public char[] getCardNumber() {
        return cardNumber;
    }

    public char[] getCardNumberGrouped() {
        return cardNumberGrouped;
    }

    public char[] getCardNumberMasked() {
        return cardNumberMasked;
    }

    public char[] getCardCvvCode() {
        return cardCvvCode;
    }

    public char[] getCardExpiryDateMonth() {
        return cardExpiryDateMonth;
    }

    public char[] getCardExpiryDateYear() {
        return cardExpiryDateYear;
    }

    public HashMap<String, String> getCustomFields() {
        return customFields;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as a null string, which the reading constructor turns back into
        // null.
        dest.writeString(cardType == null ? null : cardType.name());
        dest.writeCharArray(cardHolderName);
        dest.writeCharArray(cardNumber);
        dest.writeCharArray(cardNumberGrouped);
        dest.writeCharArray(cardNumberMasked);
        dest.writeCharArray(cardCvvCode);
        dest.writeCharArray(cardExpiryDateMonth);
        dest.writeCharArray(cardExpiryDateYear);
        dest.writeCharArray(cardSortCode);
        dest.writeCharArray(cardAccountNumber);
        dest.writeInt(cardSortCodeValid ? 1 : 0);
        dest.writeInt(cardAccountNumberValid ? 1 : 0);
        // Written last, because the reading constructor reads it last.
        dest.writeSerializable(customFields);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parcelable requires this exact name to rebuild the object.
     */
    public static final Creator<BamCardInformation> CREATOR = new Creator<BamCardInformation>() {
        @Override
        public BamCardInformation createFromParcel(Parcel in) {
            return new BamCardInformation(in);
        }

        @Override
        public BamCardInformation[] newArray(int size) {
            return new BamCardInformation[size];
        }
    };
}
