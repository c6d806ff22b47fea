/*
 * Exercises MyLocationActivity, the place list, in Robolectric. setUp seeds the famous-city table
 * and turns the current location off. Each test then types into the search field and fires its IME
 * search action, taps rows through the list shadows, and checks both the places stored in
 * preferences and the result the activity returns. The search is expected to try the famous cities
 * first, then the local cities seeded by PlaceStorage, and then geocoding through the local proxy.
 * A changed list comes back with KEY_ADDRESS_LIST_BE_CHANGED, and a chosen place with
 * KEY_FORMATTED_ADDRESS.
 */
package com.weather.forecast.mhdapps.meteo.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.TestServer;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.database.Preference;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.location.Geometry;
import com.weather.forecast.mhdapps.meteo.models.location.Location;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.util.PlaceStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // As MainActivity.loadFamousCities seeds the table at launch.
        PlaceStorage.insertFamousCities(app, LockScreenPermissions.readAsset(app, "Famous_Cities"));
        // Off unless a test turns it on, so the saved list shows only the stored places.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
    }

    /**
     * A place with a name and coordinates, in the same shape the app stores.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private static ListView search(Activity activity, String text) {
        EditText searchText = activity.findViewById(R.id.et_search_location);
        searchText.setText(text);
        // IME_ACTION_SEARCH starts the search the way the keyboard's search key would.
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity.findViewById(R.id.lv_search_location);
    }

    private static String firstRow(ListView list) {
        // Builds row 0 straight from the adapter, without layout; the cast assumes each result row
        // is a TextView.
        return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
    }

    private List<String> savedNames() {
        List<String> names = new ArrayList<>();
        // Names in stored order, read back from preferences.
        for (Address address : ApplicationModules.getAddressList(app)) names.add(address.getFormatted_address());
        return names;
    }

    @Test
    public void choosingAFamousCitySavesItAndReturnsTheChange() {
        Activity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        ListView results = search(activity, "pari");
        // The partial, lower-case "pari" should match Paris alone.
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Paris, France", firstRow(results));

        // Choosing a result saves it and finishes with RESULT_OK.
        shadowOf(results).performItemClick(0);
        assertEquals(Arrays.asList("Paris, France"), savedNames());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        assertEquals("Paris, France", result.getStringExtra("KEY_FORMATTED_ADDRESS"));
    }

    @Test
    public void deletingAPlaceRemovesIt() {
        // Two stored places, so the delete can be checked against the one left behind.
        Preference.saveAddressList(app, new ArrayList<>(Arrays.asList(place("Lyon, France", 45.764, 4.8357), place("Madrid, Spain", 40.4168, -3.7038))));
        Activity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        ListView saved = activity.findViewById(R.id.lv_my_location);
        // Row 0's delete button removes Lyon both from preferences and from the adapter.
        saved.getAdapter().getView(0, null, saved).findViewById(R.id.btn_delete_location).performClick();

        assertEquals(Arrays.asList("Madrid, Spain"), savedNames());
        assertEquals(1, saved.getAdapter().getCount());
        activity.onBackPressed();
        // Back returns the change flag because the list changed.
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void textMatchingNoCityIsGeocodedThroughTheProxy() {
        // Reykjavik is in neither city table, so the reply must come from the proxy.
        TestServer.start();
        Activity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        final ListView results = search(activity, "Reykjavik");
        // The geocoding reply arrives asynchronously and is delivered on the main looper.
        TestServer.idleUntil(() -> results.getAdapter().getCount() > 0);
        assertEquals("Reykjavik, Capital Region, Iceland", firstRow(results));
    }

    @Test
    public void searchRulesAndCurrentLocationSwitch() {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        PreferenceHelper.saveObjectSPR(place("Paris,France", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", app);
        Preference.saveAddressList(app, new ArrayList<>(Arrays.asList(place("Lyon, France", 45.764, 4.8357))));
        // Setup for the search and the switch: a stored current address, one saved place, and the
        // local cities for France.
        PlaceStorage.seedLocalCities(app, "France");
        Activity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();

        // An empty text does nothing: no list, no "not found" message.
        ListView results = search(activity, "  ");
        assertEquals(View.GONE, results.getVisibility());
        assertNull(ShadowToast.getLatestToast());
        // No famous city matches, so the local cities are searched.
        search(activity, "Marseille");
        // Marseille is in neither the famous-city table nor the saved list, so it comes from the
        // local cities.
        assertEquals("Marseille, France", firstRow(results));

        // The current location comes first; switching it off drops it and reports the change.
        ListView saved = activity.findViewById(R.id.lv_my_location);
        // Two rows: the current location, then Lyon.
        assertEquals(2, saved.getAdapter().getCount());
        // The current-location row hides its delete button.
        assertEquals(View.GONE, saved.getAdapter().getView(0, null, saved).findViewById(R.id.btn_delete_location).getVisibility());
        activity.findViewById(R.id.switch_current_location).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app));
        // With the switch off, the current-location row is gone.
        assertEquals(1, saved.getAdapter().getCount());

        // Tapping a place returns it.
        shadowOf(saved).performItemClick(0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Lyon, France", result.getStringExtra("KEY_FORMATTED_ADDRESS"));
        // The earlier switch change is reported together with the chosen place.
        assertTrue(result.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }
}
