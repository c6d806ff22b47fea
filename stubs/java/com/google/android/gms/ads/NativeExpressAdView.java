// Stand-in for Google Mobile Ads' NativeExpressAdView: a plain view (never filled).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class NativeExpressAdView extends View {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
