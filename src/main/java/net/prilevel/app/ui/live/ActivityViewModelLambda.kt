/*
 * Supplies the fragment's host activity as the Koin ViewModel owner, so a view model resolved with
 * it is shared at activity scope.
 */
package net.prilevel.app.ui.live

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ViewModelOwner

internal class ActivityViewModelLambda(
    private val fragment: Fragment
) : Lambda<ViewModelOwner>(0), Function0<ViewModelOwner> {
    override fun invoke(): ViewModelOwner {
        return ViewModelOwner.from(fragment.requireActivity())
    }
}
