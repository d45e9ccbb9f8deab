package com.altero.pugpigbolt.ui;

import android.content.Intent;
import android.os.Bundle;

import com.altero.pugpigbolt.App;

/**
 * The app's entry: opens the screen a deep link names, else the tab container.
 */
public class LauncherActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!App.handleDeepLink(this, getIntent().getData(), true)) {
            startActivity(new Intent(this, TabContainerActivity.class));
        }
        finish();
    }
}
