/*
 * Turns a broadcast whose action matches an Action's intent action into a call of the callback
 * with that Action. intentFilter holds every such action, so the receiver can be registered with
 * it.
 */
package com.altero.pugpigaudio.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class AudioActionBroadcastReceiver(private val callback: (Action) -> Unit) : BroadcastReceiver() {

    enum class Action {
        AudioNotificationPosted;

        val intentAction: String get() = "com.altero.pugpigaudio.action.$name"
    }

    val intentFilter = IntentFilter().apply { Action.values().forEach { addAction(it.intentAction) } }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Intents whose action is null or unknown are ignored.
        Action.values().firstOrNull { it.intentAction == intent?.action }?.let(callback)
    }
}
