/*
 * Lists the saved places, flips the current-location preference, deletes saved places, and
 * searches for new ones. A search checks famous cities first, then local cities, and only then
 * starts an asynchronous geocoding request. Whichever path runs ends in showResults, which fills a
 * second list. Tapping a result saves it to Preference and closes the screen. Every exit goes
 * through finishWithResult, which reads the shared addressListChanged flag to tell the caller
 * whether anything stored changed.
 */
package com.weather.forecast.mhdapps.meteo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.database.Preference;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.FamousCity;
import com.weather.forecast.mhdapps.meteo.models.LocalCity;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.location.Geometry;
import com.weather.forecast.mhdapps.meteo.models.location.Location;
import com.weather.forecast.mhdapps.meteo.models.search.SearchAddress;
import com.weather.forecast.mhdapps.meteo.models.search.SearchAddressEntity;
import com.weather.forecast.mhdapps.meteo.network.HttpRequest;
import com.weather.forecast.mhdapps.meteo.network.ResponseCallback;
import com.weather.forecast.mhdapps.meteo.network.UrlBuilder;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the saved places and finds new ones. Started for result 110; always answers RESULT_OK
 * with an Intent: "KEY_ADDRESS_LIST_BE_CHANGED" when the stored list or the current-location
 * switch changed, "KEY_FORMATTED_ADDRESS" for the place the user picked.
 */
public class MyLocationActivity extends AppCompatActivity {

