/*
 * Sets up App when the process starts, passing this application and the share template string.
 */
package com.altero.pugpigbolt;

import android.app.Application;

public class BoltApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        App.INSTANCE.init(this, getString(R.string.share_template));
    }
}
