/*
 * A bottom sheet walks a viewer through reporting someone in a channel: it loads the channel's
 * audience page by page, lets one person and one reason be picked, takes optional free text and
 * submits the report. The showStep methods switch between screens by setting step, refreshing
 * title and description, toggling which views are visible, and rebinding the back and next
 * buttons. Each next button advances only once the matching selection index is set. Both selection
 * indexes live on the dialog, so going back keeps earlier choices. Network results are delivered
 * on the main thread, where the adapter and views are updated.
 */
package net.prilevel.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.common.Navigator
import app.common.ScreenUtils
import app.common.UserSession
import app.util.Loggable
import app.util.logDebug
import com.blankj.utilcode.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.app.App
import net.prilevel.app.base.HttpObserver
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.entry.live.LiveAudienceList
import net.prilevel.app.ui.live.LiveApiImpl
import net.prilevel.app.widget.BoldCheckText
import net.prilevel.app.widget.CommRecyclerView
import net.prilevel.app.widget.NormalEditText
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import refresh.RefreshListener
import io.reactivex.schedulers.Schedulers

/**
 * Four-step bottom sheet for reporting a member of a channel: pick a user, pick a reason, add
 * optional details, then a confirmation. In hostGuids the first entry is labelled as host
 * and later entries get a different suffix.
 */
