package vkey.android.vos;

/**
 * Out-parameter of the secure OS calls; the native side sets its code and message.
 */
public class VosError {
    /**
     * Stays 0 and null until the native side sets it.
     */
    public int code;
    public String message;

    public VosError() {
    }
}
