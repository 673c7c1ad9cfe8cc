/*
 * Keeps the callback of the latest requestPermission and starts PermissionsActivity, which reads
 * that callback through listener().
 */
package com.alrofen.transit.shared.lib.ui

import android.content.Context
import contracts.PermissionsPresenter
import presenters.PermissionsPresenterApi

/**
 * Starts PermissionsActivity for one permission and hands its answer to the caller.
 */
class DefaultPermissionsPresenter(private val context: Context) : PermissionsPresenter, PermissionsPresenterApi {

    private var listener: PermissionsPresenterApi.Listener? = null

    override fun listener(): PermissionsPresenterApi.Listener? = listener

    override fun requestPermission(permission: String, onResult: (Boolean) -> Unit) {
        // onAccepted maps to true and onCancelled to false. A new request replaces the previous
        // listener.
        listener = object : PermissionsPresenterApi.Listener {
            override fun onAccepted() = onResult(true)
            override fun onCancelled() = onResult(false)
        }
        PermissionsActivity.start(context, permission)
    }
}
