/*
 * Runs the one-time migration to schema version 5, and does nothing once 5 or higher is recorded.
 * It clears session keys held by the service and moves a wrapped KEK from shared preferences into
 * SystemParam, dropping cached key entries. It then removes the leftover preference copy, deletes
 * token rows with no encrypted TLVs, and finally records version 5. If a database step throws, the
 * version is not written, so the run is retried on the next call.
 */
package com.zalnovex.nets.hcesdk.orm.dbUpdate;

import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.SystemParam;
import com.zalnovex.nets.hcesdk.orm.database.TokenData;
import com.zalnovex.netspay.api.NetspayService;
import com.quamera.nofsdk.util.KeyCache;
import com.quamera.nofsdk.util.Logger;
import com.quamera.nofsdk.util.SharedPrefs;

import java.sql.SQLException;
import java.util.List;

public final class UpdateDB_V5 {

    public static final String LOGTAG = "UDB-5-";
    public static final int DB_VERSION = 5;

    /**
     * Removes any preference copy of the KEK once SystemParam holds one; if SystemParam has no
     * KEK, the preference is kept.
     */
    public static void checkKEKInPreference(NetspayService mService) throws DBNotInitialisedException, SQLException{
        if (mService == null) return;
        if (SystemParam.getKEK() == null) return;
        String kek = SharedPrefs.getPrefString(mService.getContext(), "CONFIG_SECURITY_MANAGER", "KEY_WRAPPED_KEK", null);
        if (kek!=null) {
            SharedPrefs.removePref(mService.getContext(), "CONFIG_SECURITY_MANAGER", "KEY_WRAPPED_KEK");
        }
    }

    /**
     * A null or empty list returns early. Each deletion is wrapped on its own, so a failure is
     * logged and the loop moves on to the next token.
     */
    public static void removeTokenDataWithEmptyTLV() throws DBNotInitialisedException, SQLException {
        List<TokenData> tokenDataList = DB.getInstance().getAllTokenData();
        if (tokenDataList==null || tokenDataList.isEmpty()) return;
        for (int i = 0; i < tokenDataList.size(); i++) {
            try {
                TokenData tokenData = tokenDataList.get(i);
                if ((tokenData != null) && (tokenData.getEncryptedTLVs() == null)) {
                    DB.getInstance().deleteToken(tokenData);
                }
            } catch (Exception e) {
                Logger.logException(LOGTAG + "0004", e);
            }
        }
    }

    public static final synchronized void updateDB(NetspayService mService) throws SQLException, DBNotInitialisedException {

        if (!UpdateDB.isNeedUpdate(DB_VERSION)) return;
        // Order matters here: updateKEK must copy the preference into SystemParam before
        // checkKEKInPreference runs, because that step removes the preference only when
        // SystemParam already has a KEK.
        updateSessionKeys(mService);
        updateKEK(mService);
        checkKEKInPreference(mService);
        removeTokenDataWithEmptyTLV();
        UpdateDB.syncDBSystemParam(DB_VERSION);
    }

    /**
     * A null service is logged but does not stop the migration. Each session key is overwritten
     * with null only when a value is present.
     */
    public static void updateSessionKeys(NetspayService mService) {
        if (mService == null) {
            Logger.logException(LOGTAG + "0002A", new Exception(LOGTAG + "0002A"));
        } else {
            if (mService.get("SESSION_ENC_KEY") != null) {
                mService.store("SESSION_ENC_KEY", null);
            }
            if (mService.get("SESSION_MAC_KEY") != null) {
                mService.store("SESSION_MAC_KEY", null);
            }
        }
    }

    public static void updateKEK(NetspayService mService) throws DBNotInitialisedException, SQLException{
        if (mService == null) return;
        String kek = SharedPrefs.getPrefString(mService.getContext(),
                "CONFIG_SECURITY_MANAGER", "KEY_WRAPPED_KEK", null);
        if (kek == null) return;
        // An existing KEK in SystemParam is never replaced. Only when none is stored is the
        // preference value copied in, the cached KEK and DEK entries dropped, and the preference
        // removed.
        if (SystemParam.getKEK() == null) {
            // set KEK
            SystemParam.setKEK(kek);
            // remove Cache
            KeyCache.keyCache.invalidate("KEK");
            KeyCache.keyCache.invalidate("DEK1");
            KeyCache.keyCache.invalidate("DEK2");
            KeyCache.keyCache.invalidate("DEK1_BACKUP");
            KeyCache.keyCache.invalidate("DEK2_BACKUP");
            // remove preference
            SharedPrefs.removePref(mService.getContext(),
                    "CONFIG_SECURITY_MANAGER", "KEY_WRAPPED_KEK");
        }
    }
}
