package com.fennofen.hiaccount.commons.deeplinks

import com.google.gson.annotations.SerializedName

/**
 * The deep-link url handed to the page as event.detail.url.
 */
class Detail(@SerializedName("url") val url: String)
