/*
 * Finds the device's last known location as a Callable, so it can run on an executor. It needs a
 * context and the fine-location permission. It then asks each enabled provider in turn and keeps
 * the first non-null fix. If none has one, it falls back to the provider the LocationManager rates
 * best under an empty Criteria.
 */
package com.quamera.nofsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.concurrent.Callable;

public class LastLocationTask implements Callable<Location>{
    /**
     * Public and settable; call() reads it each time, and a null context gives no location.
     */
    public Context context;
    public LastLocationTask(Context context){
        this.context = context;
    }

    @Override
    public Location call() throws Exception {

        String TAG="com.quamera.nofsdk.o.k1";
        Logger.reset();
        Location location=null;
        if (this.context==null) {
            Logger.debug(TAG, "getLastKnownLocation is null =============================================================>");
        }else {
            // Only fine location is checked. Without it the method returns null before it touches
            // the LocationManager.
            if(ContextCompat.checkSelfPermission(this.context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                Logger.debug(TAG, "getLastKnownLocation checkSelfPermission is null =============================================================>");
        return location;
    }
            LocationManager locationManager=(LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager!=null) {
                // true limits the list to enabled providers.
                List<String> providers = locationManager.getProviders(true);

                /**
                 * 遍历所有可用的定位提供者，获取最后已知位置
                 */
                for (String provider : providers) {
                    Logger.debug(TAG, "getLastKnownLocation is ok =============================================================>"+provider);
                    location = locationManager.getLastKnownLocation(provider);
                    if (location!=null) {
                        Logger.debug(TAG, "getLastKnownLocation(" + provider + ")"
                                + " -  getLatitude:" + location.getLatitude()
                                + ";getLongitude:" + location.getLongitude()
                        );
                        // The first provider with a cached fix wins; later providers are not
                        // asked.
                        break;
                    }
                }

                if (location==null) {
                    Criteria criteria = new Criteria();
                    // false lets disabled providers be chosen as well, unlike the enabled-only
                    // list above.
                    String provider = locationManager.getBestProvider(criteria, false);
                    Logger.debug(TAG,"bestProvider:"+ provider);
                    location = locationManager.getLastKnownLocation(provider);

                    if (location!=null) {
                        Logger.debug(TAG, "getLastKnownLocation(" + provider + ")"
                                + " -  getLatitude:" + location.getLatitude()
                                + ";getLongitude:" + location.getLongitude()
                        );
                    }
                }

            }else{
                Logger.debug(TAG, "getLastKnownLocation LOCATION_SERVICE is null =============================================================>");
            }

        }
        // Null when the context or permission is missing, no LocationManager exists, or no
        // provider holds a cached fix.
        return location;
    }
}
