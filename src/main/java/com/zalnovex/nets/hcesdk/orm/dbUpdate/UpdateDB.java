/*
 * Compares the stored schema version with a target and brings the database forward. updateDB runs
 * the version-5 step and then records version 6 in SystemParam, with calls serialized on the class
 * lock. A missing or unreadable stored version counts as out of date.
 */
package com.zalnovex.nets.hcesdk.orm.dbUpdate;

import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.orm.SystemParam;
import com.zalnovex.netspay.api.NetspayService;
import com.quamera.nofsdk.util.Logger;

import java.sql.SQLException;

public final class UpdateDB {
    public static final String LOGTAG = "UDB";

    /**
     * Returns false only when the stored version parses to a number of at least latestVersion. For
     * example, a stored "5" against 6 gives true. A null value returns true without logging, and a
     * non-numeric value is logged and also returns true.
     */
    public static final boolean isNeedUpdate (int latestVersion) {
        boolean isNeedUpdate = true;
        try {
            String dbVersion = SystemParam.getDBVersion();
            if (dbVersion != null) {
                if (Integer.parseInt(dbVersion) >= latestVersion) {
                    isNeedUpdate = false;
                }
            }
        } catch (Exception ex){
            Logger.logException(LOGTAG+"0001", ex);
        }
        return isNeedUpdate;
    }

    /**
     * Writes the new version only when an update is needed, so a higher stored version is never
     * lowered.
     */
    public static final void syncDBSystemParam(int dbVersion) throws DBNotInitialisedException, SQLException {
        if (!UpdateDB.isNeedUpdate(dbVersion)) return;
        SystemParam.setDBVersion(dbVersion+"");
    }

    public static final synchronized void updateDB(NetspayService service) throws DBNotInitialisedException, SQLException {
        UpdateDB_V5.updateDB(service);
        syncDBSystemParam(6);
    }
}
