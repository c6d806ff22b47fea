package com.weather.forecast.mhdapps.meteo.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * One GET through the application's Volley queue, reported to a WeatherCallback: the body through
 * onSuccess(type, body, tag), an error through onFailure(type, status code, message) only.
 */
public class ApiRequester {

    public void sendRequest(String url, final String tag, boolean flag, final WeatherCallback callback, final RequestType type) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(type, response, tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                callback.onFailure(type, statusCode, String.valueOf(error));
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }
}
