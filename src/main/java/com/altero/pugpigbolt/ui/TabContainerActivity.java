/*
 * A screen that sets the tab container layout through data binding once BaseActivity has applied
 * the locale and the orientation lock.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.altero.pugpigbolt.R;

public class TabContainerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_tabcontainer);
    }
}
