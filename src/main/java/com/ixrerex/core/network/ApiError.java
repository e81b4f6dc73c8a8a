/*
 * Static mock hooks with no behavior: both mock lists are new empty arrays, and both handlers
 * ignore the status and return.
 */
package com.ixrerex.core.network;

import com.ixrerex.commons.remote.exception.UnexpectedResponseException;

import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

public class ApiError
{
	public static String[] getAvailableMocks() { return new String[0]; }
	public static String[] getAvailableStatusMocks() { return new String[0]; }
	/**
	 * The throws clause is declared, but the empty body never throws.
	 */
	public static void onMock(int status) throws SocketTimeoutException, NetworkException, UnexpectedResponseException, SSLException {}
	public static void onStatusMock(int status) throws SocketTimeoutException, UnexpectedResponseException {}
}
