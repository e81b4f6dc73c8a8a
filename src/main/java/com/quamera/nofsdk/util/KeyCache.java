/*
 * Keeps up to twenty CachedKey entries in one shared Guava loading cache, and each entry expires a
 * fixed time after it is written. When an entry expires, the removal listener zeroes the key's
 * encoded bytes and clears both fields of the CachedKey. Lookups go through getKey, which turns
 * any cache exception into a null result.
 */
package com.quamera.nofsdk.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

public class KeyCache {
    /**
     * This value is read only once, when keyCache is built, because it is declared before
     * keyCache; changing it later does not alter that cache's expiry. 5 * 60 gives 300 seconds.
     */
    public static long cacheExpirySeconds = 5 * 60;

    public static final String lockName = new String("KeyCache.lock");

    /**
     * Cache of keys.
     */
    public static LoadingCache<String, CachedKey> keyCache = CacheBuilder.newBuilder()
            .maximumSize(20)
            .expireAfterWrite(cacheExpirySeconds, TimeUnit.SECONDS)
            .removalListener(new RemovalListener<String, CachedKey>() {

                @Override
                public void onRemoval(RemovalNotification<String, CachedKey> notification) {
                    // Only expiry triggers the wipe; entries removed for size, replacement or
                    // explicit invalidation keep their key and kcv.
                    if (notification.getCause() == RemovalCause.EXPIRED) {
                        CachedKey cachedKey = notification.getValue();
                        SecretKey dek = cachedKey.key; //clear the key values before dereferencing them
                        if (dek != null) {
                            try {
                                Arrays.fill(dek.getEncoded(), (byte) 0);
                            } catch(Exception e) {
                                if( null != e.getMessage() )
                                    Logger.debug("com.quamera.nofsdk.o.v", e.getMessage());
                            }
                            cachedKey.key = null;
                            cachedKey.kcv = null;
                        }
                    }
                }

            }).build(
                    new CacheLoader() {

                        @Override
                        public Object load(Object key) throws Exception {
                            String keyName = (String) key;
                            return null;
                        }

                    });

    public static CachedKey getKey(String keyname) {
        CachedKey ret;
        try {
            // Any failure from the cache or its loader ends as null here, so callers must check
            // the result for null.
            ret = keyCache.get(keyname);
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

}
