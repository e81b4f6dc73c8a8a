/*
 * One page call: its callback id, service, action and arguments.
 */
package com.fennofen.hiaccount.platform.web

data class WebRequest(val callbackId: String, val service: String , val action: String, val args: Array<Any>){
}
