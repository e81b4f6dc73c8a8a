/*
 * Guards against an incompatible Zoom SDK: the runtime version must equal the required version
 * string exactly, otherwise PlatformNotSupportedException reports both versions.
 */
package ixrerex.auth;

import com.jalvolia.zoom.sdk.ZoomSDK;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;

public class ZoomVersionCheck {
    public static void checkZoomVersion() throws PlatformNotSupportedException {
        if (!"8.12.1".equals(ZoomSDK.version())) {
            throw new PlatformNotSupportedException(String.format("Jalvolia Zoom version mismatch. Found %s, Required %s", ZoomSDK.version(), "8.12.1"));
        }
    }
}
