/*
 * Opens the SQLite file hce.db through ORMLite, builds the schema on first open and patches older
 * schemas when the version changes. All ten DAO getters share one pattern: the first call fetches
 * the Dao from ORMLite and caches it in the matching public field, and later calls return that
 * field. onCreate creates all ten tables in one pass. onUpgrade picks ALTER TABLE steps by the old
 * version number, and each step runs independently of the others. onUpgrade itself uses the
 * getters to reach the tables it alters.
 */
package com.zalnovex.nets.hcesdk.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalnovex.nets.hcesdk.orm.database.CacheCardData;
import com.zalnovex.nets.hcesdk.orm.database.CardData;
import com.zalnovex.nets.hcesdk.orm.database.NOFCacheCardData;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.zalnovex.nets.hcesdk.orm.database.NOFTokenData;
import com.zalnovex.nets.hcesdk.orm.database.NofTransactionData;
import com.zalnovex.nets.hcesdk.orm.database.PublicKeyData;
import com.zalnovex.nets.hcesdk.orm.database.SystemParamData;
import com.zalnovex.nets.hcesdk.orm.database.TokenData;
import com.zalnovex.nets.hcesdk.orm.database.TransactionData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quamera.nofsdk.util.Logger;

import java.sql.SQLException;

/**
 * Database helper for HCE SDK.
 *
 */

public class DBHelper extends OrmLiteSqliteOpenHelper {

    public static final String LOGTAG = "com.zalnovex.nets.hcesdk.orm.DBHelper";
    public static final String DATABASE_NAME = "hce.db";
    /**
     * Raising this makes Android call onUpgrade with the stored version as i, so any new schema
     * change needs its own "if (i < N)" block there.
     */
    public static final int DATABASE_VERSION = 6;

    /**
     * Each stays null until its getter runs; code that reads these fields directly must call the
     * getter first or handle null.
     */
    public Dao<CardData, Long> cardDao = null;
    public Dao<TokenData, Long> tokenDao = null;
    public Dao<SystemParamData, Long> systemParamDao = null;
    public Dao<TransactionData, Long> transactionDao = null;
    public Dao<PublicKeyData, Long> publicKeyDao = null;
    public Dao<CacheCardData, Long> cacheCardDataDao = null;
    public Dao<NOFCacheCardData, Long> nofCacheCardDataDao = null;
    public Dao<NOFCardData, Long> nofCardDataDao = null;
    public Dao<NOFTokenData, Long> nofTokenDataDao = null;
    public Dao<NofTransactionData, Long> nofTransactionDao = null;

