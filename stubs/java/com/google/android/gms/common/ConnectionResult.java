// Stand-in for Google Play services' ConnectionResult: the success code and the failure type.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
