/*
 * Keeps two mini player flags in a private preferences file named AudioPreferences. One says
 * whether to show the mini player and defaults to true; the other says whether it has been shown
 * and defaults to false. The setters write them asynchronously through apply.
 */
package com.altero.pugpigaudio.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AudioPreferences {
    private static final String SHOW_MINI_PLAYER = "showMiniPlayer";
    private static final String HAS_SHOWN_MINI_PLAYER = "hasShownMiniPlayer";
    private final SharedPreferences preferences;

    public AudioPreferences(Context context) {
        preferences = context.getSharedPreferences("AudioPreferences", Context.MODE_PRIVATE);
    }

    public boolean showMiniPlayer() { return preferences.getBoolean(SHOW_MINI_PLAYER, true); }

    public void setShowMiniPlayer(boolean show) { preferences.edit().putBoolean(SHOW_MINI_PLAYER, show).apply(); }

    public boolean hasShownMiniPlayer() { return preferences.getBoolean(HAS_SHOWN_MINI_PLAYER, false); }

    public void setHasShownMiniPlayer(boolean shown) { preferences.edit().putBoolean(HAS_SHOWN_MINI_PLAYER, shown).apply(); }
}
