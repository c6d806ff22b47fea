/*
 * Fetches forecast and history data through the proxy and reports the results to a
 * WeatherCallback. Two independent channels run side by side. requestWeather uses the requesting
 * flag, handler and weatherTimeout; requestWeatherHourly uses hourlyRequesting, hourlyHandler and
 * hourlyTimeout. Each channel allows one request in flight, tags it with GET_WEATHER_DATA plus its
 * RequestType name, and arms a 10-second timeout that cancels by that tag. getWeatherData and
 * getWeatherDataIfStale gate the forecast channel by how recently the data was updated. Every
 * failure arrives as code -101: throttled, busy, bad reply or timeout.
 */
package com.weather.forecast.mhdapps.meteo.network;

import android.os.Handler;
import android.util.Log;

import com.utility.DebugLog;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;

public class WeatherRequester {

    private WeatherCallback listener;
    /**
     * Both handlers are created lazily with new Handler() on the first request of their channel,
     * so each binds to the Looper of the thread making that call.
     */
    private Handler handler;
    private Handler hourlyHandler;
    /**
     * The two-argument constructor can replace this, e.g. with LOCK_WEATHER, which changes both
     * the reported type and the forecast tag, so requesters of different types do not cancel each
     * other's forecasts. hourlyRequestType is fixed, so all requesters share the hourly tag.
     */
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
    /**
     * Set before a send and cleared by the reply, the timeout or setRequesting; while it is true,
     * further forecast calls fail at once.
     */
    private boolean requesting = false;
    private boolean hourlyRequesting = false;
    /**
     * Echoed back as the tag argument of a forecast onSuccess; empty unless setTag was called.
     */
    private  String tag="";
    public WeatherRequester(WeatherCallback listener) {
        this.listener = listener;
    }

