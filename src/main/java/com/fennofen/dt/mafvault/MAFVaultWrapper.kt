/*
 * Loads the native mafvault library once and looks up a string by key name.
 */
package com.fennofen.dt.mafvault

class MAFVaultWrapper {
    companion object {
        init {
            System.loadLibrary("mafvault")
        }
    }

    external fun loadKeyFor(keyName: String): String
}
