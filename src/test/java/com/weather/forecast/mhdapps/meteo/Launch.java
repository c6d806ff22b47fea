package com.weather.forecast.mhdapps.meteo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host for the start command (not a test; surefire does not pick up this name): starts the
 * server stand-in, starts the launcher activity in Robolectric, lets it run while replies arrive,
 * prints the view tree and writes a screenshot (-Dscreenshot=path, default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        TestServer.start();
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The system's permission dialog is the host's: the location request is answered "deny",
        // so the app locates the device through its IP lookup.
        android.app.Activity asker = activity;
        if (shadowOf(asker).getLastRequestedPermission() != null) {
            int requestCode = shadowOf(asker).getLastRequestedPermission().requestCode;
            String[] permissions = shadowOf(asker).getLastRequestedPermission().requestedPermissions;
            int[] results = new int[permissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(requestCode, permissions, results);
        }
        // The app's own delays (pager setup, ads) run on the main looper's clock, so it is advanced
        // while the replies arrive, until the current page shows its weather.
        final MainActivity home = activity;
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pageTemperature(home) != null;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static CharSequence pageTemperature(MainActivity activity) {
        for (int i = 0; activity.getViewPager() != null && i < activity.getViewPager().getChildCount(); i++) {
            TextView temperature = activity.getViewPager().getChildAt(i).findViewById(R.id.tvTemperature);
            if (temperature != null && temperature.isShown() && temperature.getText().length() > 0) {
                return temperature.getText();
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() != View.NO_ID && view.getId() > 0 ? safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
