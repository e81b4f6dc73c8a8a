/*
 * Callback that receives the request code, result code and data of a finished scan session.
 */
package com.ixrerex.zoom.custom;

import android.content.Intent;

public interface ZoomCustomResult {
    void onResult(int requestCode, int resultCode, Intent data);
}
