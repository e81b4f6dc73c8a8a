/*
 * Cuts a key held as SecureData down to the byte length its target algorithm needs, using the
 * engine's slice derivation from offset 0. A plain AES request first becomes the largest AES
 * variant the data length allows. Only algorithms with an entry in KEY_SIZES are ever sliced, so
 * EC, ECDH, ECDSA and RSA data is returned unchanged.
 */
package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;
import com.selrifen.skb.parameters.SliceDerivationParameters;

import java.util.HashMap;
import java.util.Map;

public final class SkbSlicing {
    
    /**
     * Sizes are in bytes, for example 16 for AES128 and 8 for DES.
     */
    public static final Map<Algo, Integer> KEY_SIZES = new HashMap<Algo, Integer>();
    
    static {
        KEY_SIZES.put(Algo.AES128, 128 / 8);
        KEY_SIZES.put(Algo.AES192, 192 / 8);
        KEY_SIZES.put(Algo.AES256, 256 / 8);
        KEY_SIZES.put(Algo.DES, 64 / 8);
    }

    public enum Algo {
        AES, AES128, AES192, AES256, DES, EC, ECDSA, ECDH, RSA
    }

    // A helper function to perform slicing if possible
    public static SecureData adjustSecureData(Algo algo, SecureData data) throws Exception {
        // Example: AES with 40 bytes of data becomes AES256, and its 32-byte target is less than
        // 40, so the first 32 bytes are sliced into new SecureData; with 10 bytes it becomes
        // AES128, and the 16-byte target throws.
        int len = data.getInfo().size;
        
        algo = getTargetAlgo(algo, len);
        
        if (KEY_SIZES.containsKey(algo)) {
            int targetSize = KEY_SIZES.get(algo);
            if (targetSize > len)
                throw new RuntimeException("Unwrapped key size cannot be greated than unwrappped data size!");
            if (targetSize < len) {
                // Do the slicing
                SliceDerivationParameters sliceParams = new SliceDerivationParameters(0L, targetSize);
                data = data.derive(SecureData.DerivationAlgorithm.SKB_DERIVATION_ALGORITHM_SLICE, sliceParams);
                return data;
            }
        }
        return data;
    }
    
    /**
     * Folds the sized AES variants back to the name AES; every other constant keeps its own name.
     */
    public static String getAlgoTypeStr(Algo algo) {
        String algo_str = algo.toString();
        
        if (algo == Algo.AES128 || algo == Algo.AES192 || algo == Algo.AES256) {
            algo_str = Algo.AES.name();
        }
        
        return algo_str;
    }

    // A helper function to find which algorithm to use given the target algorithm and the length of key
    public static Algo getTargetAlgo(Algo algo, int len) {
        // plain AES: pick the largest AES variant the key length allows
        if (algo == Algo.AES) {
            if (len >= KEY_SIZES.get(Algo.AES256)) {
                algo = Algo.AES256;
            } else if (len >= KEY_SIZES.get(Algo.AES192)) {
                algo = Algo.AES192;
            } else {
                algo = Algo.AES128;
            }
        }
        return algo;
    }
    
    public static boolean isEC(Algo algo) {
    	return (algo == Algo.EC || algo == Algo.ECDSA || algo == Algo.ECDH);
    }
    
}
