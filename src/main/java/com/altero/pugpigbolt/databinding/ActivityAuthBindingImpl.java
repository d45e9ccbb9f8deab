/*
 * Binds its layout with no variables or expressions; all of its behaviour, including the rebind
 * request at construction, comes from PlainBinding.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class ActivityAuthBindingImpl extends PlainBinding {
    public ActivityAuthBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
