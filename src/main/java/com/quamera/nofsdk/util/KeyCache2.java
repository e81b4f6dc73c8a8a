/*
 * Keeps up to 20 Key objects by string id in one shared Guava LoadingCache, and each entry expires
 * 300 seconds after it is written. getKey reads through the cache, so an id that is not cached
 * goes to the loader. Any exception from that lookup is caught and becomes a null result.
 */
package com.quamera.nofsdk.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.security.Key;
import java.util.concurrent.TimeUnit;

public class KeyCache2 {
   /**
    * This is read only once, when keyCache is built at class initialisation, so changing it later
    * does not alter the expiry of the cache that already exists.
    */
   public static long expirySeconds = 300;
   public static LoadingCache<String, Key> keyCache = CacheBuilder.newBuilder()
	        .maximumSize(20)
	        .expireAfterWrite(expirySeconds, TimeUnit.SECONDS)
	        .removalListener(new RemovalListener<String, Key>() {
	            @Override
	            public void onRemoval(RemovalNotification<String, Key> notification) {
	                RemovalCause cause = notification.getCause();
	                if (cause == RemovalCause.EXPIRED) {
	                    Key val = (Key)notification.getValue();
	                }
	            }
	        })
	        .build(
	            new CacheLoader() {
	                @Override
	                public Object load(Object keyId) throws Exception {
	                	String _key = (String) keyId;
	                	Key runningPubKey = null;
	                    return runningPubKey;
	                }
	            });
   
   public static Key getKey(String keyId) {
	    try {
	    	Key runningPubKey;
			// Guava throws when a loader returns null, so with this loader the lookup ends in the
			// catch and the method returns null.
			runningPubKey = keyCache.get(keyId);
			return runningPubKey;
	    } catch ( Exception e ) { }
	    return null;
	}
   
   
}
