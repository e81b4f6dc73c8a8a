/*
 * Lists the subfolders of the app data directory that MAFFileManager reads and writes.
 */
package com.fennofen.dt.mafcommoninbox

enum class SubFolder (val folderName:String){
    cachedRichHTML("MAFCachedHTMLFolder");

}