class ReportUserDialog(
    context: Context,
    val channelId: String,
    private var hostGuids: List<String>
) : Dialog(context, R.style.BottomDialogStyle), Loggable {
    // 0: pick user, 1: pick reason, 2: reason details, 3: report sent
    private var step = 0
    /**
     * Assigned in init before the first loadUserList call, so the list callbacks and step handlers
     * can use it.
     */
    private lateinit var userAdapter: BaseAdapter<AudienceEntity>
    private val broadcastModel: LiveApiImpl = LiveApiImpl()
    /**
     * One-based page for the audience request. A refresh resets it to 1, load-more increments it,
     * and a failed load-more steps it back.
     */
    private var page = 1
    /**
     * Position of the chosen row in userAdapter, where -1 means none. The step-one next button
     * does nothing while it is -1.
     */
    private var selectUserIndex = -1
    /**
     * Index into reasonList, or -1 when none is chosen. It is sent as index + 1, so
     * "Discriminação" goes out as 1 and "Outro" as 7.
     */
    private var selectReasonIndex = -1
    private val reasonList = listOf("Discriminação", "Assédio", "Spam", "Conteúdo nocivo", "Informação falsa", "Segurança de menores", "Outro")
    /**
     * Read from the detail field only when the report is submitted. It stays empty if the field is
     * left blank.
     */
    private var optionalReason = ""
    /**
     * Derived from step each time it is read. For example, step 2 gives the reason-detail text,
     * and any value above 2 falls through to the success text.
     */
    private val desc: Int
        get() = when (this.step) {
            0 -> R.string.report_user_desc
            1 -> R.string.report_user_reason_desc
            2 -> R.string.report_user_reason_detail_desc
            else -> R.string.report_user_success_desc
        }

    /**
     * Only the confirmation step (3) has its own title; steps 0 to 2 share the report title.
     */
    private val title: Int
        get() = if (step == 3) R.string.report_user_success_title else R.string.report_user_title

    /**
     * Loaded on first use, which is the first successful audience response, where it filters out
     * the viewer's own entry.
     */
    private val mySelf: UserInfoEntity by lazy {
        UserSession.getUserInfo(App.instance)
    }

    init {

        // The layout must be set before any findViewById call below, since every lookup reads
        // views from it.
        setContentView(R.layout.dialog_report_user)
        context.let { ctx ->
            window?.run {
                // Makes the sheet span the full screen width with no dimming behind it, pinned to
                // the bottom edge.
                attributes = attributes.apply {
                    width = ScreenUtils.getScreenWidth(ctx)
                    dimAmount = 0f
                }
                setGravity(Gravity.BOTTOM)
            }
            userAdapter = object : BaseAdapter<AudienceEntity>(ctx, R.layout.item_report_user) {
                override fun onUpdate(vh: BaseViewHolder2?, item: AudienceEntity, position: Int) {
                    vh?.run {
                        setImageUrl(R.id.siv_head, item.avatar_small)
                        logDebug("host = " + hostGuids.joinToString())
                        logDebug("current =" + item.id)
                        // The position in hostGuids picks the name suffix: 0 adds " (Host)",
                        // 1 or more adds " (Penetra)", and -1 (not in the list) shows the plain
                        // name.
                        val index = hostGuids.indexOf(item.guid)
                        setText2(
                            R.id.tv_name, when (index) {
                                0 -> item.username + " (Host)"
                                in 1..Int.MAX_VALUE -> item.username + " (Penetra)"
                                else -> item.username.toString()
                            }
                        )
                        // The selector reflects selectUserIndex at bind time, so a row only
                        // changes its check state after it is rebound through notifyItemChanged.
                        setChecked(R.id.iv_selector, position == selectUserIndex)
                        getItemView()?.setOnClickListener {
                            // Single choice: tapping the already selected row does nothing.
                            // Otherwise both the old and new rows are rebound, for example moving
                            // from 2 to 5 notifies 2 and then 5. With no previous choice (-1),
                            // only the new row is refreshed.
                            if (selectUserIndex != position) {
                                val cache = selectUserIndex
                                selectUserIndex = position
                                if (cache != -1) {
                                    notifyItemChanged(cache)
                                }
                                notifyItemChanged(selectUserIndex)
                            }
                        }
                    }
                }
            }
            // Opens the help page in a web view, passing an empty third argument.
            findViewById<NormalTextView>(R.id.tv_tip).setOnClickListener {
                Navigator.openWebView(this@ReportUserDialog.context, "https://help.example/faq", "")
            }
            findViewById<CommRecyclerView>(R.id.rv_users).apply {
                setAdapter(userAdapter)
                // Both paths share loadUserList and differ only in how they set page before
                // calling it.
                setRefreshListener(object : RefreshListener {
                    override fun onLoadMore() {
                        page++
                        loadUserList()
                    }

                    override fun onRefresh() {
                        page = 1
                        loadUserList()
                    }
                })
            }

            // Reason rows come from the fixed reasonList and use the same single-choice refresh
            // pattern as the user rows.
            findViewById<RecyclerView>(R.id.rv_reason).adapter = object : BaseAdapter<String>(ctx, R.layout.item_report_reason, reasonList) {
                override fun onUpdate(vh: BaseViewHolder2?, item: String?, position: Int) {
                    vh?.let {
                        it.setText2(R.id.tv_checkbox, item)
                    }
                    vh?.setChecked(R.id.tv_checkbox, position == selectReasonIndex)
                    vh?.getItemView()?.setOnClickListener {
                        if (selectReasonIndex != position) {
                            val cache = selectReasonIndex
                            selectReasonIndex = position
                            if (cache != -1) {
                                notifyItemChanged(cache)
                            }
                            notifyItemChanged(selectReasonIndex)
                        }
                    }
                }
            }
            // The first screen is set up before the first request, which loads page 1.
            showStepOne()
            loadUserList()
        }
    }

    private fun loadUserList() {
        // The request runs on the IO scheduler, and its callbacks are delivered on the main thread
        // so the adapter and views can be touched directly.
        broadcastModel.getAudienceList(channelId, page).subscribeOn(Schedulers.io(),).observeOn(AndroidSchedulers.mainThread(),).subscribe(object : HttpObserver<HttpResult<LiveAudienceList>>() {
            override fun onSuccess(result: HttpResult<LiveAudienceList>?) {
                // If the result, its data or its list is null, nothing on the screen changes.
                result?.data?.list?.apply {
                    val ls = ArrayList<AudienceEntity>()
                    forEach { audienceEntity: AudienceEntity ->
                        val cache = audienceEntity
                        // The viewer's own entry is dropped by guid, so a page of 20 that contains
                        // the viewer adds 19 rows.
                        if (audienceEntity.guid == mySelf.guid) {
                            return@forEach
                        }
                        ls.add(cache)
                    }
                    // Page 1 replaces the whole list and later pages append to it.
                    if (page == 1) {
                        userAdapter.replaceAll(ls)
                    } else {
                        userAdapter.addAll(ls)
                    }
                    // Passes the server page size together with the filtered list, which can be
                    // one shorter than the page returned.
                    findViewById<CommRecyclerView>(R.id.rv_users).loadNotifySuccess(result.data!!.page_size, ls)
                }
            }

            override fun onFail(errorMsg: String) {
                // The failed page is asked for again by the next load-more.
                if (page > 1) page--
                ToastUtils.showShort(errorMsg)
                // Ends the list's loading state after a failure so it does not stay spinning.
                findViewById<CommRecyclerView>(R.id.rv_users).showDone()
            }

        })
    }

    /**
     * Each showStep sets step first, because the title and desc getters read it.
     */
    private fun showStepOne() {
        step = 0
        findViewById<SemiBoldTextView>(R.id.tv_title).setText(title)
        findViewById<NormalTextView>(R.id.tv_desc).setText(desc)
        findViewById<ImageView>(R.id.img_back).visibility = View.GONE
        findViewById<NormalTextView>(R.id.tv_next).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.tv_ok).visibility = View.GONE
        findViewById<Group>(R.id.group_reason_detail).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_reason).visibility = View.GONE
        findViewById<CommRecyclerView>(R.id.rv_users).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.tv_tip).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.tv_next).setText("Selecionar motivo")
        findViewById<NormalTextView>(R.id.tv_next).setOnClickListener {
            if (selectUserIndex == -1) return@setOnClickListener
            val item = userAdapter.getItem(selectUserIndex)
            // A second guard against self-reporting, comparing against the session guid instead of
            // mySelf.
            if (item.guid == UserSession.getGuid(context)) {
                ToastUtils.showShort("Não pode escolher a si mesmo!")
                return@setOnClickListener
            }
            showStepTwo()
        }
    }

    /**
     * Back returns to step one without clearing either selection.
     */
    private fun showStepTwo() {
        step = 1
        findViewById<SemiBoldTextView>(R.id.tv_title).setText(title)
        findViewById<NormalTextView>(R.id.tv_desc).setText(desc)
        findViewById<ImageView>(R.id.img_back).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.tv_next).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.tv_ok).visibility = View.GONE
        findViewById<Group>(R.id.group_reason_detail).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_reason).visibility = View.VISIBLE
        findViewById<CommRecyclerView>(R.id.rv_users).visibility = View.GONE
        findViewById<NormalTextView>(R.id.tv_tip).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            showStepOne()
        }
        findViewById<NormalTextView>(R.id.tv_next).setText(R.string.next)
        // Tapping next does nothing until a reason has been chosen.
        findViewById<NormalTextView>(R.id.tv_next).setOnClickListener {
            if (selectReasonIndex == -1) return@setOnClickListener
            showStepThree()
        }
    }

    private fun showStepThree() {
        step = 2
        findViewById<SemiBoldTextView>(R.id.tv_title).setText(title)
        findViewById<NormalTextView>(R.id.tv_desc).setText(desc)
        findViewById<ImageView>(R.id.img_back).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.tv_next).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.tv_ok).visibility = View.GONE
        findViewById<Group>(R.id.group_reason_detail).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_reason).visibility = View.GONE
        findViewById<CommRecyclerView>(R.id.rv_users).visibility = View.GONE
        findViewById<NormalTextView>(R.id.tv_tip).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            showStepTwo()
        }
        // selectReasonIndex is not -1 here because step two only advances once a reason is picked.
        // The chosen label heads the detail section.
        findViewById<BoldCheckText>(R.id.cb_reason_detail).setText(reasonList[selectReasonIndex])
        findViewById<NormalTextView>(R.id.tv_next).setText("Denunciar membro")
        findViewById<NormalTextView>(R.id.tv_next).setOnClickListener {
            // A loading dialog stays up while the report request is in flight.
            LoadingDialog(context).apply {
                show()
                optionalReason = this@ReportUserDialog.findViewById<NormalEditText>(R.id.edt_reason_detail).text.toString()
                // Sends the channel, the selected user's guid, the one-based reason code and the
                // free text.
                broadcastModel.submitReport(channelId, userAdapter.getItem(selectUserIndex).guid, selectReasonIndex + 1, optionalReason).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : HttpObserver<HttpResult<*>>() {
                    override fun onFail(s: String?) {
                        ToastUtils.showShort(s)
                        dismiss()
                    }

                    // Only a successful submission moves on to the confirmation screen.
                    override fun onSuccess(result: HttpResult<*>?) {
                        dismiss()
                        showStepFour()
                    }

                })
            }
        }
    }

    /**
     * The final screen hides back, next and the tip, leaving only the OK button.
     */
    private fun showStepFour() {
        step = 3
        findViewById<SemiBoldTextView>(R.id.tv_title).setText(title)
        findViewById<NormalTextView>(R.id.tv_desc).setText(desc)
        findViewById<ImageView>(R.id.img_back).visibility = View.GONE
        findViewById<NormalTextView>(R.id.tv_next).visibility = View.GONE
        findViewById<NormalTextView>(R.id.tv_ok).visibility = View.VISIBLE
        findViewById<Group>(R.id.group_reason_detail).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_reason).visibility = View.GONE
        findViewById<CommRecyclerView>(R.id.rv_users).visibility = View.GONE
        findViewById<NormalTextView>(R.id.tv_tip).visibility = View.GONE
        // Closes the whole sheet, which ends the flow.
        findViewById<NormalTextView>(R.id.tv_ok).setOnClickListener {
            dismiss()
        }
    }
}
