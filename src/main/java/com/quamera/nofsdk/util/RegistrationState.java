/*
 * Names three registration states: unregistered, registered and activated.
 */
package com.quamera.nofsdk.util;

public enum RegistrationState {

    UNREGISTERED,
    REGISTERED,
    ACTIVATED;
}
