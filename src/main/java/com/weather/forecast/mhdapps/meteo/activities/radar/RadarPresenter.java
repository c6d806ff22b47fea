/*
 * Keeps the stored address list, the index of the shown address, its coordinates and the unit
 * settings for the radar screen. Each navigation call re-reads the list from ApplicationModules,
 * moves addressIndex and ends in loadAddressAt. That method takes the address's coordinates,
 * rebuilds the location key and calls loadRadarPage. loadRadarPage reloads the units and builds
 * the page from the saved radar type, the coordinates and the settings. Every call into the view
 * is skipped while no view is attached.
 */
package com.weather.forecast.mhdapps.meteo.activities.radar;

import android.content.Context;

import com.weather.forecast.mhdapps.meteo.base.BasePresenter;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.AppSettings;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.util.radar.RadarTypeSource;

import java.util.ArrayList;
import java.util.List;

public class RadarPresenter extends BasePresenter<RadarView> {
    private List<Address> addresses = new ArrayList<>();
    /**
     * Starts as the key passed by the activity and is overwritten by formatLocationKey on each
     * successful address load.
     */
    private String locationKey = "";
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Index into addresses; loadAddressAt clamps it when the list has shrunk.
     */
    private int addressIndex = 0;
    private String temperatureUnit = "";
    private String speedUnit = "";
    private Context context;
    private AppSettings settings;

    public RadarPresenter(Context context, String locationKey) {
        this.locationKey = locationKey;
        this.context = context;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void loadRadarPage() {
        loadSettings();
        // Until an address has loaded, latitude and longitude are still 0.
        String url = RadarTypeSource.buildRadarUrl(PreferenceHelper.getRadarType(context), latitude, longitude, settings);
        if (getView() != null) {
            getView().loadRadarUrl(url);
        }
    }

    public void selectAddressByLocation() {
        loadSettings();
        refreshAddressList();
        // Loads the first address whose formatted coordinates equal the key; with an empty key or
        // no match, nothing loads and only the list and arrows are refreshed.
        if (!locationKey.isEmpty() && addresses != null) {
            if (locationKey.isEmpty()) {
                addressIndex = 0;
                loadAddressAt();
            } else {
                for (int i = 0; i < addresses.size(); i++) {
                    Address address = addresses.get(i);
                    if (address != null) {
                        try {
                            // An address without geometry throws here and is skipped.
                            String key = LockScreenPermissions.formatLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                            if (key.equals(locationKey)) {
                                addressIndex = i;
                                loadAddressAt();
                                break;
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            }
        }
    }

    public void refreshAddressList() {
        addresses = ApplicationModules.getAddressList(context);
        if (getView() != null && addresses != null) {
            // Arrows appear only with two or more addresses, since a single address has nothing to
            // switch to.
            if (addresses.size() > 1) {
                getView().setArrowsVisible(true);
            } else {
                getView().setArrowsVisible(false);
            }
        }
    }

    public void loadAddressAt() {
        try {
            addresses = ApplicationModules.getAddressList(context);
            if (!addresses.isEmpty()) {
                // Clamps for a shrunk list: with 3 addresses and index 5, index 2 is used.
                if (addressIndex >= addresses.size()) addressIndex = addresses.size() - 1;
                Address address = addresses.get(addressIndex);
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                locationKey = LockScreenPermissions.formatLocationKey(latitude, longitude);
                // The page loads before the view gets the address; any exception ends the load
                // with no view update.
                loadRadarPage();
                if (getView() != null) {
                    getView().showAddress(address);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public String getFirstFormattedAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty()) {
            return addresses.get(0).getFormatted_address();
        }
        return "";
    }

    public void selectAddress(String address) {
        refreshAddressList();
        if (addresses != null && address != null && getView() != null) {
            for (int i = 0; i < addresses.size(); i++) {
                // With no match, addressIndex is unchanged, so the previous position is reloaded.
                if (address.equals(addresses.get(i).getFormatted_address())) {
                    addressIndex = i;
                    break;
                }
            }
            loadAddressAt();
        }
    }

    public void showNextAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty() && getView() != null) {
            // Wraps at the end: with 3 addresses, index 2 moves to 0.
            if (addressIndex < addresses.size() - 1) {
                addressIndex = addressIndex + 1;
            } else {
                addressIndex = 0;
            }
            loadAddressAt();
        }
    }

    public void showPreviousAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty() && getView() != null) {
            // Wraps at the start: index 0 moves to the last address.
            if (addressIndex > 0) {
                addressIndex = addressIndex - 1;
            } else {
                addressIndex = addresses.size() - 1;
            }
            loadAddressAt();
        }
    }

    private void loadSettings() {
        // Units are stored as strings; parseBoolean is true only for "true" in any letter case, so
        // a missing or other value gives C and Mph.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }

        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context))) {
            speedUnit = "Kmh";
        } else {
            speedUnit = "Mph";
        }

        settings = new AppSettings(temperatureUnit, speedUnit);

        // Each settings load also rebuilds the view's chart through showSettings.
        if (getView() != null) {
            getView().showSettings(settings);
        }
    }
}
