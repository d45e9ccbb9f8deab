/*
 * Binds its layout with no variables or expressions, so all of its behaviour, including the rebind
 * request it makes at construction, comes from PlainBinding.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class FragmentMeteredPaywallBannerBindingImpl extends PlainBinding {
    public FragmentMeteredPaywallBannerBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
