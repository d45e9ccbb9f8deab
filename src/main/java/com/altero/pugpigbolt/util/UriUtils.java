/*
 * Opens URIs in other apps with an ACTION_VIEW intent, but only when some app besides this one can
 * handle the URI. launchUri starts that intent from the given context without the new-task flag,
 * and does nothing when no other app handles the URI.
 */
package com.altero.pugpigbolt.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.altero.pugpigbolt.App;

import java.util.ArrayList;
import java.util.List;

public class UriUtils {
    public static void launchUri(Context context, Uri uri, boolean forcedExternal) {
        Intent intent = getLaunchUriIntent(uri, forcedExternal, false);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * A VIEW intent for the URI, or null when only this app would open it. A forced-external URI
     * goes to the first other app.
     */
    @Nullable
    public static Intent getLaunchUriIntent(Uri uri, boolean forcedExternal, boolean newTask) {
        Context context = App.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<String> others = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            // Handlers in this app's own package are dropped. A link that only this app resolves
            // therefore leaves the list empty and yields null.
            if (!info.activityInfo.packageName.equals(context.getPackageName())) {
                others.add(info.activityInfo.packageName);
            }
        }
        if (others.isEmpty()) {
            return null;
        }
        if (forcedExternal) {
            // The first package in the query's result order is chosen; any other matching apps are
            // ignored.
            intent.setPackage(others.get(0));
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
