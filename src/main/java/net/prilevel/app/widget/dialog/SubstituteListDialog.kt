/*
 * Shows a bottom-anchored list of live-room audience members who can replace one co-host, and lets
 * the host approve a replacement or remove an already approved member. newInstance puts the
 * outgoing co-host's guid and name into the arguments, and onCreate reads them back. onCreateView
 * keeps the inflated root, and onViewCreated observes the activity-shared view model's audiences
 * and uiState, so every list update goes through loadSubstituteList. Row buttons open confirmation
 * dialogs that call replaceCoHost or removeCoHost on that same view model. The dialog dismisses
 * itself on pause, and onStop notifies the optional dismiss listener.
 */
package net.prilevel.app.widget.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.common.ScreenUtils
import app.live.room.LiveRoomViewModel2
import app.util.Loggable
import kotlin.properties.Delegates
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.widget.BoldTextView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SubstituteListDialog : DialogFragment(), Loggable {
    /**
     * Assigned in onCreateView, so loadSubstituteList and onViewCreated may only read it after
     * inflation; an earlier read throws.
     */
    private var root: View by Delegates.notNull()
    /**
     * Koin's sharedViewModel takes the instance from the host activity, so this dialog sees the
     * same audiences and error state as the live room screen.
     */
    private val liveVM: LiveRoomViewModel2 by sharedViewModel()
    /**
     * Stays null until the first non-null list arrives; after that, updates go through replaceAll
     * instead of building a new adapter.
     */
    private var adapter: BaseAdapter<AudienceEntity>? = null

    /**
     * Called from onStop, so it runs on dismissal and also when the dialog stops for any other
     * reason.
     */
    var onDismissListener: OnDismissListener? = null
    /**
     * Both names are set only in onCreate when arguments exist, so the dialog must be created
     * through newInstance or later reads throw.
     */
    private var replacedGuid: String by Delegates.notNull()
    private var replacedName: String by Delegates.notNull()

    companion object {
        // The argument keys are the private constants at the end of the file, and onCreate reads
        // them with the same keys.
        fun newInstance( oldCoHostGuid:String,oldCoHostName: String) =
            SubstituteListDialog().apply {
                arguments = Bundle().apply {
                    putString(oldCoHostGuidKey, oldCoHostGuid)
                    putString(oldCoHostNameKey, oldCoHostName)
                }
            }
    }

    fun interface OnDismissListener {
        fun onDismiss()
    }

    /**
     * Builds the single-line label used as the list's empty view: style 1 or less gives normal
     * weight, 2 gives semi-bold, and the default 3 gives bold; the default colour needs an
     * attached context.
     */
    private fun createBoldTextView(
        text: String,
        textSize: Float,
        // 1 or less: normal; 2: semi-bold; otherwise bold
        style: Int = 3,
        color: Int =
            requireContext().resources.getColor(R.color.white),
    ): TextView = when {
        style <= 1 -> NormalTextView(context)
        style == 2 -> SemiBoldTextView(context)
        else -> BoldTextView(context)
    }.apply {
        gravity = Gravity.CENTER
        setTextColor(color)
        setTextSize(textSize)
        setText(text)
        setMaxLines(1)
        // The label wraps its text horizontally and fills the parent's height, and the layout
        // gravity centres it vertically.
        layoutParams = FrameLayout.LayoutParams(
            WRAP_CONTENT,
            MATCH_PARENT,
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    /**
     * A null list is ignored, so the rows already shown stay in place; the first non-null list
     * creates the adapter and attaches it to the RecyclerView, and later lists replace the
     * adapter's contents.
     */
    private fun loadSubstituteList(list: List<AudienceEntity>?) {
        if (list == null) {
            return
        }
        if (adapter == null) {
            val rvSubstituteList: RecyclerView = root.findViewById(R.id.rv_substitute_list)
            adapter = object : BaseAdapter<AudienceEntity>(
                requireContext(),
                R.layout.phone_number_dialog_item_layout,
                list,
            ) {
                override fun onUpdate(holder: BaseViewHolder2?, item: AudienceEntity, position: Int) {
                    holder?.let {
                        // Shortens the last name to an initial, e.g. "silva" becomes "S.", so
                        // "Ana" plus "silva" shows as "Ana S."; a null or empty last name gives
                        // "", which leaves a trailing space after the first name.
                        val lastName = item.last_name
                            ?.takeIf { it.isNotEmpty() }
                            ?.let { name ->
                                "${name.first().uppercaseChar()}."
                            } ?: ""
                        holder.setVisibleOrGone(R.id.icon_state, false)
                        holder.setText2(
                            R.id.sub_list_user_name_tv,
                            "${item.first_name} $lastName",
                        )
                        holder.setText2(
                            R.id.sub_list_user_id_tv,
                            "@${item.username}"
                        )
                        holder.setImageUrl(
                            R.id.sub_list_user_iv,
                            item.avatar,
                        )
                        holder.setVisibleState(R.id.sub_list_not_available, false)
                        // apply_status 1 marks an approved member: the button is selected, white,
                        // reads "APROVADO" and the state icon shows; any other value gives a red
                        // "SUBSTITUIR" button with the icon hidden.
                        holder.setSelectedState(R.id.sub_list_btn, item.apply_status == 1)
                        holder.setVisibleState(R.id.icon_state, item.apply_status == 1)
                        holder.setText2(
                            R.id.sub_list_btn,
                            if (item.apply_status == 1) "APROVADO" else "SUBSTITUIR"
                        )
                        val textColor= requireContext().resources.getColor(
                            if(item.apply_status == 1) {com.github.jdsjlzx.R.color.white}else{
                                R.color.odds_red
                            }
                        )
                        holder.setTextColor(
                            R.id.sub_list_btn,
                            textColor
                        )
                        holder.setOnClick(R.id.sub_list_btn) {
                            // An approved member gets an informational dialog whose cancel button,
                            // "Remover", asks the view model to remove that co-host; this list
                            // dialog stays open.
                            if (item.apply_status == 1) {
                                CommonDialog
                                    .Builder(requireContext())
                                    .setTitle("Pedido já aprovado")
                                    .setDesc(String.format("Aguarde o %s dar o ar da graça quando estiver pronto.", item.first_name+" " +(item.last_name ?: "")))
                                    .setConfirmTextRes(R.string.live_dialog_got_it)
                                    .setCancelText("Remover")
                                    .setCancelClick {
                                        liveVM.removeCoHost(item)
                                    }
                                    .show()
                            } else {
                                // Any other member gets a confirmation that names the replaced
                                // co-host and the candidate; confirming sends both guids to the
                                // view model and closes this dialog.
                                CommonDialog
                                    .Builder(requireContext())
                                    .setTitleRes(R.string.live_title_substitute)
                                    .setDesc(
                                        getString(R.string.dialog_substitute_des).format(
                                            replacedName,
                                            item.first_name + " " + item.last_name
                                        )
                                    )
                                    .setConfirmTextRes(R.string.live_dialog_ok)
                                    .setCancelTextRes(R.string.live_dialog_cancel)
                                    .setConfirmClick {
                                        val guid = item.guid
                                        liveVM.replaceCoHost(
                                            upcomingAudienceGuid = guid,
                                            replaceGuid = replacedGuid
                                        )
                                        dismiss()
                                    }
                                    .show()

                            }
                        }
                    }
                }
            }.also {
                // The empty view is a normal-weight 12sp label in a light grey.
                it.setEmptyView(
                    createBoldTextView(
                        text = getString(R.string.substitute_no_request),
                        textSize = 12f,
                        1,
                        color = Color.parseColor("#D7E0E8"),
                    )
                )
                it.setEnableEmpty(true)
            }
            rvSubstituteList.adapter = adapter
        } else {
            adapter?.replaceAll(list)
        }
    }

    private fun showLoading(isLoading: Boolean = true) {
        (requireActivity() as? BaseActivity)?.apply {
            if (isLoading) {
                showBaseLoading("")
            } else {
                hideBaseLoading()
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Sizes the window to the full screen width and 60% of the screen height, e.g. 1200 px on
        // a 2000 px screen, with no background dim, anchored to the bottom.
        dialog?.window?.let {
            val lp = it.attributes
            lp.width = ScreenUtils.getScreenWidth(context)
            lp.height = (ScreenUtils.getScreenHeight(context) * 0.6).toInt()
            lp.dimAmount = 0f
            it.attributes = lp
            it.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, for it to apply.
        setStyle(STYLE_NORMAL, R.style.dialog)
        arguments?.let {
            // A missing key gives an empty string rather than leaving the delegate unset.
            replacedGuid = it.getString(oldCoHostGuidKey, "")
            replacedName = it.getString(oldCoHostNameKey, "")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.substitute_dialog_layout, container, false).also {
        root = it
    }

    override fun onPause() {
        super.onPause()
        // Closing on pause keeps the dialog from persisting when the screen goes to the
        // background; the stop that follows triggers the listener.
        dismiss()
    }

    override fun onStop() {
        super.onStop()
        onDismissListener?.onDismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SemiBoldTextView>(R.id.dialog_layout_cancel).setOnClickListener { dismiss() }
        // A dialog opens for every emitted state that has a non-null errorMessage, including
        // errors raised by the replace and remove calls.
        liveVM.uiState.observe(this) {
            if (it.errorMessage != null) {
                CommonDialog
                    .Builder(requireContext())
                    .setTitle(getString(R.string.error_pop_title))
                    .setDesc(it.errorMessage)
                    .setConfirmText(getString(R.string.error_pop_confirm))
                    .show()
            }
        }
        // Each new audiences value refreshes the list, or is skipped if it is null.
        liveVM.audiences.observe(this) { audiences ->
            loadSubstituteList(
                list = audiences,
            )
        }
        // The title is only filled if the layout contains the view; its string formats in the
        // replaced co-host's name.
        val subList = root.findViewById<SemiBoldTextView>(R.id.substitute_title)
        if (subList != null) {
            val desc =
                requireContext().getString(R.string.substitute_co_host_title).format(replacedName)
            subList.text = desc
        }

        // Fills the list at once from the current value; when the observer becomes active it gets
        // the same latest value again, and that second call takes the replaceAll path.
        loadSubstituteList(liveVM.audiences.value)
    }

}

/**
 * Argument key shared by newInstance and onCreate for the replaced co-host's guid.
 */
private const val oldCoHostGuidKey = "oldCoHostGuid"

private const val oldCoHostNameKey = "oldCoHostName"
