/*
 * Checks and requests runtime permissions for phone state and location through the support
 * library, using one shared instance created on first use.
 */
package com.weather.forecast.mhdapps.meteo.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    private static PermissionHelper instance = null;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPhoneStatePermission(Context context) {
        boolean result = false;
        // True only when READ_PHONE_STATE is granted for this context.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED){
            result = true;
        }
        return result;
    }

    public void requestPhoneStatePermission(Context context) {
        // A request needs an Activity, so any other context is ignored and no request is made.
        // Results come back to that activity with request code 1010.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.READ_PHONE_STATE},
                    1010);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        boolean result = false;
        int locationFineSelfPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int locationCoarseSelfPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Requires both fine and coarse location; holding only one of them gives false.
        if (locationFineSelfPermission == PackageManager.PERMISSION_GRANTED &&
                locationCoarseSelfPermission == PackageManager.PERMISSION_GRANTED) {
            result = true;
        }
        return result;
    }
}
