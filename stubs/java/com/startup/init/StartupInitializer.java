// Stand-in for the maker's com.startup.init.StartupInitializer: nothing to initialise.
package com.startup.init;

import android.app.Activity;

public class StartupInitializer {

    public static void init(Activity activity) {
    }
}
