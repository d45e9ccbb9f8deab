package com.altero.pugpigbolt.util;

import com.altero.pugpigbolt.App;

import java.util.HashMap;
import java.util.Map;

public class StringUtils {
    /**
     * Texts of the active bundle for the current locale, by string-resource name.
     */
    public static Map<String, String> localizedOverrides = new HashMap<>();

    public static String getLocalisableString(int resourceId) {
        String override = localizedOverrides.get(App.getContext().getResources().getResourceEntryName(resourceId));
        return override != null ? override : App.getContext().getString(resourceId);
    }
}
