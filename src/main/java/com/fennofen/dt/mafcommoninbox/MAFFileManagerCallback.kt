/*
 * Receives MAFFileManager results: a value or null, or an error code and message.
 */
package com.fennofen.dt.mafcommoninbox

interface MAFFileManagerCallback {
    fun onSuccess(value: Any?)
    fun onFailure(code: String, message : String)
}
