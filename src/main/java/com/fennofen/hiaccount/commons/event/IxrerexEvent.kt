package com.fennofen.hiaccount.commons.event

/**
 * Result of a Ixrerex flow; successData applies when status is true, errorCode and errorMessage
 * otherwise.
 */
data class IxrerexEvent(val status:Boolean,val successData: String?,val errorCode: String?,val errorMessage: String?)
