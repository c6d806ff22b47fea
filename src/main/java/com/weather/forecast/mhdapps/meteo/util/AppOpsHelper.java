/*
 * Tells whether the app may post notifications by asking AppOpsManager through reflection, using
 * the hidden checkOpNoThrow overload and the OP_POST_NOTIFICATION field.
 */
package com.weather.forecast.mhdapps.meteo.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppOpsHelper {

    private Context context;

    public AppOpsHelper(Context context) {
        this.context = context;
    }

    public boolean isNotificationEnabled() {
        // Below KitKat no check runs, and the answer stays true.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = applicationInfo.uid;
            try {
                Class<?> appOpsClazz = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClazz.getMethod("checkOpNoThrow",
                        Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClazz.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the argument to get is ignored and the op code is read
                // as an Integer.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                // The answer is true only when the op mode equals MODE_ALLOWED; any other mode
                // counts as disabled.
                result = ((Integer) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager
                        .MODE_ALLOWED);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                result = false;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                result = false;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                result = false;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                result = false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }
}
