/*
 * Finds the device's position and turns it into a saved address. On each start it reconnects a
 * Play services location client, and once connected it asks for one high-accuracy fix, keeps it in
 * currentLocation and sends it to FetchAddressIntentService with a ResultReceiver. The receiver
 * saves the returned text as the current address. If the text is empty or the result code is not
 * 0, it falls back to an HTTP geocode request, whose JSON reply is parsed and saved both as the
 * current address and as a stored place. Results and several failures are reported with the same
 * service broadcast action. A provider-change receiver either reconnects or reuses the last fix
 * when providers change.
 */
package com.weather.forecast.mhdapps.meteo.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.GeoPlace;
import com.weather.forecast.mhdapps.meteo.models.address.AddressLocation;
import com.weather.forecast.mhdapps.meteo.models.address.Components;
import com.weather.forecast.mhdapps.meteo.models.address.CurrentLocation;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.location.Geometry;
import com.weather.forecast.mhdapps.meteo.network.ApiRequester;
import com.weather.forecast.mhdapps.meteo.network.RequestType;
import com.weather.forecast.mhdapps.meteo.network.UrlBuilder;
import com.weather.forecast.mhdapps.meteo.network.WeatherCallback;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.util.PlaceStorage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A single onLocationChanged(Location) serves both the fused LocationListener and
 * LocationSource.OnLocationChangedListener, because the two share that signature. Volley errors
 * and WeatherCallback replies both come back here from the geocode request.
 */
public class LocationService extends Service implements Response.ErrorListener, WeatherCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationSource.OnLocationChangedListener {
    /**
     * Holds the latest non-null fix; it stays null until the first one arrives. requestAddress,
     * retryWithLastLocation and the result receiver all read it.
     */
    protected Location currentLocation;
    /**
     * requestAddress sets this and onReceiveResult clears it. If it is still set when the client
     * connects again, onConnected restarts the lookup.
     */
    protected boolean isFetchingAddress = false;
    private Context context;
    /**
     * The receiver is created in onCreate with a Handler bound to that thread's looper, so
     * onReceiveResult runs on the service's main thread.
     */
    private AddressResultReceiver resultReceiver;
    private GoogleApiClient apiClient;
    /**
     * Registered in onCreate for PROVIDERS_CHANGED_ACTION. With GPS on, it reconnects to get a
     * fresh single fix; otherwise it repeats the address lookup with the previous fix, or does
     * nothing if there is none yet.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                reconnectClient();
            } else {
                retryWithLastLocation();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        resultReceiver = new AddressResultReceiver(new Handler());
        buildApiClient();
        // The matching unregisterReceiver call is in onDestroy.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildApiClient() {
        // The client is only built when Play services reports SUCCESS. Otherwise apiClient stays
        // null, and reconnectClient tries to build it again on the next start or provider change.
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception ignored) {
            sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        }
    }

    /**
     * Disconnecting first makes the following connect produce a new onConnected, which issues a
     * new one-shot location request. The client is built lazily when an earlier build did not
     * happen.
     */
    private void reconnectClient() {
        disconnectClient();
        if (apiClient == null)
            buildApiClient();

        if (apiClient != null)
            apiClient.connect();
    }

    private void disconnectClient() {
        if (apiClient != null && apiClient.isConnected())
            apiClient.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command restarts the connection, so each start asks for one fresh fix.
        reconnectClient();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before disconnecting, so a provider change during teardown
        // cannot trigger another reconnect.
        unregisterReceiver(providerReceiver);
        disconnectClient();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (context != null)
            try {
                // Request a single location update only when location permission is granted
                if (!hasLocationPermission(context)) {
                    DebugLog.loge("Location permission not granted");
                } else {
                    // setNumUpdates(1) ends the request after one fix. The 10 s interval and 1 s
                    // fastest interval only matter until that fix arrives.
                    LocationRequest locationRequest = LocationRequest.create();
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest.setInterval(10000);
                    locationRequest.setFastestInterval(1000);
                    locationRequest.setNumUpdates(1);
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                }
                // Resume a pending address lookup
                if (isFetchingAddress) {
                    requestAddress();
                }
            } catch (Exception ig) {
            }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        // Both fine and coarse permission must be granted; if either is missing the result is
        // false and no request is made.
        int fineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED && coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The same client is reconnected, and its next onConnected issues a new request.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        disconnectClient();
        // The broadcast still goes out, so listeners are notified even though no address will
        // come.
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // A null fix is ignored and the previous location is kept.
        if (newLocation != null) {
            currentLocation = newLocation;
            requestAddress();
        }
    }

    private void retryWithLastLocation() {
        if (currentLocation != null) {
            requestAddress();
        }
    }

    public boolean isGpsEnabled() {
        // Any exception, such as a missing LocationManager, reports false, and providerReceiver
        // then takes the retry path.
        boolean isGPSEnable = false;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        return isGPSEnable;
    }

