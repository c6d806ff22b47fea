package com.weather.forecast.mhdapps.meteo;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import forecastproxy.ForecastProxy;

/**
 * Starts the forecast proxy stand-in (stubs/forecast-proxy) once on a free loopback port and points
 * UrlBuilder's two bases at it; idleUntil runs the main looper, where Volley delivers replies.
 */
public class TestServer {

    private static ForecastProxy proxy;

    public static synchronized void start() {
        if (proxy == null) {
            try {
                proxy = ForecastProxy.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("meteo.proxy.base", "http://127.0.0.1:" + proxy.port() + "/api.php");
            System.setProperty("meteo.iplookup.base", "http://127.0.0.1:" + proxy.port());
        }
    }

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs body while the proxy base points at a loopback port that accepts and never answers. */
    public static void withSilentProxy(Runnable body) throws IOException {
        start();
        String proxyBase = System.getProperty("meteo.proxy.base");
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("meteo.proxy.base", "http://127.0.0.1:" + silent.getLocalPort() + "/api.php");
            body.run();
        } finally {
            System.setProperty("meteo.proxy.base", proxyBase);
        }
    }
}
