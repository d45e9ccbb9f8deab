/*
 * Declares the mini audio player's binding: ten view fields for its buttons, progress bars, image,
 * title and layout, plus a theme variable. The concrete subclass finds these views and passes them
 * to the constructor, so each field stays fixed for the life of the binding. getRoot casts the
 * root to MotionLayout, so the layout's root must be one. The theme is read through getTheme and
 * set through the subclass's setTheme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;

import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class FragmentMiniAudioPlayerBinding extends PlainBinding {
    @NonNull public final ProgressBar buffering;
    @NonNull public final Button dismiss;
    @NonNull public final View dismissShield;
    @NonNull public final ImageView image;
    @NonNull public final LinearLayout miniPlayer;
    @NonNull public final Button pause;
    @NonNull public final Button play;
    @NonNull public final ProgressBar progress;
    @NonNull public final Button skipBehind;
    @NonNull public final TextView title;

    @Bindable
    protected BoltTheme mTheme;

    protected FragmentMiniAudioPlayerBinding(@Nullable DataBindingComponent bindingComponent, View root, ProgressBar buffering,
            Button dismiss, View dismissShield, ImageView image, LinearLayout miniPlayer, Button pause, Button play,
            ProgressBar progress, Button skipBehind, TextView title) {
        super(bindingComponent, root);
        this.buffering = buffering;
        this.dismiss = dismiss;
        this.dismissShield = dismissShield;
        this.image = image;
        this.miniPlayer = miniPlayer;
        this.pause = pause;
        this.play = play;
        this.progress = progress;
        this.skipBehind = skipBehind;
        this.title = title;
    }

    @Override
    @NonNull
    public MotionLayout getRoot() {
        // Throws ClassCastException if the inflated root is not a MotionLayout.
        return (MotionLayout) super.getRoot();
    }

    /**
     * Implementations must store the theme in mTheme for getTheme to return it.
     */
    public abstract void setTheme(@Nullable BoltTheme theme);

    @Nullable
    public BoltTheme getTheme() {
        return mTheme;
    }
}
