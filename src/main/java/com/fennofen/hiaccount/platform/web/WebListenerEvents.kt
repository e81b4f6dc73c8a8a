/*
 * Fixed event names that callWebListener can dispatch to the page as CustomEvent types.
 */
package com.fennofen.hiaccount.platform.web

object WebListenerEvents {
        const val RESUME = "resume"
        const val NAVIGATE_TO_CLIENT = "navigateToClient"
        const val BACK_BUTTON_PRESSED = "onbackbutton"
        const val NETWORK_AVAILABLE = "networkonline"
        const val NETWORK_LOST = "networkoffline"
        const val DEEPLINK = "universalLink"
}
