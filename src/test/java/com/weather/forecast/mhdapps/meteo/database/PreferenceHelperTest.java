/*
 * Robolectric test for PreferenceHelper. It checks the defaults of two boolean keys, and that a
 * key written as a string can be read as a boolean and a key written as a boolean can be read back
 * as the string "true" or "false".
 */
package com.weather.forecast.mhdapps.meteo.database;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Test
    public void readsKeysWhateverTypeTheyWereSavedWith() {
        Context context = RuntimeEnvironment.getApplication();
        // Defaults before any write: KEY_FIRT_SETTINGS reads true and KEY_LOCK_SCREEN reads false.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", context));
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, context);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", context));

        // Written as the string "true", yet getBooleanSPR still reads it as true.
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context));
        // The reverse direction: a boolean write comes back from getStringKey as "true" and then
        // "false".
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", context));
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", context));
    }
}
