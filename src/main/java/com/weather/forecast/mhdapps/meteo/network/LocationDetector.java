/*
 * Finds the device's location through an IP lookup, first fetching the lookup key when none is
 * stored. detectLocation reads the stored key. With no key and no earlier key request, it calls
 * requestApiKey instead; that method saves the returned key and then calls detectLocation again.
 * Each network step arms a 10-second timeout Runnable on the same Handler, which cancels the
 * request by its tag. Results reach the WeatherCallback as CURRENT_LOCATION_IP, either with the
 * raw reply text or with failure code -101.
 */
package com.weather.forecast.mhdapps.meteo.network;

import android.content.Context;
import android.os.Handler;

import com.utility.DebugLog;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;

/**
 * Class which help detecting user's current location.
 */

public class LocationDetector {

    private WeatherCallback listener;
    /**
     * Created in the constructor with new Handler(), so it posts to the Looper of the thread that
     * built the detector; that thread must have a Looper.
     */
    private Handler handler;
    /**
     * Delay in ms before either timeout Runnable runs; the key step and the lookup step both use
     * it.
     */
    private static int TIMEOUT_MS = 10000;
    /**
     * Never reassigned, so every callback reports CURRENT_LOCATION_IP.
     */
    private RequestType requestType = RequestType.CURRENT_LOCATION_IP;
    /**
     * Set when requestApiKey runs and never cleared, so the key is fetched at most once per
     * detector. Later calls with an empty stored key go straight to the lookup with an empty auth
     * value.
     */
    private boolean keyRequested = false;
    /**
     * Volatile because the reply callbacks and timeouts also write it; set true when a request is
     * sent and cleared by replies, failures or timeouts.
     */
    private volatile boolean detecting = false;
    /**
     * Each flag is false only while its request is out. The matching timeout acts only if it still
     * sees false, so a reply that arrived first turns that timeout into a no-op.
     */
    private volatile boolean keyIdle = true, networkIdle = true;

    public LocationDetector(WeatherCallback listener) {
        this.listener = listener;
        handler = new Handler();
    }

    public boolean isDetecting() {
        return detecting;
    }
    /**
     * Does nothing for a null context. With an empty stored key and keyRequested still false, it
     * fetches the key instead of looking up. Otherwise it sends the lookup, even with an empty key
     * once a key request has been made.
     */
    public void detectLocation(final Context context) {
        if (context != null) {
            String keyGet = PreferenceHelper.getApiKeyFindLocation(context);
            if (keyGet.isEmpty() && !keyRequested) {
                requestApiKey(context);
            } else {
                DebugLog.logd("getAddressFromNetwork");
                // Marked outstanding before the send so that networkTimeout treats the lookup as
                // pending.
                networkIdle = false;
                detecting = true;
                new HttpRequest().send(context, UrlBuilder.buildIpFindUrl(keyGet), "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
                    @Override
                    public void onResult(boolean ok, Object response) {
                        detecting = false;
                        networkIdle = true;
                        // The reply has arrived, so neither pending timeout needs to run.
                        handler.removeCallbacks(networkTimeout);
                        handler.removeCallbacks(keyTimeout);
                        if (ok) {
                            DebugLog.logd("response: " + response);
                            // A reply counts only if it is non-null, non-empty and contains
                            // "country_code"; any other text becomes failure -101.
                            if (response != null && !String.valueOf(response).isEmpty() && String.valueOf(response).contains("country_code")) {

                                listener.onSuccess(requestType, String.valueOf(response),"");
                            } else {
                                if (listener != null) {
                                    listener.onFailure(requestType, -101, "Detect current location failed.");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(requestType, -101, "Detect current location failed.");
                            }
                        }
                    }
                });

                try {
                    handler.removeCallbacks(networkTimeout);
                    handler.removeCallbacks(keyTimeout);
                    // Clearing both timeouts before posting leaves a single pending one, the
                    // lookup timeout, restarted at each send.
                    handler.postDelayed(networkTimeout, TIMEOUT_MS);

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * keyRequested is set first, so the detectLocation call made from the reply cannot route back
     * here a second time.
     */
    private void requestApiKey(final Context context) {
        keyRequested = true;
        keyIdle = false;
        detecting = true;
        // Sent to the proxy URL from UrlBuilder.buildApiKeyUrl with tag "REQUEST_TAG_GET_KEY", the
        // same tag keyTimeout cancels.
        new HttpRequest().send(UrlBuilder.buildApiKeyUrl(), "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResult(boolean ok, Object response) {
                keyIdle = true;

                handler.removeCallbacks(networkTimeout);
                handler.removeCallbacks(keyTimeout);

                if (ok) {
                    String apiKey = String.valueOf(response);
                    DebugLog.logd("apiKey received");
                    // Text that is empty or contains "com.android.volley" or "Exception" is
                    // treated as a failed fetch, not as a key.
                    if (!apiKey.isEmpty() && !apiKey.contains("com.android.volley") && !apiKey.contains("Exception")) {
                        // Save API KEY
                        if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                            PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                        }

                        // Re-enters detectLocation, which now finds the key (or sees keyRequested
                        // set) and sends the lookup; detecting stays true across this hand-off.
                        detectLocation(context);
                    } else {
                        if (listener != null) {
                            detecting = false;
                            listener.onFailure(requestType, -101, "Detect current location failed.");
                        }
                    }
                } else {
                    detecting = false;
                    if (listener != null) {
                        listener.onFailure(requestType, -101, "Detect current location failed.");
                    }
                }
            }
        });

        try {
            handler.removeCallbacks(networkTimeout);
            handler.removeCallbacks(keyTimeout);
            // Only keyTimeout is left pending; detectLocation posts networkTimeout in its place
            // once the key reply arrives.
            handler.postDelayed(keyTimeout, TIMEOUT_MS);

        } catch (Exception e) {
        }
    }


    /**
     * Fires 10 s after the location request. If no response arrived, it cancels by the tag that
     * request was sent with, ends the detection and reports failure.
     */
    Runnable networkTimeout = new Runnable() {
        @Override
        public void run() {
            if(!networkIdle){
                detecting = false;
                DebugLog.loge("Cancel get location from network");
                // Cancel tasks with same TAG
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                if (listener != null) {
                    listener.onFailure(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };

    /**
     * Fires 10 s after the key request. If no reply arrived, it cancels by that request's tag, ends
     * the detection and reports failure.
     */
    Runnable keyTimeout = new Runnable() {
        @Override
        public void run() {
            if(!keyIdle){
                detecting = false;
                DebugLog.loge("Cancel get API key");
                // Cancel tasks with same TAG
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                if (listener != null) {
                    listener.onFailure(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };
}