    private void fetchAddress(double lat, double lng) {
        try {
            // With no network nothing is sent and nothing is broadcast. The ADDRESS_DETAILS type
            // routes the reply to the matching branches of onSuccess and onFailure.
            if (LockScreenPermissions.isNetworkConnected(this)) {
                new ApiRequester().sendRequest(UrlBuilder.buildGeocodeUrl(lat, lng),
                        "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        broadcastLocationChange();
    }

    @Override
    public void onSuccess(RequestType requestType, String requestBody, String tag) {
        // Replies of other types, and empty bodies, are ignored.
        if (requestType == RequestType.ADDRESS_DETAILS && requestBody != null && !requestBody.isEmpty()) {
            // This local shadows the field: it is the parsed geocode response, while
            // this.currentLocation is the device fix.
            CurrentLocation currentLocation = parseAddressResponse(requestBody);
            // An unparsable or empty result still broadcasts, so listeners can reload whatever
            // address is already saved.
            if (currentLocation == null || currentLocation.getResults().isEmpty()) {
                sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                return;
            }
            try {
                String fullAddress = currentLocation.getResults().get(0).getFormatted_address();
                String shortAddress = formatAddress(currentLocation.getResults().get(0));
                // A preference chooses between the geocoder's full formatted address and the
                // region/country form built by formatAddress.
                String address = LockScreenPermissions.isFullAddressEnabled(context) ? fullAddress : shortAddress;
                // The pattern keeps at most four decimals and drops trailing zeros, e.g. 48.856613
                // becomes "48.8566" and 2.5 stays "2.5". The separator follows the default locale.
                DecimalFormat df = new DecimalFormat("#.####");

                //1.Model
                Address addressModel = new Address();
                // The stored coordinates come from the device fix, not from the geometry in the
                // geocode reply.
                Geometry geometry = new Geometry(new com.weather.forecast.mhdapps.meteo.models.location.Location(this.currentLocation.getLatitude(), this.currentLocation.getLongitude()));
                addressModel.setFormatted_address(address);
                addressModel.setGeometry(geometry);
                //2.Save to SPR
                PreferenceHelper.saveObjectSPR(addressModel, "KEY_OBJECT_ADDRESS", context);
                //3.broadcast update address in service
                sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                //4.update service notification
                refreshNotification();
                //5.Notify change address
                LockScreenPermissions.notifyDataChanged(context);
                //6.Save for select multi address
                GeoPlace place = new GeoPlace();
                place.latitude = df.format(this.currentLocation.getLatitude());
                place.longitude = df.format(this.currentLocation.getLongitude());
                place.full_address_name = fullAddress;
                place.short_address_name = shortAddress;
                PlaceStorage.savePlace(this, place);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Walks the components in order, appending the long_name of an administrative_area_level_1
     * entry, then adding ", " and the country. For example, a Paris locality, an Île-de-France
     * region and France give "Île-de-France, France"; only a country gives "France"; neither gives
     * "".
     */
    private String formatAddress(AddressLocation result) {
        if (result == null)
            return "";
        String address = "";
        try {
            StringBuilder shortAddress = new StringBuilder();
            ArrayList<Components> list = result.address_components;
            for (int index = 0; index < list.size(); index++) {
                if (list.get(index).types.contains("administrative_area_level_1"))
                    shortAddress.append(list.get(index).long_name);
                if (list.get(index).types.contains("country"))
                    shortAddress.append(shortAddress.length() > 0 ? ", " : "").append(list.get(index).long_name);
            }
            address = shortAddress.toString().trim();
        } catch (Exception ex) {
            DebugLog.loge(ex);
            address = result.getFormatted_address();
        }
        return address;
    }

    @Override
    public void onFailure(RequestType requestType, int statusCode, String jsonData) {
        // Only address failures broadcast; other request types are ignored.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            broadcastLocationChange();
        }
    }

    private void broadcastLocationChange() {
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
    }

    private CurrentLocation parseAddressResponse(String jsonData) {
        CurrentLocation currentLocation = null;
        try {
            Gson gson = new Gson();
            // The JSON is parsed first into a generic JsonObject and then into the typed model.
            // Malformed JSON leaves the result null, which onSuccess treats as no results.
            JsonObject jsonObject = gson.fromJson(jsonData, JsonObject.class);
            currentLocation = gson.fromJson(jsonObject, new TypeToken<CurrentLocation>() {
            }.getType());
        } catch (Exception ex) {
        }
        return currentLocation;
    }

    public void requestAddress() {
        // The flag is set before the service starts, so a reconnect in between repeats the
        // request.
        isFetchingAddress = true;
        startFetchAddressService();
    }

    protected void startFetchAddressService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.weather.forecast.mhdapps.meteo.RECEIVER", resultReceiver);
            intent.putExtra("com.weather.forecast.mhdapps.meteo.LOCATION_DATA_EXTRA", currentLocation);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    public void refreshNotification() {
        LockScreenPermissions.notifyDataChanged(this);
        // The repeating alarm is only scheduled when the ongoing-notification preference is on;
        // otherwise only the data-changed notice goes out.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            scheduleNotificationAlarm();
        }
    }

    private void scheduleNotificationAlarm() {
        Intent alarmIntent = new Intent(this, NotificationService.class);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so repeated
        // calls keep a single alarm. It first fires at the current time and then every half hour,
        // waking the device.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        startService(new Intent(this, NotificationService.class));
    }

    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The flag is cleared first, so a later reconnect does not start the same lookup
            // again.
            isFetchingAddress = false;
            String message = resultData.getString("com.weather.forecast.mhdapps.meteo.RESULT_DATA_KEY");
            if (currentLocation != null)
                if (resultCode == 0) {
                    if (message != null && !message.isEmpty()) {
                        //1.Save to SPR
                        com.weather.forecast.mhdapps.meteo.models.location.Address address = new Address();
                        address.setFormatted_address(message);
                        address.setGeometry(new Geometry(new com.weather.forecast.mhdapps.meteo.models.location.Location(currentLocation.getLatitude(), currentLocation.getLongitude())));
                        // Unlike onSuccess, this path saves the message as it came, ignores the
                        // full/short preference and stores no place.
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        //2.Call back
                        Intent intent = new Intent("com.droidteam.weather.location.service");
                        sendBroadcast(intent);
                        //3.update in notification
                        refreshNotification();
                    } else {
                        fetchAddress(currentLocation.getLatitude(), currentLocation.getLongitude());
                    }
                } else {
                    DebugLog.loge("ERROR: " + message);
                    fetchAddress(currentLocation.getLatitude(), currentLocation.getLongitude());
                }
        }
    }

}
