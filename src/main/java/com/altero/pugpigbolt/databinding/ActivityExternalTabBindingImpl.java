/*
 * Binds its layout with no variables or expressions, so all of its behaviour, including the rebind
 * request made at construction, comes from PlainBinding.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class ActivityExternalTabBindingImpl extends PlainBinding {
    public ActivityExternalTabBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
