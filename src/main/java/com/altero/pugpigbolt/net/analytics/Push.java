package com.altero.pugpigbolt.net.analytics;

import com.altero.pugpigbolt.ui.BaseActivity;

/**
 * A provider that delivers push notifications.
 */
public interface Push {
    void requestPermission(BaseActivity activity);
}
