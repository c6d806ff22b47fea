/*
 * Opens store pages and the system share sheet. The three open methods first try a market: URI;
 * when no activity handles it, they retry the same intent with the store's https page, and any
 * failure of that retry is swallowed. shareApp builds one ACTION_SEND intent for each installed
 * app matched from a fixed list of name fragments and offers them all in one chooser.
 */
package com.weather.forecast.mhdapps.meteo.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppNavigator {
    public static void openAppPage(Context context) {
        Intent goToMarket;
        goToMarket = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a non-activity context such as the application
        // context.
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            goToMarket.setData(Uri.parse("market://details?id=com.weather.forecast.mhdapps.meteo"));
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                goToMarket.setData(Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.weather.forecast.mhdapps.meteo"));
                context.startActivity(goToMarket);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Same two-step open as openAppPage, here for the developer page.
     */
    public static void openDeveloperPage(Context context) {
        Intent goToMarket;
        goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            goToMarket.setData(Uri.parse("market://developer?id=Sample+Studio"));
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                goToMarket.setData(Uri.parse(
                        "https://play.google.com/store/apps/developer?id=Sample+Studio"));
                context.startActivity(goToMarket);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Same two-step open as openAppPage, here for the separate pro package's page.
     */
    public static void openProPage(Context context) {
        Intent goToMarket;
        goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            goToMarket.setData(Uri.parse("market://details?id=com.weather.forecast.mhdapps.meteo.pro"));
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                goToMarket.setData(Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.weather.forecast.mhdapps.meteo.pro"));
                context.startActivity(goToMarket);
            } catch (Exception e1) {
            }
        }
    }

    public static void shareApp(Context context) {
        // A null context does nothing, and so does a device on which no fragment matches an
        // installed app.
        if (context != null) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            // Each fragment yields at most one intent, and fragments are tried in this order, so
            // matches keep this order in the list.
            final String sharedApps[] = new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"};
            for (final String s : sharedApps) {
                Intent intent = createShareIntent(context, s);
                if (intent != null) {
                    targetedShareIntents.add(intent);
                }
            }

            if (!targetedShareIntents.isEmpty()) {
                try {
                    // remove(0) takes the first match as the chooser's main intent before the rest
                    // become the array, so that match is not listed twice; with only one match,
                    // the extra array is empty.
                    Intent chooserIntent = Intent.createChooser(
                            targetedShareIntents.remove(0), "Share app");
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents
                            .toArray(new Parcelable[targetedShareIntents
                                    .size()]));
                    context.startActivity(chooserIntent);
                } catch (Exception ignored) {
                }
            }

        }
    }

    private static Intent createShareIntent(Context context, String intentName) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (intentName.equals("gmail")) {
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }
        final PackageManager manager = context.getPackageManager();
        final List<ResolveInfo> list = manager.queryIntentActivities(
                shareIntent, 0);
        boolean isShare = false;
        if (!list.isEmpty()) {
            for (ResolveInfo resolveInfo : list) {
                // Substring match on the lowercased package or activity name; the first matching
                // entry wins, and the intent is pinned to its package.
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains(intentName)
                        || resolveInfo.activityInfo.name.toLowerCase().contains(intentName)) {
                    isShare = true;
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "http://play.google.com/store/apps/details?id=com.weather.forecast.mhdapps.meteo");
                    shareIntent.setPackage(resolveInfo.activityInfo.packageName);
                    break;
                }
            }
        }
        // Returns null when no installed activity matched, and shareApp drops that entry.
        if (!isShare) {
            return null;
        }
        return shareIntent;
    }
}