    public DBHelper(Context context) {
        // The null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Every getter below has this shape: the first call asks ORMLite for the Dao, and later calls
     * reuse the cached one.
     */
    public Dao<CacheCardData, Long>getCacheCardDao() throws SQLException {
        if (cacheCardDataDao == null)
            cacheCardDataDao = getDao(CacheCardData.class);
        return cacheCardDataDao;
    }

    public Dao<CardData, Long> getCardDao() throws SQLException {
        if (cardDao == null)
            cardDao = getDao(CardData.class);
        return cardDao;
    }

    public Dao<NOFCacheCardData, Long>getNOFCacheCardDao() throws SQLException {
        if (nofCacheCardDataDao == null)
            nofCacheCardDataDao = getDao(NOFCacheCardData.class);
        return nofCacheCardDataDao;
    }

    public Dao<NOFCardData, Long> getNOFCardDao() throws SQLException {
        if (nofCardDataDao == null)
            nofCardDataDao = getDao(NOFCardData.class);
        return nofCardDataDao;
    }

    public Dao<NOFTokenData, Long> getNOFTokenDao() throws SQLException {
        if (nofTokenDataDao == null)
            nofTokenDataDao = getDao(NOFTokenData.class);
        return nofTokenDataDao;
    }

    public Dao<NofTransactionData, Long> getNOFTransactionDao() throws SQLException {
        if (nofTransactionDao == null)
            nofTransactionDao = getDao(NofTransactionData.class);
        return nofTransactionDao;
    }

    public Dao<PublicKeyData, Long> getPublicKeyDao() throws SQLException {
        if (publicKeyDao == null)
            publicKeyDao = getDao(PublicKeyData.class);
        return publicKeyDao;
    }

    public Dao<SystemParamData, Long> getSystemParamDao() throws SQLException {
        if (systemParamDao == null)
            systemParamDao = getDao(SystemParamData.class);
        return systemParamDao;
    }

    public Dao<TokenData, Long> getTokenDao() throws SQLException {
        if (tokenDao == null)
            tokenDao = getDao(TokenData.class);
        return tokenDao;
    }

    public Dao<TransactionData, Long> getTransactionDao() throws SQLException {
        if (transactionDao == null)
            transactionDao = getDao(TransactionData.class);
        return transactionDao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        Logger.debug(LOGTAG, "onCreate");

        try {
            Logger.debug(LOGTAG, "onCreate");
            Logger.debug(LOGTAG, "Create table CardData");
            TableUtils.createTable(connectionSource, CardData.class);
            Logger.debug(LOGTAG, "Create table TokenData");
            TableUtils.createTable(connectionSource, TokenData.class);
            Logger.debug(LOGTAG, "Create table TransactionData");
            TableUtils.createTable(connectionSource, TransactionData.class);
            Logger.debug(LOGTAG, "Create table SystemParamData");
            TableUtils.createTable(connectionSource, SystemParamData.class);
            Logger.debug(LOGTAG, "Create table PublicKeyData");
            TableUtils.createTable(connectionSource, PublicKeyData.class);
            Logger.debug(LOGTAG, "Create table CacheCardData");
            TableUtils.createTable(connectionSource, CacheCardData.class);
            Logger.debug(LOGTAG, "Create table NOFCacheCardData");
            TableUtils.createTable(connectionSource, NOFCacheCardData.class);
            Logger.debug(LOGTAG, "Create table NOFCardData");
            TableUtils.createTable(connectionSource, NOFCardData.class);
            Logger.debug(LOGTAG, "Create table NOFTokenData");
            TableUtils.createTable(connectionSource, NOFTokenData.class);
            Logger.debug(LOGTAG, "Create table NofTransactionData");
            TableUtils.createTable(connectionSource, NofTransactionData.class);
        } catch (SQLException e) {
            Logger.error(LOGTAG, "Can't create database");
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        Logger.debug(DBHelper.class.getName(), "onUpgrade");

        if (i < 2) {
            try {
                Dao<TransactionData, Long> transactionDao = getTransactionDao();
                // Back quotes are needed because TRANSACTION is an SQL keyword; the other table
                // names are quoted the same way.
                transactionDao.executeRaw("ALTER TABLE `transaction` ADD COLUMN stan clob;");
                transactionDao.executeRaw("ALTER TABLE `transaction` ADD COLUMN terminalId clob;");
            } catch (SQLException e) {
                // A failed step is only logged. The upgrade goes on and the new version is still
                // recorded, so the column stays absent on later opens.
                Logger.logException(LOGTAG, e);
            }
        }

        if (i < 3) {
            try {
                Dao<CardData, Long> cardDao = getCardDao();
                cardDao.executeRaw("ALTER TABLE `card` ADD COLUMN salt clob;");
                cardDao.executeRaw("ALTER TABLE `card` ADD COLUMN hash clob;");
                // Raw SQL runs on the shared connection, so the token table is altered through
                // cardDao; the table named in the statement decides what changes.
                getTokenDao();
                cardDao.executeRaw("ALTER TABLE `token` ADD COLUMN salt clob;");
                cardDao.executeRaw("ALTER TABLE `token` ADD COLUMN hash clob;");
            } catch (Exception e) {
                Logger.logException(LOGTAG, e);
            }
        }
        if (i < 6) {
            try {
                Dao<TransactionData, Long> transactionDao = getTransactionDao();
                // redemptionAmt is the only int column added in onUpgrade; every other added
                // column is clob.
                transactionDao.executeRaw("ALTER TABLE `transaction` ADD COLUMN redemptionAmt int;");
                transactionDao.executeRaw("ALTER TABLE `transaction` ADD COLUMN loyaltyProvider clob;");
            } catch (SQLException e) {
                Logger.logException(LOGTAG, e);
            }
        }
    }
}
