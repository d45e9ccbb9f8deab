/*
 * Gives the mini player binding its views by id and handles its theme variable. The static table
 * maps each view id to a slot from 1 to 10. mapBindings fills an array of 11 slots from the root,
 * and the private constructor casts each slot into the matching superclass field. setTheme stores
 * the theme and notifies observers of BR.theme, and setVariable sends only that id to it.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public class FragmentMiniAudioPlayerBindingImpl extends FragmentMiniAudioPlayerBinding {
    /**
     * No view gets slot 0, and the 11 passed to mapBindings covers slots 0 to 10.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.buffering, 1);
        sViewsWithIds.put(R.id.dismiss, 2);
        sViewsWithIds.put(R.id.dismiss_shield, 3);
        sViewsWithIds.put(R.id.image, 4);
        sViewsWithIds.put(R.id.mini_player, 5);
        sViewsWithIds.put(R.id.pause, 6);
        sViewsWithIds.put(R.id.play, 7);
        sViewsWithIds.put(R.id.progress, 8);
        sViewsWithIds.put(R.id.skip_behind, 9);
        sViewsWithIds.put(R.id.title, 10);
    }

    public FragmentMiniAudioPlayerBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }

    private FragmentMiniAudioPlayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (ProgressBar) bindings[1], (Button) bindings[2], (View) bindings[3],
                (ImageView) bindings[4], (LinearLayout) bindings[5], (Button) bindings[6], (Button) bindings[7],
                (ProgressBar) bindings[8], (Button) bindings[9], (TextView) bindings[10]);
    }

    @Override
    public void setTheme(@Nullable BoltTheme theme) {
        mTheme = theme;
        notifyPropertyChanged(BR.theme);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == BR.theme) {
            // A variable that is not a BoltTheme throws ClassCastException; null clears the theme.
            setTheme((BoltTheme) variable);
            return true;
        }
        return false;
    }
}
