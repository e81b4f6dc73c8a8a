/*
 * Sets up the DataEyeAPI instance with the application context when the application object is
 * created.
 */
package com.brirevio.plugin;

import com.brirevio.dataeyesdk.DataEyeAPI;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();

        DataEyeAPI.getInstance(this,null,null);
    }
}
