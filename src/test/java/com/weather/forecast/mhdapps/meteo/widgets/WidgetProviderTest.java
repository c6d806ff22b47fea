/*
 * Builds the weather widget over two saved places and checks its list items and the intent an item
 * opens. The flipper's PendingIntent is the launch template, and WidgetService's factory renders
 * one item per place. An item's fill-in intent, merged into that template, must target
 * MainActivity with the place's name.
 */
package com.weather.forecast.mhdapps.meteo.widgets;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.service.LockScreenServicesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void widgetListsSavedPlacesAndItemOpensMainActivityOnThatPlace() {
        // Both places get the FORECAST fixture, so each item shows 20°C, the Celsius of 68 °F.
        LockScreenServicesTest.savePlaces(app, "Hanoi, Vietnam", "Paris, France");
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(app);
        View widget = shadowOf(widgetManager).getViewFor(shadowOf(widgetManager).createWidget(WidgetProvider.class, R.layout.widget_weather));
        View flipper = widget.findViewById(R.id.adapter_view_flipper);

        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent());
        factory.onCreate();
        // Called before getCount, as a widget host would, so the two saved places are loaded.
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        // Index 1 is the second saved place, Paris.
        RemoteViews item = factory.getViewAt(1);
        // As the widget host marks each collection item.
        item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View itemView = item.apply(app, null);
        assertEquals("Paris, France", ((TextView) itemView.findViewById(R.id.tv_address_widget)).getText().toString());
        assertEquals("20°C", ((TextView) itemView.findViewById(R.id.tv_temperature_widget)).getText().toString());

        // The flipper's tag holds the pending intent template used for the list's items.
        Intent open = shadowOf((PendingIntent) flipper.getTag()).getSavedIntent();
        // With the collection-child flag, the item stores its click as a RemoteResponse under the
        // fill-in intent id. Its first launch option is the fill-in Intent, and fillIn with flags
        // 0 merges its extras into the template.
        open.fillIn(((RemoteViews.RemoteResponse) itemView.getTag(com.android.internal.R.id.fillInIntent))
                .getLaunchOptions(itemView).first, 0);
        assertEquals("com.weather.forecast.mhdapps.meteo.MainActivity", open.getComponent().getClassName());
        assertEquals("Paris, France", open.getStringExtra("KEY_LOCATION_WIDGET"));
    }
}
