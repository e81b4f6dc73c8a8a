/*
 * Stores named settings as rows of SystemParamData, each row holding one value string under its
 * name in the "parameter" column. All members are static methods with no state of their own. Reads
 * query the first row whose parameter equals the name and return null when there is none. Writes
 * look the row up the same way, then change it or build a new one and save it with createOrUpdate.
 * Dates are kept as 14-digit timestamp strings, and the default card as three comma-joined parts.
 */
package com.zalnovex.nets.hcesdk.orm;

import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.orm.database.SystemParamData;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.quamera.nofsdk.util.CardCache;
import com.quamera.nofsdk.util.Logger;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemParam {
    /**
     * These constants are the stored names; renaming one leaves rows saved under the old name
     * unreachable.
     */
    public static final String DB_VERSION = "DB_VERSION";
    public static final String KEK = "KEK";
    public static final String SALT_FOR_KEK = "SALT_FOR_KEK";
    public static final String DEK1_ENCRYPT_BY_KEK = "DEK1_ENCRYPT_BY_KEK";
    public static final String DEK1_BACKUP_ENCRYPT_BY_KEK = "DEK1_BACKUP_ENCRYPT_BY_KEK";
    public static final String DEK2_ENCRYPT_BY_KEK = "DEK2_ENCRYPT_BY_KEK";
    public static final String DEK2_BACKUP_ENCRYPT_BY_KEK = "DEK2_BACKUP_ENCRYPT_BY_KEK";
    /**
     * The stored name "LAST_DB_ENCRYPT" differs from both the constant's name and
     * KEY_LAST_DB_ENCRYPT_DATA's value, so the two keys address different rows.
     */
    public static final String LAST_DB_ENCRYPT_DATE = "LAST_DB_ENCRYPT";
    public static final String KEY_LAST_DB_ENCRYPT_DATA = "LAST_DB_ENCRYPT_DATA";
    public static final String DEFAULT_CARD = "DEFAULT_CARD";
    // Log tag
    public static final String LOGTAG = "com.zalnovex.nets.hcesdk.orm.SystemParam";

    public static String getDBVersion() throws SQLException, DBNotInitialisedException {
        return getStringParameter(DB_VERSION);
    }

    /**
     * A new formatter per call keeps callers from sharing one, since SimpleDateFormat is not
     * thread-safe. Locale.US keeps the digits fixed whatever the device locale, and the pattern
     * gives 4+2+2+2+2+2 = 14 digits.
     */
    public static SimpleDateFormat getDateFormatter() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    }

    public static Date getDateParameter(String parameter) throws SQLException, DBNotInitialisedException {
        SystemParamData param  = DB.getInstance().getDbHelper().getSystemParamDao().queryForFirst(
                DB.getInstance().getDbHelper().getSystemParamDao().queryBuilder().where().eq("parameter", parameter).prepare()
        );
        if (param == null)
            return null;

        SimpleDateFormat formatter = getDateFormatter();
        // A stored value that does not match the pattern is logged and treated like a missing row,
        // returning null.
        try {
            return formatter.parse(param.getValue());
        } catch (ParseException e) {
            Logger.error(LOGTAG, "failed to parse last record date");
            return null;
        }
    }

    public static String[] getDefaultCard() throws SQLException , DBNotInitialisedException {
        String encrypt = getStringParameter(DEFAULT_CARD);
        if (encrypt == null) {
            return null;
        }
        // Splits the string stored by setDefaultCard back into issuer, eDistroBIN and last4Digits;
        // a part containing a comma would give more than three elements.
        return encrypt.split(",");
    }

    public static String getDefaultNOFCard() throws SQLException , DBNotInitialisedException {
        String encrypt = getStringParameter(DEFAULT_CARD);
        if (encrypt == null) {
            return null;
        }
        // Unlike getDefaultCard, this returns the same stored value whole, commas included.
        return encrypt;
    }

    public static String getEncryptedDEK1() throws SQLException, DBNotInitialisedException{
        return getStringParameter(DEK1_ENCRYPT_BY_KEK);
    }

    public static String getEncryptedDEK1Backup() throws SQLException, DBNotInitialisedException {
        return getStringParameter(DEK1_BACKUP_ENCRYPT_BY_KEK);
    }

    public static String getEncryptedDEK2() throws SQLException, DBNotInitialisedException {
        return getStringParameter(DEK2_ENCRYPT_BY_KEK);
    }

    public static String getEncryptedDEK2Backup() throws SQLException, DBNotInitialisedException {
        return getStringParameter(DEK2_BACKUP_ENCRYPT_BY_KEK);
    }

    public static String getKEK() throws SQLException, DBNotInitialisedException {
        return getStringParameter(KEK);
    }

    public static String getSalt() throws SQLException, DBNotInitialisedException {
        return getStringParameter(SALT_FOR_KEK);
    }

    public static String getStringParameter(String parameter) throws SQLException, DBNotInitialisedException {
        // queryForFirst gives null when no row has this name, and the first match when several do.
        SystemParamData param  = DB.getInstance().getDbHelper().getSystemParamDao().queryForFirst(
                DB.getInstance().getDbHelper().getSystemParamDao().queryBuilder().where().eq("parameter", parameter).prepare()
        );
        if (param == null)
            return null;
        else
            return param.getValue();
    }

    public static void removeParameter(String parameter) {
        // Null or empty names are ignored. Every row with the name is deleted, and any exception
        // is swallowed, so to callers a failed delete looks like success.
        if (parameter == null || parameter.isEmpty()) return;
        try {
            DeleteBuilder<SystemParamData, Long> sysParamDao = DB.getInstance().getDbHelper().getSystemParamDao().deleteBuilder();
            sysParamDao.where().eq("parameter", parameter);
            sysParamDao.delete();
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void setDBVersion(String dbVersion) throws SQLException, DBNotInitialisedException {
        setStringParameter(DB_VERSION, dbVersion);
    }

    public static void setDateParameter(String parameter, Date value) throws SQLException, DBNotInitialisedException {
        SystemParamData param  = DB.getInstance().getDbHelper().getSystemParamDao().queryForFirst(
                DB.getInstance().getDbHelper().getSystemParamDao().queryBuilder().where().eq("parameter", parameter).prepare()
        );
        // The lookup matches setStringParameter; value must not be null, since format is called on
        // it.
        SimpleDateFormat formatter = getDateFormatter();
        if (param == null)
            param = new SystemParamData(parameter, formatter.format(value));
        else
            param.setValue(formatter.format(value));
        DB.getInstance().getDbHelper().getSystemParamDao().createOrUpdate(param);
    }

    /**
     * Set default card
     */
    public static void setDefaultCard(String issuer, String eDistroBIN, String last4Digits) throws SQLException, DBNotInitialisedException {
        // A null part is concatenated as the text "null". With issuer "X", BIN "123456" and last
        // digits "7890", the stored value is "X,123456,7890".
        String encrypt = issuer + "," + eDistroBIN + "," + last4Digits;
        // The row is saved first, so if saving throws, the CardCache call below is skipped. That
        // call takes BIN, issuer, last digits, which differs from the stored order.
        setStringParameter(DEFAULT_CARD, encrypt);
        // cache the default card data
        CardCache.cacheCardData(eDistroBIN, issuer, last4Digits);
    }

    public static void setEncryptedDEK1(String encryptedBase64) throws SQLException, DBNotInitialisedException {
        setStringParameter(DEK1_ENCRYPT_BY_KEK, encryptedBase64);
    }

    public static void setEncryptedDEK1Backup(String encryptedBase64) throws SQLException, DBNotInitialisedException {
        setStringParameter(DEK1_BACKUP_ENCRYPT_BY_KEK, encryptedBase64);
    }

    public static void setEncryptedDEK2(String encryptedBase64) throws SQLException, DBNotInitialisedException {
        setStringParameter(DEK2_ENCRYPT_BY_KEK, encryptedBase64);
    }

    public static void setEncryptedDEK2Backup(String encryptedBase64) throws SQLException, DBNotInitialisedException {
        setStringParameter(DEK2_BACKUP_ENCRYPT_BY_KEK, encryptedBase64);
    }

    public static void setKEK(String kekBase64) throws SQLException, DBNotInitialisedException {
        setStringParameter(KEK, kekBase64);
    }

    public static void setSalt(String salt) throws SQLException, DBNotInitialisedException {
         setStringParameter(SALT_FOR_KEK, salt);
    }

    public static void setStringParameter(String parameter, String value) throws SQLException, DBNotInitialisedException {
        SystemParamData param = DB.getInstance().getDbHelper().getSystemParamDao().queryForFirst(
                DB.getInstance().getDbHelper().getSystemParamDao().queryBuilder().where().eq("parameter", parameter).prepare()
        );
        // An existing row is changed in place; otherwise a new row is built, and createOrUpdate
        // saves either one. When names repeat, only the first matching row is updated.
        if (param == null)
            param = new SystemParamData(parameter, value);
        else
            param.setValue(value);
        DB.getInstance().getDbHelper().getSystemParamDao().createOrUpdate(param);
    }
}