    public WeatherRequester(RequestType type, WeatherCallback listener) {
        this.listener = listener;
        this.requestType = type;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    /**
     * Lets a caller force the in-flight flag, e.g. clear it so a new forecast request is not
     * rejected as busy.
     */
    public void setRequesting(boolean requesting){
        this.requesting = requesting;
    }
    /**
     * Throttles at 15 minutes. With lastUpdated 10 minutes ago, the gap is 600000 ms, under
     * 900000, so it reports failure -101 with an empty message instead of sending. A lastUpdated
     * of 0 or less skips the age check.
     */
    public void getWeatherData(double lat, double lng, long lastUpdated) {
        DebugLog.loge("getWeatherData");

        if (lastUpdated > 0 && System.currentTimeMillis() - lastUpdated < 15 * 60 * 1000) {
            Log.d(this.getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: "
                    +"\nCurrent Time: " + LockScreenPermissions.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                    +"\nUpdated Time: " + LockScreenPermissions.formatTime(lastUpdated, "HH:mm:ss")
            );
            if (listener != null) {
                listener.onFailure(requestType, -101, "");
            }
        } else {
            requestWeather(lat, lng);
        }
    }

    /**
     * Same as getWeatherData but with a 30-minute window (1800000 ms); for example, data 20
     * minutes old is still rejected here.
     */
    public void getWeatherDataIfStale(double lat, double lng, long lastUpdated) {
        if (lastUpdated > 0 && System.currentTimeMillis() - lastUpdated < 30 * 60 * 1000) {
            Log.e(this.getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: "
                    +"\nCurrent Time: " + LockScreenPermissions.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                    +"\nUpdated Time: " + LockScreenPermissions.formatTime(lastUpdated, "HH:mm:ss")
            );
            if (listener != null) {
                listener.onFailure(requestType, -101, "");
            }
        } else {
            requestWeather(lat, lng);
        }
    }

    /**
     * A call made while a request is in flight is rejected with -101, not queued, so by code alone
     * the caller cannot tell it from a throttled call.
     */
    private void requestWeather(double lat, double lng) {
        if (requesting) {
            if (listener != null) {
                listener.onFailure(requestType, -101, "");
            }
        } else {
            requesting = true;
            // The tag is the prefix plus the enum name, e.g. "GET_WEATHER_DATAWEATHER_REQUEST",
            // interned because Volley's cancelAll matches tags by identity.
            new HttpRequest().send(UrlBuilder.buildForecastUrl(lat, lng), ("GET_WEATHER_DATA" + requestType.toString()).intern(), true, new ResponseCallback() {
                @Override
                public void onResult(boolean ok, Object response) {
                    // Cleared before the reply is checked, so a failed reply also frees the
                    // channel.
                    requesting = false;
                    if (ok) {
                        String weatherDataResponse = String.valueOf(response);
                        // A reply counts only if it contains both "timezone" and "hourly"; any
                        // other text, even from an ok reply, falls through to failure.
                        if (weatherDataResponse != null && !weatherDataResponse.isEmpty() && weatherDataResponse.contains("timezone") && weatherDataResponse.contains("hourly")) {
                            if (listener != null) {
                               listener.onSuccess(requestType, weatherDataResponse,tag);
                            }
                            // Returning here skips the shared failure report below.
                            return;
                        }
                    }

                    if (listener != null) {
                        listener.onFailure(requestType, -101, "");
                    }
                }
            });

            if(handler==null){
                handler = new Handler();
            }
            // Removing before posting keeps one pending timeout, restarted at each send. The reply
            // does not remove it; the timeout just finds requesting false and does nothing.
            handler.removeCallbacks(weatherTimeout);
            handler.postDelayed(weatherTimeout, 10000);
        }
    }


    /**
     * Follows the same pattern on the hourly channel, using the history URL for the given time.
     * Its onSuccess passes the time as a string in the tag argument instead of the tag field.
     */
    public void requestWeatherHourly(double lat, double lng, final long time) {
        if (hourlyRequesting) {
            if (listener != null) {
                listener.onFailure(hourlyRequestType, -101, "");
            }
        } else {
            hourlyRequesting = true;
            new HttpRequest().send(UrlBuilder.buildHistoryUrl(lat, lng, time), ("GET_WEATHER_DATA" + hourlyRequestType.toString()).intern(), true, new ResponseCallback() {
                @Override
                public void onResult(boolean ok, Object response) {
                    hourlyRequesting = false;
                    if (ok) {
                        String weatherDataResponse = String.valueOf(response);
                        if (weatherDataResponse != null && !weatherDataResponse.isEmpty() && weatherDataResponse.contains("timezone") && weatherDataResponse.contains("hourly")) {
                            if (listener != null) {
                                listener.onSuccess(hourlyRequestType, weatherDataResponse,String.valueOf(time));
                            }
                            return;
                        }
                    }

                    if (listener != null) {
                        listener.onFailure(hourlyRequestType, -101, "");
                    }
                }
            });

            if(hourlyHandler==null){
                hourlyHandler = new Handler();
            }
            hourlyHandler.removeCallbacks(hourlyTimeout);
            hourlyHandler.postDelayed(hourlyTimeout, 10000);
        }
    }


    /**
     * Runs 10 s after a forecast request; if requesting is still true, it cancels that request by
     * its tag, clears the flag and reports failure.
     */
    Runnable weatherTimeout = new Runnable() {
        @Override
        public void run() {
            if (requesting) {
                requesting = false;
                DebugLog.loge("Cancel get weather data");
                // Cancel tasks with same TAG
                BaseApplication.getInstance().getRequestQueue().cancelAll(("GET_WEATHER_DATA" + requestType.toString()).intern());
                if (listener != null) {
                    listener.onFailure(requestType, -101, "");
                }
            }
        }
    };

    /**
     * Runs 10 s after a history request; if hourlyRequesting is still true, it cancels that
     * request by its tag, clears the flag and reports failure.
     */
    Runnable hourlyTimeout = new Runnable() {
        @Override
        public void run() {
            if (hourlyRequesting) {
                hourlyRequesting = false;
                DebugLog.loge("Cancel get weather data hourly");
                // Cancel tasks with same TAG
                BaseApplication.getInstance().getRequestQueue().cancelAll(("GET_WEATHER_DATA" + hourlyRequestType.toString()).intern());
                if (listener != null) {
                    listener.onFailure(hourlyRequestType, -101, "");
                }
            }
        }
    };


}
