/*
 * Resolves a LiveRoomViewModel2 through Koin's getSharedViewModel each time it is invoked, using
 * whatever owner, qualifier and parameters it was built with. Paired with an activity-owner
 * supplier, every fragment of one activity receives the same instance.
 */
package net.prilevel.app.ui.live

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import app.live.room.LiveRoomViewModel2
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class FragmentViewModelLambda(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?,
    private val owner: Function0<ViewModelOwner>
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): ViewModel {
        return fragment.getSharedViewModel(
            qualifier,
            LiveRoomViewModel2::class,
            owner,
            parameters
        )
    }
}
