/*
 * Lists the setup failures the inbox module can report, each with a readable description.
 */
package com.fennofen.dt.mafcommoninbox

enum class MAFCommonInboxError (val errorDescription: String) {
  unknown("Setup SDK, error unknown"),
  sdkIsNotConfigurated("SDK is not configurated"),
  messageCenterNotEnabled("Message Center is not enabled"),
  invalidConfiguration("Invalid configuration object"),
}
