/*
 * The full-screen audio player: an activity whose content is the audio player layout, set through
 * data binding.
 */
package com.altero.pugpigbolt.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.altero.pugpigbolt.R

class AudioPlayerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataBindingUtil.setContentView<androidx.databinding.ViewDataBinding>(this, R.layout.activity_audio_player)
    }

    companion object {
        fun start(context: Context?) {
            // A null context starts nothing. No extras are added, so the screen receives nothing
            // from the caller.
            context?.startActivity(Intent(context, AudioPlayerActivity::class.java))
        }
    }
}
