/*
 * Maps a row of the "nof_cached_card" table, adding merchant-related and device identifiers to the
 * cached-card columns it inherits. ORMLite also reads annotated fields from superclasses, so this
 * table holds both sets of columns. The accessors only read and write fields.
 */
package com.zalnovex.nets.hcesdk.orm.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "nof_cached_card")
public class NOFCacheCardData extends CacheCardData {

    /**
     * These names are camelCase, unlike the snake_case names NOFCardData uses for similar values.
     * The same value is therefore stored under different column names in the two tables.
     */
    public static final String NOF_CARD_ID = "nofCardID";
    public static final String MID = "mid";
    public static final String AID = "aid";
    public static final String MUID = "muid";
    public static final String UUID = "uuid";
    public static final String DEVICE_INFO = "deviceInfo";

    @DatabaseField(columnName = NOF_CARD_ID)
    public String nofCardID;
    @DatabaseField(columnName = MID)
    public String mid;
    @DatabaseField(columnName = AID)
    public String aid;
    @DatabaseField(columnName = MUID)
    public String muid;
    @DatabaseField(columnName = UUID)
    public String uuid;

    /**
     * deviceInfo is kept as one opaque string, and nothing here parses it.
     */
    @DatabaseField(columnName = DEVICE_INFO)
    public String deviceInfo;

    public String getAid() {
        return aid;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getMid() {
        return mid;
    }

    public String getMuid() {
        return muid;
    }

    public String getNofCardId() {
        return nofCardID;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public void setNofCardId(String nofCardID) {
        this.nofCardID = nofCardID;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
