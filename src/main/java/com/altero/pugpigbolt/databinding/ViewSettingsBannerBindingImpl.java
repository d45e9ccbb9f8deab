/*
 * Binding implementation with no fields or bindings of its own; it only passes the optional
 * binding component and root view to PlainBinding.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class ViewSettingsBannerBindingImpl extends PlainBinding {
    public ViewSettingsBannerBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
