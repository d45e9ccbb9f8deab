/*
 * A screen that adds nothing to BaseActivity's locale, orientation and foreground handling.
 */
package com.altero.pugpigbolt.ui;

public class CustomIconsActivity extends BaseActivity {
}
