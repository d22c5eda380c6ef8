package net.prilevel.app.ui.live

import android.content.ComponentCallbacks
import app.moderation.ProfileViewModel
import kotlin.jvm.internal.Lambda

/**
 * A deferred lookup of a ProfileViewModel through callbacks. Each invoke repeats it with the same
 * qualifier and parameters.
 */
internal class KoinGetLambda(
    private val callbacks: ComponentCallbacks,
    private val qualifier: ig.a_2?,
    private val parameters: Function0<Any?>?
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        return rf.a_2.a(callbacks).d().j().i(
            ProfileViewModel::class,
            qualifier,
            parameters
        )
    }
}
