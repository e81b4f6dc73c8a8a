/*
 * Maps one row of the "cached_card" table through ORMLite annotations, with each public field
 * stored in the column named by the matching string constant. The database generates the id key,
 * and the other values are plain strings. The getters and setters only read and write the fields
 * and do no checks.
 */
package com.zalnovex.nets.hcesdk.orm.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cached_card")
public class CacheCardData {
    /**
     * These constants feed the column names in the annotations below, so query code that uses them
     * matches the stored names. Changing a value changes the column name ORMLite expects in the
     * table.
     */
    public static final String CARD_ID = "cardID";
    public static final String ISSUER_ID = "issuerID";
    public static final String PAN_SEQUENCE = "panSequence";
    public static final String PAN_EXPIRY = "panExpiry";
    public static final String TRACK2_DISC_DATA = "track2DiscrectionaryData";
    public static final String BIN = "bin";
    public static final String FPAN = "fpan";
    public static final String RECORD_ID = "id";


    /**
     * generatedId lets the database assign this key when a row is created. Its column text equals
     * RECORD_ID, although it is written here as a literal.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public long id;

    @DatabaseField(columnName = BIN)
    public String bin;

    @DatabaseField(columnName = CARD_ID)
    public String cardID;

    @DatabaseField(columnName = FPAN)
    public String fpan;

    @DatabaseField(columnName = ISSUER_ID)
    public String issuerID;

    @DatabaseField(columnName = PAN_EXPIRY)
    public String panExpiry;

    @DatabaseField(columnName = PAN_SEQUENCE)
    public String panSequence;

    /**
     * The stored column takes its name from the TRACK2_DISC_DATA constant's text, not from this
     * Java field name.
     */
    @DatabaseField(columnName = TRACK2_DISC_DATA)
    public String track2DiscretionaryData;

    public String getBin() {
        return bin;
    }

    public String getCardID() {
        return cardID;
    }

    public String getFPAN() {
        return fpan;
    }

    public long getId() {
        return id;
    }

    public String getIssuerID() {
        return issuerID;
    }

    public String getPanExpiry() {
        return panExpiry;
    }

    public String getPanSequence() {
        return panSequence;
    }

    public String getTrack2DiscretionaryData() {
        return track2DiscretionaryData;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public void setFpan(String fpan) {

        this.fpan = fpan;
    }

    /**
     * ORMLite finds the row to update or delete by this id, so changing it on a stored object
     * makes later writes target a different row.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setIssuerID(String issuerID) {
        this.issuerID = issuerID;
    }

    public void setPanExpiry(String panExpiry) {
        this.panExpiry = panExpiry;
    }

    public void setPanSequence(String panSequence) {
        this.panSequence = panSequence;
    }

    public void setTrack2DiscretionaryData(String track2DiscretionaryData) {
        this.track2DiscretionaryData = track2DiscretionaryData;
    }
}
