package net.prilevel.app.ui.live

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import app.live.room.LiveRoomViewModel2
import kotlin.jvm.internal.Lambda

internal class FragmentViewModelLambda(
    private val fragment: Fragment,
    private val qualifier: ig.a_2?,
    private val parameters: Function0<Any?>?,
    private val owner: Function0<Any?>?
) : Lambda<Any?>(0), Function0<Any?> {
    /**
     * Builds a LiveRoomViewModel2 for fragment, passing qualifier, parameters and owner on
     * unchanged.
     */
    override fun invoke(): ViewModel {
        return vf.b_2.a(
            fragment,
            qualifier,
            parameters,
            LiveRoomViewModel2::class,
            owner
        )
    }
}
