package net.prilevel.app.ui.live

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda
import tf.a_2

internal class ActivityViewModelLambda(
    private val fragment: Fragment
) : Lambda<a_2>(0), Function0<a_2> {
    override fun invoke(): a_2 {
        // Calls requireActivity, so invoking it while detached throws.
        return a_2.b.a(fragment.requireActivity())
    }
}
