package com.altero.pugpigbolt.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Lets the user choose the feeds of a timeline set.
 */
public class FeedSelectActivity extends BaseActivity {
    public static final String TIMELINE_SET = "TIMELINE_SET";

    public static Intent create(Context context, String setName) {
        return new Intent(context, FeedSelectActivity.class).putExtra(TIMELINE_SET, setName);
    }
}
