package com.weather.forecast.mhdapps.meteo.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * One GET through the application's Volley queue. The tag is passed on unchanged, so
 * cancelAll(tag) reaches the request. The body arrives as onResult(true, body); an error as
 * onResult(false, error text).
 */
public class HttpRequest {

    public void send(Context context, String url, String tag, boolean flag, ResponseCallback callback) {
        send(url, tag, flag, callback);
    }

    public void send(String url, String tag, boolean flag, final ResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResult(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(false, String.valueOf(error));
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }
}
