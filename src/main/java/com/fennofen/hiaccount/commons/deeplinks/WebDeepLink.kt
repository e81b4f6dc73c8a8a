/*
 * Gson model nesting a Detail built from the URL under the key detail.
 */
package com.fennofen.hiaccount.commons.deeplinks

import com.google.gson.annotations.SerializedName

class WebDeepLink(url: String) {
    @SerializedName("detail")
    var detail: Detail = Detail(url)
}
