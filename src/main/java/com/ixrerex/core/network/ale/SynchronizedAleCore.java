package com.ixrerex.core.network.ale;

import com.ixrerex.alejwt.swig.ALECore;
import com.ixrerex.alejwt.swig.ALESettings;

/**
 * The ALE engine used by the calls of all threads: one request or answer at a time.
 */
public class SynchronizedAleCore extends ALECore {

    public SynchronizedAleCore(ALESettings settings) {
        super(settings);
    }

    @Override
    public synchronized byte[] encryptRequest(String authorization, byte[] body) {
        return super.encryptRequest(authorization, body);
    }

    @Override
    public synchronized String decryptResponse(byte[] body) {
        return super.decryptResponse(body);
    }

    /**
     * Delete is synchronized too, so the engine is not released while another thread is inside
     * encryptRequest or decryptResponse.
     */
    @Override
    public synchronized void delete() {
        super.delete();
    }
}
