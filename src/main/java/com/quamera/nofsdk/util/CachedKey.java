/*
 * Holds a secret key with its check value from getKcvOfDek; if that call fails, the error is
 * logged and kcv keeps its previous value.
 */
package com.quamera.nofsdk.util;

import javax.crypto.SecretKey;

/**
 * Cached key together with its check value
 */
public class CachedKey {
   public SecretKey key;
   public String kcv;
   public void initialize(SecretKey k, CryptoHelper crypto) {
      this.key = k;
      try {
         this.kcv = crypto.getKcvOfDek(k);
      } catch (Exception e) {
         Logger.logException("com.quamera.nofsdk.o.v", e);
      }
   }

}
