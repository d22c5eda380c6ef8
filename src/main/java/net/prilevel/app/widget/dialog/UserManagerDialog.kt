/*
 * Shows a full-width dialog pinned to the bottom of the screen, with two switchable lists of
 * channel audience members: one under the reported tab and one under the blocked tab. Construction
 * builds both adapters and their pull-to-refresh listeners, then fetches the first page of each
 * list straight away, so switching tabs only flips selection flags and visibility and never
 * reloads. Each list keeps its own since id: a refresh clears it, each successful response stores
 * the next one, and load-more sends the stored value back. Tapping a row's action closes this
 * dialog and hands the entry and channel to UserConfirmDialog.
 */
package net.prilevel.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import app.common.ScreenUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.base.HttpObserver
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.live.LiveAudienceList
import net.prilevel.app.ui.live.LiveApiImpl
import net.prilevel.app.widget.BoldTextView
import net.prilevel.app.widget.CommRecyclerView
import refresh.RefreshListener
import io.reactivex.schedulers.Schedulers

/**
 * The channel is sent with every audience request and is passed on to each confirmation dialog.
 */
class UserManagerDialog(
    context: Context,
    val channel: String
) : Dialog(context, R.style.CardDialogBg) {

    /**
     * Supplies both audience queries; each returns an observable that the load methods subscribe
     * to.
     */
    private val broadcastModel = LiveApiImpl()
    /**
     * Paging cursors, one per list. Null requests the first page and makes the next success
     * replace the adapter contents instead of appending.
     */
    private var reportSinceId: String? = null
    private var blockSinceId: String? = null
    private var reportAdapter: BaseAdapter<AudienceEntity>? = null
    private var blockAdapter: BaseAdapter<AudienceEntity>? = null

    init {
        initView(context)
    }

    private fun initView(c: Context) {
        setContentView(R.layout.dialog_user_manager)
        val window = window
        window?.let {
            val layoutParams: WindowManager.LayoutParams = it.attributes
            // The width spans the whole screen, and a dimAmount of 0 leaves the content behind the
            // dialog undimmed.
            layoutParams.width = ScreenUtils.getScreenWidth(c)
            layoutParams.dimAmount = 0.0f
            it.attributes = layoutParams
            it.setGravity(Gravity.BOTTOM)
        }

        val tv_reported: BoldTextView = findViewById(R.id.tv_reported)
        val tv_blocked: BoldTextView = findViewById(R.id.tv_blocked)
        // The reported tab starts selected; the tab click handlers below keep these flags in step
        // with which list is visible.
        tv_reported.isSelected = true
        tv_blocked.isSelected = false
        reportAdapter = object : BaseAdapter<AudienceEntity>(c, R.layout.item_user_manger) {
            override fun onUpdate(holder: BaseViewHolder2?, item: AudienceEntity, position: Int) {
                holder?.setImageUrl(R.id.siv_avatar, item.avatar)
                holder?.setText2(R.id.tv_name, item.first_name + " " + item.last_name)
                holder?.setText2(R.id.tv_desc, "@" + item.username)
                holder?.setText2(R.id.tv_handle, "BLOQUEAR")
                // Dismisses first, then opens the confirmation with mode 0 for this list; the
                // blocked list passes 1 instead.
                holder?.setOnClick(R.id.tv_handle, View.OnClickListener {
                    dismiss()
                    UserConfirmDialog(c, item, 0, channel).show()
                })
            }
        }
        val rv_reported_user: CommRecyclerView = findViewById(R.id.rv_reported_user)
        rv_reported_user.setAdapter(reportAdapter)
        rv_reported_user.setRefreshListener(object : RefreshListener {
            override fun onRefresh() {
                // Clearing the cursor before loading makes onSuccess replace the list, while
                // load-more keeps the cursor so its results are appended.
                reportSinceId = null
                loadReportedUser()
            }

            override fun onLoadMore() {
                loadReportedUser()
            }
        })
        blockAdapter = object : BaseAdapter<AudienceEntity>(c, R.layout.item_user_manger) {
            override fun onUpdate(holder: BaseViewHolder2?, item: AudienceEntity, position: Int) {
                holder?.setImageUrl(R.id.siv_avatar, item.avatar)
                holder?.setText2(R.id.tv_name, item.first_name + " " + item.last_name)
                holder?.setText2(R.id.tv_desc, "@" + item.username)
                holder?.setText2(R.id.tv_handle, "DESBLOQUEAR")
                holder?.setOnClick(R.id.tv_handle, View.OnClickListener {
                    dismiss()
                    UserConfirmDialog(c, item, 1, channel).show()
                })
            }
        }
        val rv_blocked_user: CommRecyclerView = findViewById(R.id.rv_blocked_user)
        rv_blocked_user.setAdapter(blockAdapter)
        rv_blocked_user.setRefreshListener(object : RefreshListener {
            override fun onRefresh() {
                blockSinceId = null
                loadBlockedUser()
            }

            override fun onLoadMore() {
                loadBlockedUser()
            }
        })
        // Both lists are fetched once here, which is why the tab handlers below only need to swap
        // visibility.
        loadReportedUser()
        loadBlockedUser()
        tv_reported.setOnClickListener(View.OnClickListener {
            // Tapping the tab that is already selected returns early and leaves all state
            // unchanged.
            if (findViewById<BoldTextView>(R.id.tv_reported).isSelected()) {
                return@OnClickListener
            }
            (findViewById<View>(R.id.tv_blocked) as BoldTextView).isSelected = false
            (findViewById<View>(R.id.tv_reported) as BoldTextView).isSelected = true
            (findViewById<View>(R.id.rv_reported_user) as CommRecyclerView).visibility = View.VISIBLE
            (findViewById<View>(R.id.rv_blocked_user) as CommRecyclerView).visibility = View.GONE
        })
        tv_blocked.setOnClickListener(View.OnClickListener {
            if (findViewById<BoldTextView>(R.id.tv_blocked).isSelected()) {
                return@OnClickListener
            }
            (findViewById<View>(R.id.tv_blocked) as BoldTextView).isSelected = true
            (findViewById<View>(R.id.tv_reported) as BoldTextView).isSelected = false
            (findViewById<View>(R.id.rv_reported_user) as CommRecyclerView).visibility = View.GONE
            (findViewById<View>(R.id.rv_blocked_user) as CommRecyclerView).visibility = View.VISIBLE
        })
    }

    private fun loadBlockedUser() {
        // Example: after a refresh blockSinceId is null, so the first page replaces the list and
        // its since_id, say "a", is stored; the next load-more requests from "a" and appends.
        broadcastModel.getAudienceSinceId(channel, blockSinceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<HttpResult<LiveAudienceList>>() {
                override fun onSuccess(result: HttpResult<LiveAudienceList>?) {
                    // A response without data returns here, leaving the list and the cursor
                    // untouched, and loadSuccess is not called.
                    val data = result?.data ?: return
                    // A null since id means a fresh page, so the list is replaced
                    if (blockSinceId == null) {
                        blockAdapter?.replaceAll(data.list)
                    } else {
                        blockAdapter?.addAll(data.list)
                    }
                    // The cursor is stored only after the list update, so the null check above
                    // still sees the cursor that this request used.
                    blockSinceId = data.since_id
                    (findViewById<View>(R.id.rv_blocked_user) as CommRecyclerView).loadSuccess()
                }

                // On failure the cursor and list stay as they were, so a later load repeats the
                // same request.
                override fun onFail(error: String?) {}
            })
    }

    private fun loadReportedUser() {
        // Reported users come from the cursor-based query instead of getAudienceSinceId, but the
        // paging logic is the same as in loadBlockedUser.
        broadcastModel.getAudienceSinceCursor(channel, reportSinceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<HttpResult<LiveAudienceList>>() {
                override fun onSuccess(result: HttpResult<LiveAudienceList>?) {
                    val data = result?.data ?: return
                    if (reportSinceId == null) {
                        reportAdapter?.replaceAll(data.list)
                    } else {
                        reportAdapter?.addAll(data.list)
                    }
                    reportSinceId = data.since_id
                    (findViewById<View>(R.id.rv_reported_user) as CommRecyclerView).loadSuccess()
                }

                override fun onFail(error: String?) {}
            })
    }
}
