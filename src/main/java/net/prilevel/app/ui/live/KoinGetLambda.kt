/*
 * Fetches a ProfileViewModel from the Koin container reachable through the given
 * ComponentCallbacks, passing on the optional qualifier and parameter supplier. A new lookup
 * happens on each invocation.
 */
package net.prilevel.app.ui.live

import android.content.ComponentCallbacks
import app.moderation.ProfileViewModel
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class KoinGetLambda(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        return callbacks.getKoin().get(
            ProfileViewModel::class,
            qualifier,
            parameters
        )
    }
}
