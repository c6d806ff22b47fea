package com.weather.forecast.mhdapps.meteo.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.weather.forecast.mhdapps.meteo.models.location.Address;

import java.util.List;

/**
 * The addresses the user saved, kept as one Gson list.
 */
public class Preference {

    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    /**
     * Null until a list has been saved.
     */
    @SuppressWarnings("unchecked")
    public static List<Address> getAddressList(Context context) {
        return (List<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST, new TypeToken<List<Address>>() {
        }.getType(), context);
    }

    public static void saveAddressList(Context context, List<Address> addressList) {
        PreferenceHelper.saveObjectSPR(addressList, KEY_ADDRESS_LIST, context);
    }
}
