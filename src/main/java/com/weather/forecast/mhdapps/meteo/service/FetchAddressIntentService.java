package com.weather.forecast.mhdapps.meteo.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.utility.DebugLog;

import java.util.List;
import java.util.Locale;

/**
 * Turns the fix handed over by LocationService into an address text with the platform Geocoder.
 * Replies through the ResultReceiver: code 0 with the text on success, code 1 with the error (or an
 * empty text) otherwise, so LocationService falls back to the HTTP geocode.
 */
public class FetchAddressIntentService extends IntentService {

    private Geocoder geocoder;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        ResultReceiver receiver = intent.getParcelableExtra("com.weather.forecast.mhdapps.meteo.RECEIVER");
        Location location = intent.getParcelableExtra("com.weather.forecast.mhdapps.meteo.LOCATION_DATA_EXTRA");
        if (receiver == null) return;
        int resultCode = 1;
        String message = "";
        try {
            if (location != null && Geocoder.isPresent()) {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    // The address lines joined by ", ", e.g. "Rue de Rivoli, Paris, France".
                    Address address = addresses.get(0);
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (text.length() > 0) text.append(", ");
                        text.append(address.getAddressLine(i));
                    }
                    message = text.toString();
                    resultCode = 0;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            message = String.valueOf(e.getMessage());
        }
        Bundle bundle = new Bundle();
        bundle.putString("com.weather.forecast.mhdapps.meteo.RESULT_DATA_KEY", message);
        receiver.send(resultCode, bundle);
    }
}
