/*
 * Robolectric tests for the radar screen. Three saved places (Paris, Oslo, Lima) are stored before
 * each test, and the screen is opened with an ADDRESS_ID built from a place's coordinates. Tests
 * read the shown name and type, the URL last loaded into the WebView, and rows bound straight from
 * RecyclerView adapters. They cover the type menu and its offline toast, the previous/next arrows
 * that wrap around the list, the temperature legend in °C or °F, reloads after unit changes, and
 * the results returned by back and by the drawer home entry.
 */
package com.weather.forecast.mhdapps.meteo.activities.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.Preference;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.location.Geometry;
import com.weather.forecast.mhdapps.meteo.models.location.Location;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {
    private Context context;
    private final Address paris = place("Paris, France", 48.8566, 2.3522);
    private final Address oslo = place("Oslo, Norway", 59.9139, 10.7522);
    private final Address lima = place("Lima, Peru", -12.0464, -77.0428);

    /**
     * Builds a saved place with only a display name and lat/lng geometry, which is all these tests
     * need.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Saved order Paris, Oslo, Lima sets the arrow order. Turning current location off keeps a
        // current-location entry from being put ahead of them.
        Preference.saveAddressList(context, Arrays.asList(paris, oslo, lima));
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
    }

    /** Opens the radar the way MainActivity.openRadar does. */
    private RadarActivity open(Address address) {
        Intent intent = new Intent(context, RadarActivity.class);
        // The screen finds its place by this coordinate key, not by name, so the place must also
        // be in the saved list.
        intent.putExtra("ADDRESS_ID", LockScreenPermissions.formatLocationKey(
                address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()));
        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        // Runs the work the activity posted to the main looper while starting, so the first page
        // load and the labels are in place before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // android.R.id.content is the activity's root content view, so lookups from there reach
        // the whole layout.
        return text(activity.findViewById(android.R.id.content), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String loadedUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    /**
     * Builds and binds a holder for the given position directly through the adapter, so the row
     * exists even if the list was never laid out on screen. View type 0 assumes a single row type.
     */
    private static View row(View parent, int listId, int position) {
        RecyclerView list = parent.findViewById(listId);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void showsPlaceAndLoadsStoredTypeAtItsCoordinates() {
        PreferenceHelper.setRadarType(context, "WIND");
        RadarActivity activity = open(oslo);

        assertEquals("Oslo, Norway", text(activity, R.id.tv_address_radar));
        assertEquals("Wind", text(activity, R.id.tv_type_radar));
        String url = loadedUrl(activity);
        // The URL is passed as the failure message so a mismatch shows what was loaded. The query
        // must carry the place's lat/lon and the stored type as overlay.
        assertTrue(url, url.startsWith("https://") && url.contains("lat=59.9139&lon=10.7522") && url.contains("overlay=wind"));
    }

    @Test
    public void typeMenuStoresRetitlesAndLoadsChosenType() {
        RadarActivity activity = open(paris);
        activity.findViewById(R.id.btn_drop_menu_radar).performClick();
        View menu = activity.findViewById(R.id.fr_drop_menu_radar);
        RecyclerView types = menu.findViewById(R.id.rv_drop_menu);
        // The type menu lists six radar types. Position 2 is Rain and position 1 is the row
        // clicked offline below.
        assertEquals(6, types.getAdapter().getItemCount());

        row(menu, R.id.rv_drop_menu, 2).performClick();
        assertEquals("RAIN", PreferenceHelper.getRadarType(context));
        assertEquals("Rain", text(activity, R.id.tv_type_radar));
        assertTrue(loadedUrl(activity).contains("overlay=rain"));

        // Offline: a toast, and the stored type, title and page stay.
        activity.findViewById(R.id.btn_drop_menu_radar).performClick();
        menu = activity.findViewById(R.id.fr_drop_menu_radar);
        // A null active network stands for being offline, which the menu checks before switching
        // type.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(menu, R.id.rv_drop_menu, 1).performClick();
        assertEquals(context.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("RAIN", PreferenceHelper.getRadarType(context));
        assertEquals("Rain", text(activity, R.id.tv_type_radar));
        assertTrue(loadedUrl(activity).contains("overlay=rain"));
    }

    @Test
    public void arrowsWrapThroughPlacesAndBackReturnsShownName() {
        RadarActivity activity = open(paris);
        // From Paris, at index 0, previous wraps to the last place, Lima. Next then goes back to
        // Paris, and next again to Oslo.
        activity.findViewById(R.id.iv_previous_radar).performClick();
        assertEquals("Lima, Peru", text(activity, R.id.tv_address_radar));
        assertTrue(loadedUrl(activity).contains("lat=-12.0464&lon=-77.0428"));
        activity.findViewById(R.id.iv_next_radar).performClick();
        activity.findViewById(R.id.iv_next_radar).performClick();
        assertEquals("Oslo, Norway", text(activity, R.id.tv_address_radar));
        assertTrue(loadedUrl(activity).contains("lat=59.9139&lon=10.7522"));

        // Back closes with RESULT_OK and the name currently shown, Oslo, not the place the screen
        // was opened with.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Oslo, Norway", shadowOf(activity).getResultIntent().getStringExtra("ADDRESS_NAME"));
    }

    @Test
    public void temperatureLegendInCelsiusOrFahrenheit() {
        View chart = open(paris).findViewById(R.id.fr_temperature_radar);
        assertEquals("° C", text(chart, R.id.tv_type_temperate_radar));
        // The legend has 31 rows. The first spans 45 to 48 °C, which in Fahrenheit is 45 × 9/5 +
        // 32 = 113 and 48 × 9/5 + 32 = 118.4, shown rounded as 118.
        assertEquals(31, ((RecyclerView) chart.findViewById(R.id.rv_temperature_radar)).getAdapter().getItemCount());
        View first = row(chart, R.id.rv_temperature_radar, 0);
        assertEquals("45", text(first, R.id.tv_temperature_chart_left));
        assertEquals("48", text(first, R.id.tv_temperature_chart_right));

        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        // The unit is read when the screen opens, so a second screen is opened after saving the
        // Fahrenheit flag.
        chart = open(paris).findViewById(R.id.fr_temperature_radar);
        assertEquals("° F", text(chart, R.id.tv_type_temperate_radar));
        first = row(chart, R.id.rv_temperature_radar, 0);
        assertEquals("113", text(first, R.id.tv_temperature_chart_left));
        assertEquals("118", text(first, R.id.tv_temperature_chart_right));
    }

    @Test
    public void unitChangesReloadOnlyTypesShowingThatUnit() {
        PreferenceHelper.setRadarType(context, "WIND");
        RadarActivity activity = open(paris);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        WeatherConfig.temperatureRefresher.notifyChanged();
        // %C2%B0 is the URL-encoded degree sign. Still °C here: the wind page does not reload on a
        // temperature change, so the URL keeps the old unit.
        assertTrue(loadedUrl(activity).contains("metricTemp=%C2%B0C&metricWind=mph"));

        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", context);
        WeatherConfig.unitRefresher.notifyChanged();
        // The unit refresher does reload a wind page. The new URL then picks up both the earlier
        // Fahrenheit flag and km/h.
        assertTrue(loadedUrl(activity).contains("metricTemp=%C2%B0F&metricWind=km%2Fh"));
    }

    @Test
    public void drawerHomeReturnsFirstSavedPlace() {
        RadarActivity activity = open(lima);
        // The drawer home entry finishes the screen and returns the first saved place, Paris, even
        // though Lima is shown.
        activity.findViewById(R.id.llHome).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Paris, France", shadowOf(activity).getResultIntent().getStringExtra("ADDRESS_NAME"));
    }

    @Test
    public void chosenPlaceIsShownWhileCurrentLocationIsUndetected() {
        // The list then starts with a blank current-location entry that has no name.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        RadarActivity activity = open(oslo);
        // Request code 110 is the result this screen handles for a place chosen elsewhere. It is
        // matched by KEY_FORMATTED_ADDRESS, and the page must move to that place's coordinates.
        activity.onActivityResult(110, Activity.RESULT_OK, new Intent().putExtra("KEY_FORMATTED_ADDRESS", "Lima, Peru"));
        assertEquals("Lima, Peru", text(activity, R.id.tv_address_radar));
        assertTrue(loadedUrl(activity).contains("lat=-12.0464&lon=-77.0428"));
    }
}
