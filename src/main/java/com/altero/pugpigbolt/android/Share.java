/*
 * Keeps a Context and a share template string, both given at construction and both final.
 */
package com.altero.pugpigbolt.android;

import android.content.Context;

public class Share {
    private final Context context;
    private final String template;

    public Share(Context context, String template) {
        this.context = context;
        this.template = template;
    }
}
