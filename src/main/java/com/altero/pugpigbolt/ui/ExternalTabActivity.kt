/*
 * An activity that shows the external tab layout through data binding, on top of BaseActivity's
 * locale and orientation setup.
 */
package com.altero.pugpigbolt.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.altero.pugpigbolt.R

/**
 * Shows a hidden tab on its own, outside the tab container.
 */
class ExternalTabActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataBindingUtil.setContentView<androidx.databinding.ViewDataBinding>(this, R.layout.activity_external_tab)
    }

    companion object {
        /**
         * Stores the tab name, feed id, story id and an already-encoded query under four separate
         * extra keys. Null arguments are still put as extras with null values.
         */
        fun createIntent(context: Context, tabName: String?, feedId: String?, storyId: String?, query: String?): Intent =
            Intent(context, ExternalTabActivity::class.java)
                .putExtra("TCSA_SELECTED_TAB_NAME", tabName)
                .putExtra("TCSA_SELECTED_FEED_ID", feedId)
                .putExtra("TCSA_SELECTED_STORY_ID", storyId)
                .putExtra("WEB_ENCODED_QUERY", query)
    }
}
