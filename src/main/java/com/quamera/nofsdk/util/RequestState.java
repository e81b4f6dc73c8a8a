/*
 * Declares an empty class with no fields or methods.
 */
package com.quamera.nofsdk.util;

public class RequestState {
}
