/*
 * Base activity that hides the soft keyboard when a touch ends outside a focused text field,
 * passes activity results on to its fragments, and owns a dialog built at creation. onCreate
 * registers the activity with the two WeatherConfig refreshers. onDestroy dismisses and drops the
 * dialogs and then unregisters, so the two methods must stay paired. Forecast, current-weather and
 * loading callbacks are empty defaults for subclasses to override.
 */
package com.weather.forecast.mhdapps.meteo.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;
import com.weather.forecast.mhdapps.meteo.weather.listeners.current.CurrentWeatherListener;
import com.weather.forecast.mhdapps.meteo.weather.listeners.forecast.ForecastListener;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements
        ActivityView, ForecastListener, CurrentWeatherListener {
    private ProgressDialog progressDialog;
    private MaterialDialog materialDialog;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Focus is read before dispatch because the keyboard may only be hidden for a touch that
        // starts while a text field holds focus.
        View startView = getCurrentFocus();
        boolean isHandled = super.dispatchTouchEvent(motionEvent);
        if (startView instanceof EditText) {
            // Focus is read again after dispatch, since the touch may have moved it to another
            // view.
            View currentFocus = getCurrentFocus();
            int[] location = new int[2];
            currentFocus.getLocationOnScreen(location);
            // Converts the raw screen point into the focused view's parent coordinates. Example: a
            // view at screen x 100 with left 20 and right 220, touched at raw x 350, gives 350 +
            // 20 - 100 = 270, which is past the right edge and so counts as outside.
            float x = motionEvent.getRawX() + currentFocus.getLeft() - location[0];
            float y = motionEvent.getRawY() + currentFocus.getTop() - location[1];
            // Hides only on ACTION_UP outside the view's bounds, and any failure while hiding is
            // ignored.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    && (x < currentFocus.getLeft() || x >= currentFocus.getRight()
                    || y < currentFocus.getTop() || y > currentFocus.getBottom())) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return isHandled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
        // Each register here has a matching unregister in onDestroy.
        WeatherConfig.temperatureRefresher.register(this);
        WeatherConfig.unitRefresher.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();

        // Hands the result to every non-null fragment before the activity's own handling runs.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initDialog() {
        materialDialog = LockScreenPermissions.createMaterialDialog(this);
    }

    /**
     * Empty hook; BaseLayout calls it when a layout is constructed with this activity as its
     * context.
     */
    public void onBaseReady() {
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            try {
                materialDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public void onDistanceUnitChanged() {
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before their references are cleared, and super.onDestroy runs
        // last, after both unregisters.
        dismissProgressDialog();
        dismissDialog();
        materialDialog = null;
        progressDialog = null;
        WeatherConfig.temperatureRefresher.unregister(this);
        WeatherConfig.unitRefresher.unregister(this);
        super.onDestroy();
    }
}
