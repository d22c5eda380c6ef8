/*
 * Adapts a LoadingFooter widget to the adapter library's load-more footer. getRootView creates the
 * footer, each state getter hands back that same item view, and convert turns the LoadMoreStatus
 * it receives into a call on the footer.
 */
package net.prilevel.app.widget

import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.jdsjlzx.view.LoadingFooter

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus

class AdapterLoadMoreView : BaseLoadMoreView() {
    /**
     * All four state getters return holder.itemView, so each state resolves to the one footer
     * built in getRootView, and the footer's own state shows the status.
     */
    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.itemView
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.itemView
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.itemView
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.itemView
    }

    // Every state shares the same footer view.
    override fun getRootView(parent: ViewGroup): View {
        return LoadingFooter(parent.getContext())
    }

    override fun convert(
        holder: BaseViewHolder, position: Int, loadMoreStatus: LoadMoreStatus
    ) {
        // Loading, Complete, End and Fail update the footer; a view that is not a LoadingFooter is
        // skipped.
        when (loadMoreStatus) {
            LoadMoreStatus.Loading -> {
                (holder.itemView as? LoadingFooter)?.onLoading()
            }

            LoadMoreStatus.Complete -> {
                (holder.itemView as? LoadingFooter)?.onComplete()
            }

            LoadMoreStatus.End -> {
                (holder.itemView as? LoadingFooter)?.onNoMore()
            }

            // Fail is shown by setting the footer's NetWorkError state through setState, not
            // through a named callback like the other three.
            LoadMoreStatus.Fail -> {
                (holder.itemView as? LoadingFooter)?.setState(LoadingFooter.State.NetWorkError)
            }

            else -> {}
        }
    }
}
