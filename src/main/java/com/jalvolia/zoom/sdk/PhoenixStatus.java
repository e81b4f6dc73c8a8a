/*
 * Four outcomes: two show no message, and two call for a face-not-detected or a stop-smiling
 * message.
 */
package com.jalvolia.zoom.sdk;

enum PhoenixStatus {
    SHOULD_NOT_SHOW_MESSAGE_PHOENIX_IS_PROCESSING,
    SHOULD_NOT_SHOW_MESSAGE_NEUTRAL_EXPRESSION_DETECTED,
    SHOULD_SHOW_FACE_NOT_DETECTED_MESSAGE,
    SHOULD_SHOW_STOP_SMILING_MESSAGE
}