    /**
     * Backing list of addressAdapter. loadAddresses refills this same list in place, so the
     * adapter never needs a new list reference.
     */
    private final List<Address> addressList = new ArrayList<>();
    /**
     * Backing list of searchAdapter. Only showResults replaces its contents and decides from its
     * size whether the search list is shown.
     */
    private final List<SearchAddressEntity> searchResults = new ArrayList<>();
    private ArrayAdapter<Address> addressAdapter;
    private ArrayAdapter<SearchAddressEntity> searchAdapter;
    private ListView searchListView;
    /**
     * Set to true by a switch toggle, a newly saved place or a successful delete. It is never
     * reset, so once set, every later exit from this screen carries the changed flag.
     */
    private boolean addressListChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);

        Toolbar toolbar = findViewById(R.id.toolbar_my_location);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(null);
            }
        });

        SwitchCompat currentLocationSwitch = findViewById(R.id.switch_current_location);
        // The stored state is applied before the listener is attached, so restoring it neither
        // marks the list changed nor reloads it.
        currentLocationSwitch.setChecked(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this));
        currentLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", isChecked, MyLocationActivity.this);
                // A toggle counts as a change for the caller even though it only writes a
                // preference.
                addressListChanged = true;
                loadAddresses();
            }
        });

        // Saved places, the current location first, as ApplicationModules gives them. A tap
        // returns the place; the current-location row has no delete button.
        addressAdapter = new ArrayAdapter<Address>(this, R.layout.item_my_location, R.id.tv_location_name, addressList) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView inflates item_my_location and puts the item's toString into
                // tv_location_name; that text is then overwritten.
                View view = super.getView(position, convertView, parent);
                final Address address = getItem(position);
                ((TextView) view.findViewById(R.id.tv_location_name)).setText(address.isCurrentAddress
                        ? getString(R.string.txt_current_location) + ": " + (address.getFormatted_address() == null ? "" : address.getFormatted_address())
                        : address.getFormatted_address());
                View deleteButton = view.findViewById(R.id.btn_delete_location);
                deleteButton.setVisibility(address.isCurrentAddress ? View.GONE : View.VISIBLE);
                // Rows are recycled, so the listener is set again on every bind to capture the
                // address at this position rather than an earlier row's.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteAddress(address);
                    }
                });
                return view;
            }
        };
        ListView addressListView = findViewById(R.id.lv_my_location);
        addressListView.setAdapter(addressAdapter);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a saved place returns it without saving anything. The current-location
                // row can have a null formatted address, and then finishWithResult leaves out
                // KEY_FORMATTED_ADDRESS.
                finishWithResult(addressList.get(position).getFormatted_address());
            }
        });

        searchAdapter = new ArrayAdapter<SearchAddressEntity>(this, android.R.layout.simple_list_item_1, searchResults) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Only address_name is shown; country_name is kept in the entity but never
                // displayed.
                view.setText(getItem(position).address_name);
                return view;
            }
        };
        searchListView = findViewById(R.id.lv_search_location);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a result saves it and ends the activity at once, so the search list is
                // never seen again.
                addAddress(searchResults.get(position));
            }
        });

        final EditText searchText = findViewById(R.id.et_search_location);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search. Other actions return false, so
                // the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchText.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // Runs last, after addressAdapter exists, because loadAddresses notifies that adapter.
        loadAddresses();
    }

    /**
     * Reads through ApplicationModules rather than Preference, so the rows can differ from what
     * addAddress and deleteAddress edit directly.
     */
    private void loadAddresses() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(this));
        addressAdapter.notifyDataSetChanged();
    }

    /**
     * Famous cities first, then local cities, both matched on search_name; when neither matches,
     * the text is geocoded through the proxy. An empty text does nothing.
     */
    private void search(String text) {
        // trim means text of only spaces is also ignored.
        if (text.trim().isEmpty()) return;
        // contains gives partial matches: a searchName that is any substring of a city's
        // search_name selects that city.
        String searchName = LockScreenPermissions.toSearchName(text);
        SearchAddress searchAddress = new SearchAddress();
        // key keeps the raw text, not searchName; geocode builds its URL from it.
        searchAddress.key = text;
        searchAddress.results = new ArrayList<>();
        List<FamousCity> famousCities = ApplicationModules.getInstance().getFamousCities(this);
        if (famousCities != null) {
            for (FamousCity city : famousCities) {
                if (city.search_name.contains(searchName)) {
                    searchAddress.results.add(toEntity(city.address_name, city.country_name, city.latitude, city.longitude));
                }
            }
        }
        // Local cities are scanned only when no famous city matched, so one famous match hides
        // every local one.
        if (searchAddress.results.isEmpty()) {
            List<LocalCity> localCities = ApplicationModules.getInstance().getLocalCities(this);
            if (localCities != null) {
                for (LocalCity city : localCities) {
                    if (city.search_name.contains(searchName)) {
                        searchAddress.results.add(toEntity(city.address_name, city.country_name, city.latitude, city.longitude));
                    }
                }
            }
        }
        // geocode is asynchronous and calls showResults itself once the reply arrives.
        if (searchAddress.results.isEmpty()) {
            geocode(searchAddress);
        } else {
            showResults(searchAddress);
        }
    }

    /**
     * The reply's results[] are read as Address (formatted_address, geometry.location).
     */
    private void geocode(final SearchAddress searchAddress) {
        new HttpRequest().send(this, UrlBuilder.buildAddressGeocodeUrl(searchAddress.key), "SEARCH_ADDRESS", true, new ResponseCallback() {
            @Override
            public void onResult(boolean ok, Object response) {
                // After a failed request, or an exception part way through parsing, showResults
                // still runs. Entries added before the exception are shown; with none, the
                // not-found toast appears.
                if (ok) {
                    try {
                        Gson gson = new Gson();
                        JsonObject jsonObject = gson.fromJson(String.valueOf(response), JsonObject.class);
                        List<Address> addresses = gson.fromJson(jsonObject.getAsJsonArray("results"), new TypeToken<List<Address>>() {
                        }.getType());
                        for (Address address : addresses) {
                            // Geocoded entries get an empty country name, unlike the city matches.
                            searchAddress.results.add(toEntity(address.getFormatted_address(), "",
                                    address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()));
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
                showResults(searchAddress);
            }
        });
    }

    private void showResults(SearchAddress searchAddress) {
        // The reply can arrive after the activity has begun finishing; the list and toast are then
        // skipped.
        if (isFinishing()) return;
        searchResults.clear();
        searchResults.addAll(searchAddress.results);
        searchAdapter.notifyDataSetChanged();
        // The search list is hidden when empty, so an earlier search's rows don't stay on screen.
        searchListView.setVisibility(searchResults.isEmpty() ? View.GONE : View.VISIBLE);
        if (searchResults.isEmpty()) {
            Toast.makeText(this, R.string.msg_location_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private SearchAddressEntity toEntity(String addressName, String countryName, double latitude, double longitude) {
        SearchAddressEntity entity = new SearchAddressEntity();
        entity.address_name = addressName;
        entity.country_name = countryName;
        entity.latitude = latitude;
        entity.longitude = longitude;
        return entity;
    }

    /**
     * Saves the chosen place (once per name) and returns it to the caller.
     */
    private void addAddress(SearchAddressEntity entity) {
        List<Address> savedList = Preference.getAddressList(this);
        // A null list means nothing has been saved yet; the new place then becomes the first
        // entry.
        if (savedList == null) savedList = new ArrayList<>();
        boolean saved = false;
        for (Address address : savedList) {
            // Duplicates are judged by name only, ignoring case: with "Paris" saved, picking
            // "paris" at other coordinates saves nothing but still returns "paris".
            if (entity.address_name.equalsIgnoreCase(address.getFormatted_address())) saved = true;
        }
        if (!saved) {
            Address address = new Address();
            address.setFormatted_address(entity.address_name);
            address.country = entity.country_name;
            // The stored coordinates come from the chosen entity, so saved places keep the lat/lng
            // of the search result.
            address.setGeometry(new Geometry(new Location(entity.latitude, entity.longitude)));
            savedList.add(address);
            Preference.saveAddressList(this, savedList);
            addressListChanged = true;
        }
        // The place is returned whether it was newly saved or already present.
        finishWithResult(entity.address_name);
    }

    private void deleteAddress(Address address) {
        List<Address> savedList = Preference.getAddressList(this);
        if (savedList == null) return;
        for (int i = 0; i < savedList.size(); i++) {
            // Exact, case-sensitive name equality; the loop breaks after the first match, so only
            // one entry with a given name is removed.
            if (savedList.get(i).getFormatted_address().equals(address.getFormatted_address())) {
                savedList.remove(i);
                Preference.saveAddressList(this, savedList);
                addressListChanged = true;
                break;
            }
        }
        // Reloads even when nothing matched, so the list shows the stored state either way.
        loadAddresses();
    }

    @Override
    public void onBackPressed() {
        // The back key still returns RESULT_OK, so the changed flag reaches the caller when no
        // place was picked.
        finishWithResult(null);
    }

    /**
     * RESULT_OK always carries an Intent: the callers read it without a null check.
     */
    private void finishWithResult(String formattedAddress) {
        Intent intent = new Intent();
        if (addressListChanged) {
            // The value is the key string itself; only whether the extra is present carries
            // meaning.
            intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        }
        if (formattedAddress != null) {
            intent.putExtra("KEY_FORMATTED_ADDRESS", formattedAddress);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
