/*
 * Application subclass that owns one lazily built Volley RequestQueue and a static foreground
 * flag. onCreate stores the running instance in a static field, so other classes reach the queue
 * through getInstance(). Requests are added with a tag, so they can later be cancelled as a group
 * with cancelAll on that tag.
 */
package com.weather.forecast.mhdapps.meteo.network;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = BaseApplication.class
            .getSimpleName();

    /**
     * Static, so every caller sees one flag; enterForeground and exitForeground are its only
     * writers.
     */
    private static boolean foreground =false;
    private static BaseApplication instance;
    private RequestQueue requestQueue;
    public static boolean isForeground() {
        return foreground;
    }

    public static void enterForeground() {
        foreground = true;
    }

    public static void exitForeground() {
        foreground = false;
    }

    public static synchronized BaseApplication getInstance() {
        if(instance==null){
            instance = new BaseApplication();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on first use from the application context, so one queue is shared across
            // callers and not tied to an Activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to TAG, the simple
        // class name.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        MultiDex.install(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only asks the runtime for a collection; the runtime may ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
