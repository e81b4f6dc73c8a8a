/*
 * Immutable holder for five device strings: uuid, version, platform, model and manufacturer.
 */
package com.fennofen.hiaccount.commons.util

data class DeviceInfo(
    val uuid: String, val version: String, val platform: String, val model: String, val manufacturer: String
)
