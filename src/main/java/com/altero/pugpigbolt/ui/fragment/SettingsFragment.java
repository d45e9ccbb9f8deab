/*
 * Static helpers behind the settings screen. One builds the intent that opens a settings item in
 * WebContentActivity with its title, tab and type as extras. The other two share or display a
 * version summary. Both of those use versionInfo, which gathers the app version name and code, the
 * Bolt web version, the active configuration version and the WebView user agent.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.WebContentActivity;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;

import java.util.Locale;

public class SettingsFragment extends Fragment {
    /**
     * The screen of one settings menu item.
     */
    public static Intent intentForField(String name, String tabName, String type, Context context, Uri uri) {
        return new Intent(context, WebContentActivity.class)
                .setData(uri)
                .putExtra("TITLE", name)
                .putExtra("SETTINGS_TAB", tabName)
                .putExtra("SETTINGS_TYPE", type);
    }

    /**
     * Opens a send intent with the version info and, when asked, the log file attached.
     */
    public static void sendLogsInfo(Activity activity, boolean attachLogFile) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " logs")
                .putExtra(Intent.EXTRA_TEXT, versionInfo(activity));
        if (attachLogFile) {
            // The log file is exposed through a FileProvider whose authority is the package name
            // plus .logs. The read-permission flag lets the receiving app open that content URI.
            Uri log = FileProvider.getUriForFile(activity, activity.getPackageName() + ".logs", App.getLog().file);
            send.putExtra(Intent.EXTRA_STREAM, log).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // A null chooser title leaves the title to the system's default.
        activity.startActivity(Intent.createChooser(send, null));
    }

    public static void showVersionInfo(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(versionInfo(activity))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static String versionInfo(Context context) {
        // Locale.US keeps the version code and configuration version numbers in ASCII digits
        // whatever the device locale is.
        return String.format(Locale.US, "Version %s (%d)\nBolt web %s\nConfiguration %d\nUser agent %s",
                context.getString(R.string.app_version_name), App.getVersionCode(), App.getBoltWebVersion(),
                App.activeConfigurationVersion(), WebViewHelper.getUserAgent());
    }
}
