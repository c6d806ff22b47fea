// Stand-in for the maker's com.chanel.lib.LibInitializer: nothing to initialise.
package com.chanel.lib;

import android.app.Activity;

public class LibInitializer {

    public static void init(Activity activity) {
    }
}
