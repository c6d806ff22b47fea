/*
 * Frame layout that links itself to the hosting BaseActivity when constructed and tells that
 * activity it is ready.
 */
package com.weather.forecast.mhdapps.meteo.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseLayout extends FrameLayout implements BaseLayoutView {
    private BaseActivity baseActivity;

    public BaseLayout(Context context) {
        super(context);
        attachActivity(context);
    }

    abstract protected void initView();

    /**
     * When the context is not a BaseActivity, nothing is stored and getBaseActivity returns null.
     */
    private void attachActivity(Context context) {
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            baseActivity.onBaseReady();
        }
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }
}
