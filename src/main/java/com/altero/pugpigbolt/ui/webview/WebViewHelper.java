package com.altero.pugpigbolt.ui.webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;

public class WebViewHelper {
    /**
     * The WebView's default user agent followed by the app's name and version.
     */
    public static String getUserAgent() {
        Context context = App.getContext();
        return WebSettings.getDefaultUserAgent(context) + " " + context.getString(R.string.app_name) + "/" + context.getString(R.string.app_version_name);
    }

    /**
     * The version of the installed WebView, or "unknown".
     */
    public static String getWebVersion(Context context) {
        PackageInfo webView = WebView.getCurrentWebViewPackage();
        return webView != null ? webView.versionName : "unknown";
    }
}
