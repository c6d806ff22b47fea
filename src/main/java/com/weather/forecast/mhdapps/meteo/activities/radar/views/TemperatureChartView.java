/*
 * Shows a collapsible temperature chart on the radar screen: a list of RadarModel rows from
 * RadarModelSource rendered by a TemperatureChartAdapter, a unit label and a toggle button.
 * Tapping the toggle flips the expanded flag, swaps the toggle icon, and applies a slide animation
 * and a visibility change to the content layout.
 */
package com.weather.forecast.mhdapps.meteo.activities.radar.views;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.activities.radar.RadarView;
import com.weather.forecast.mhdapps.meteo.activities.radar.adapters.TemperatureChartAdapter;
import com.weather.forecast.mhdapps.meteo.base.BaseLayout;
import com.weather.forecast.mhdapps.meteo.models.AppSettings;
import com.weather.forecast.mhdapps.meteo.models.radar.RadarModel;
import com.weather.forecast.mhdapps.meteo.util.data.RadarModelSource;

import java.util.ArrayList;
import java.util.List;

// Temperature chart layout
public class TemperatureChartView extends BaseLayout implements View.OnClickListener {

    private Context context;
    private RadarView owner;
    private FrameLayout toggleContainer;
    private LinearLayout contentLayout;
    private RecyclerView recyclerView;
    private TemperatureChartAdapter adapter;
    private View view;
    /**
     * Starts false and is flipped on every toggle tap; the icon and animation shown depend on its
     * value after the flip.
     */
    private boolean expanded = false;
    private Animation showAnimation;
    private Animation hideAnimation;
    private TextView unitLabel;
    /**
     * Replaced in initView by the list returned from RadarModelSource, which is the list the
     * adapter then holds.
     */
    private List<RadarModel> models = new ArrayList<>();
    private ImageView toggleIcon;
    /**
     * Passed on to the adapter, so the unit label here and the chart values follow the same
     * settings object.
     */
    private AppSettings settings;

    public TemperatureChartView(Context context, RadarView owner, AppSettings settings) {
        super(context);
        this.context = context;
        this.owner = owner;
        this.settings = settings;
        init();
    }

    public void init() {
        view = LayoutInflater.from(context).inflate(R.layout.subview_temperature_radar, null);
        addView(view);
        initView();
    }

    @Override
    protected void initView() {
        models.clear();
        models = RadarModelSource.getModels();
        toggleIcon = (ImageView) view.findViewById(R.id.iv_menu_chart_radar);
        contentLayout = (LinearLayout) view.findViewById(R.id.view_temperature_radar);
        toggleContainer = (FrameLayout) view.findViewById(R.id.btn_menu_chart_radar);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_temperature_radar);
        unitLabel = (TextView) view.findViewById(R.id.tv_type_temperate_radar);

        adapter = new TemperatureChartAdapter(context, models, settings);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        toggleContainer.setOnClickListener(this);
        // Only "F" (case-insensitive) gives the Fahrenheit label; any other unit string shows "°
        // C".
        if (settings.temperature.equalsIgnoreCase("F")) {
            unitLabel.setText("° F");
        } else {
            unitLabel.setText("° C");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toggle container has this listener set here, so other ids fall through with no
        // effect.
        switch (v.getId()) {
            case R.id.btn_menu_chart_radar: {
                // Both animations are loaded again on each tap, so a fresh Animation instance is
                // attached every time.
                showAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                hideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                expanded = !expanded;

                // First tap: expanded becomes true, giving ic_button_widen, the slide_up animation
                // and INVISIBLE visibility; the second tap reverses this to ic_button_compact,
                // slide_down and VISIBLE.
                if (expanded) {
                    toggleIcon.setImageResource(R.drawable.ic_button_widen);
                    contentLayout.setAnimation(showAnimation);
                    contentLayout.setVisibility(View.INVISIBLE);
                } else {
                    toggleIcon.setImageResource(R.drawable.ic_button_compact);
                    contentLayout.setAnimation(hideAnimation);
                    contentLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }
}
