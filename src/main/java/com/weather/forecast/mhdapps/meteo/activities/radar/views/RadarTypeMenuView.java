/*
 * Builds the radar type drop-down: it loads the list of types, restores the saved choice from
 * preferences, and shows the types in a two-column grid through a RadarTypeAdapter that calls back
 * into this view. A tapped type is accepted only when a network connection is available; it is
 * then saved, highlighted and passed on to the owning RadarView.
 */
package com.weather.forecast.mhdapps.meteo.activities.radar.views;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.utility.UtilsLib;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.activities.radar.RadarView;
import com.weather.forecast.mhdapps.meteo.activities.radar.adapters.RadarTypeAdapter;
import com.weather.forecast.mhdapps.meteo.base.BaseLayout;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.radar.RadarType;
import com.weather.forecast.mhdapps.meteo.util.radar.RadarTypeSource;

import java.util.ArrayList;
import java.util.List;

// Choose radar type menu layout
public class RadarTypeMenuView extends BaseLayout implements RadarTypeListener {
    private Context context;
    private RadarView owner;
    private RadarTypeAdapter adapter;
    private RecyclerView recyclerView;
    private List<RadarType> types = new ArrayList<>();
    private View view;
    /**
     * Empty until loadTypes replaces it with the saved or default type.
     */
    private String selectedType = "";

    public RadarTypeMenuView(Context context, RadarView owner) {
        super(context);
        this.owner = owner;
        this.context = context;
        init();
    }

    public void init() {
        view = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(view);
        // Must run before initView, because the adapter is built from the types list and
        // selectedType as they stand at that moment.
        loadTypes();
        initView();
    }

    // Load radar types
    private void loadTypes() {
        types.clear();
        types.addAll(RadarTypeSource.getTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        // With no saved choice, the first type from RadarTypeSource becomes the default and is
        // saved at once, so this relies on the source returning at least one type.
        if (selectedType.isEmpty()) {
            selectedType = types.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void initView() {
        adapter = new RadarTypeAdapter(context, types, this, selectedType);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_drop_menu);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    // Select radar type
    @Override
    public void onTypeSelected(RadarType type) {
        // Offline taps only show a toast; the saved type, the highlight and the owner all stay on
        // the previous choice.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            selectedType = type.type;
            PreferenceHelper.setRadarType(context, selectedType);
            adapter.setSelectedType(selectedType);
            owner.onTypeSelected(type);
        }
    }
}
