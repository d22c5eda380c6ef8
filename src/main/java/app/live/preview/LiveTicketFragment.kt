/*
 * This fragment lets a host pick a live stream ticket price and an expected audience size, and
 * shows how the ticket revenue splits between store fees, the platform and the host. Both view
 * models are shared with the activity. The ticket config from LiveCreateViewModel goes to
 * applyTicket, which asks PayViewModel to load prices for the ticket products. SKU details
 * arriving on PayViewModel's uiState go to applySkuDetails, which fills the price selector. Every
 * price, count or seek bar change writes into previewViewModel.preview and calls updateEstimates.
 * updateEstimates does nothing until a ticket has been applied.
 */
package app.live.preview

import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import org.koin.androidx.viewmodel.ViewModelOwner
import app.common.UserSession
import app.util.hideKeyboard
import app.live.room.LiveCreateViewModel
import app.live.room.PayViewModel
import app.util.formatPrice
import app.util.getCurrencySymbol
import app.util.getCurrencySymbolByCode
import app.util.hide
import app.util.logDebug
import app.util.setSuperscriptPrice
import app.util.show
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import com.android.billingclient.api.SkuDetails
import net.prilevel.app.R
import net.prilevel.app.app.App
import net.prilevel.app.base.BaseFragment
import net.prilevel.app.entry.ResponseLiveTicket
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.widget.NormalEditText
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.TicketPriceSelectorView

class LiveTicketFragment : BaseFragment() {
    // View models are shared with the hosting activity
    private val previewViewModel: LiveCreateViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // LazyThreadSafetyMode.NONE skips locking, so the first access should come from a single
        // thread. Because the owner comes from requireActivity, the first access must happen while
        // the fragment is attached.
        getSharedViewModel(
            null,
            LiveCreateViewModel::class,
            { ViewModelOwner.from(requireActivity()) },
            null
        )
    }
    private val billingViewModel: PayViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel(
            null,
            PayViewModel::class,
            { ViewModelOwner.from(requireActivity()) },
            null
        )
    }
    /**
     * Replaced as a whole by applySkuDetails. The selector callback reads entries from it by
     * position.
     */
    private val skuList = ArrayList<SkuDetails>()
    private var liveTicket: ResponseLiveTicket? = null
    /**
     * The three rates default to 30/20/50 and are overwritten by applyTicket. They are used as
     * percent labels and as layout weights for the share bars.
     */
    private var storeTaxRate = 30
    private var platformRate = 20
    private var hostRate = 50
    /**
     * Stays 0.0 until the selector reports a selection, so all estimates show zero before that.
     */
    private var ticketPrice: Double = 0.0
    private val userInfo: UserInfoEntity by lazy { UserSession.getUserInfo(App.instance) }
    /**
     * Overwritten in applySkuDetails with the symbol for the selected SKU's currency code.
     */
    private var currencySymbol = getCurrencySymbol()
    override fun getLayoutId(): Int {
        return R.layout.fragment_live_preview_ticket
    }

    /**
     * Takes the rates from the loaded ticket, not from the rate fields. Example: price 5.0 and 10
     * participants give raw 50. A store_tax of 30 gives fees of 15, and a host_rate of 50 gives
     * the host 25. The platform line is the remainder, 50 - 25 - 15 = 10. Fees and host income are
     * rounded through formatPrice and fall back to 0.0 if the formatted text does not parse as a
     * Double.
     */
    private fun updateEstimates() {
        liveTicket?.also {
            val rawTicketsIncome = ticketPrice * previewViewModel.preview.participants_estimate
            val systemIncome = formatPrice(it.rate.store_tax / 100.0 * rawTicketsIncome).toDoubleOrNull() ?: 0.0
            val clientIncome = formatPrice(it.rate.host_rate / 100.0 * rawTicketsIncome).toDoubleOrNull() ?: 0.0
            // Stores the host income text in the shared preview so other screens can read it.
            previewViewModel.preview.revenue_estimate = currencySymbol + formatPrice(clientIncome)
            requireView().findViewById<NormalTextView>(R.id.estimates_all_from).text =
                "$currencySymbol " + " ${formatPrice(ticketPrice)} x ${previewViewModel.preview.participants_estimate}"
            requireView().findViewById<NormalTextView>(R.id.live_estimate_income_summary)
                .setSuperscriptPrice(
                    formatPrice(clientIncome)
                )
            requireView().findViewById<SemiBoldTextView>(R.id.estimates_all).setSuperscriptPrice(
                "  " + currencySymbol + "  " + formatPrice(
                    rawTicketsIncome
                )
            )
            requireView().findViewById<SemiBoldTextView>(R.id.estimates_income_fees).setSuperscriptPrice(
                "  " + currencySymbol + "  " + formatPrice(systemIncome)
            )
            requireView().findViewById<SemiBoldTextView>(R.id.estimates_income_sys).setSuperscriptPrice(
                "  " + currencySymbol + "  " + formatPrice(rawTicketsIncome - clientIncome - systemIncome)
            )
            requireView().findViewById<SemiBoldTextView>(R.id.estimates_income_host).setSuperscriptPrice(
                "  " + currencySymbol + "  " + formatPrice(clientIncome)
            )
        }
    }

    /**
     * An empty list returns early, which leaves the previous SKUs and selector labels in place.
     */
    private fun applySkuDetails(skuDetailsList: List<SkuDetails>) {
        if (skuDetailsList.isEmpty()) {
            return
        } else {
            skuList.apply {
                clear()
                addAll(skuDetailsList)
            }
        }
        // For an existing channel, the index of the saved product id is searched for, and it is -1
        // if absent. Otherwise the server default index is clamped to the last item. Example: a
        // default of 5 with 3 SKUs gives min(5, 2) = 2.
        val selection = if (previewViewModel.hasChannelId()) {
            skuDetailsList.indexOfFirst {
                // 这里判断已选中
                it.sku == previewViewModel.preview.ticket_product_id
            }
        } else {
            // 这里认为未选中
            // 使用后台配置的默认选择项
            minOf((liveTicket?.default_ticket_index ?: 0), skuDetailsList.size - 1)
        }
        // 未选中&未找到默认第一项
        val selectedIndex = selection.coerceAtLeast(0)
        // The selector shows prices in ascending order of original price micros, and the chosen
        // index is applied to this sorted list.
        val sorted = skuDetailsList.sortedBy { it.originalPriceAmountMicros }
        previewViewModel.preview.ticket_product_id = sorted[selectedIndex].sku
        // Sets the unit label and, in the same step, caches the symbol so later estimates and
        // labels use the SKU's currency.
        requireView().findViewById<NormalTextView>(R.id.live_money_unit).setText(
            sorted[selectedIndex].priceCurrencyCode
                .getCurrencySymbolByCode()
                .also { currencySymbol = it })

        // Each price has its spaces removed, and the regex then puts a single space between the
        // leading non-digit prefix and the number.
        requireView().findViewById<TicketPriceSelectorView>(R.id.ticket_selector).addLabel(
            sorted.map { skuDetail ->
                skuDetail.price.replace(" ", "")
                    .replace(Regex("([^0-9]*)([0-9]*.*)"), "$1 $2")
            }, selectedIndex,currencySymbol
        )
    }

    /**
     * Stores the ticket first, because updateEstimates reads liveTicket.
     */
    private fun applyTicket(ticket: ResponseLiveTicket) {
        liveTicket = ticket
        billingViewModel.loadTicketPrices(ticket.tickets.map { it.product_id })
        ticket.rate.apply {
            this@LiveTicketFragment.storeTaxRate = store_tax
            this@LiveTicketFragment.platformRate = prilevel_rate
            this@LiveTicketFragment.hostRate = host_rate
        }

        // The host rate is also saved in the preview as diamond_ratio.
        previewViewModel.preview.diamond_ratio = ticket.rate.host_rate
        updateShareWeights()
        // When the platform rate is below its original rate, the original is shown struck through
        // beside a discount label. Example: 20 against an origin of 30 shows "30%". Otherwise both
        // views are hidden.
        if (platformRate >= ticket.rate.prilevel_origin_rate) {
            requireView().findViewById<SemiBoldTextView>(R.id.price_fee_delete).hide()
            requireView().findViewById<SemiBoldTextView>(R.id.price_fees_sys_discount).hide()
        } else {
            requireView().findViewById<SemiBoldTextView>(R.id.price_fee_delete).text =
                ticket.rate.prilevel_origin_rate.toString() + "%"
            requireView().findViewById<SemiBoldTextView>(R.id.price_fee_delete).show()
            requireView().findViewById<SemiBoldTextView>(R.id.price_fees_sys_discount).show()
        }
        requireView().findViewById<SemiBoldTextView>(R.id.price_fees).text =
            "$storeTaxRate%"
        requireView().findViewById<SemiBoldTextView>(R.id.price_fees_sys).text =
            "$platformRate%"
        requireView().findViewById<SemiBoldTextView>(R.id.price_income_host).text =
            "$hostRate%"
    }

    /**
     * The view's parent must be a LinearLayout, or the cast throws. Reassigning layoutParams makes
     * the view lay out again with the new weight. A null view is ignored.
     */
    private fun setViewWeight(view: View?, weight: Int) {
        view?.apply {
            (layoutParams as LinearLayout.LayoutParams).also {
                it.weight = weight.toFloat()
                this.layoutParams = it
            }
        }
    }

    /**
     * The bar widths follow the three rates in proportion, so 30/20/50 draws the host bar widest.
     */
    private fun updateShareWeights() {
        setViewWeight(requireView().findViewById(R.id.share_present_fees), storeTaxRate)
        setViewWeight(requireView().findViewById(R.id.share_present_sys), platformRate)
        setViewWeight(requireView().findViewById(R.id.share_present_host), hostRate)
    }

    override fun onResume() {
        super.onResume()
        // When editing an existing channel, this refreshes the estimates and the count from the
        // shared preview. Setting the text also fires the count watcher.
        if (previewViewModel.hasChannelId()) {
            updateEstimates()
            requireView().findViewById<NormalEditText>(R.id.live_ticket_count)
                .setText(previewViewModel.preview.participants_estimate.toString())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Together with the text set in applyTicket, this draws the original platform rate as
        // struck-through text.
        requireView().findViewById<SemiBoldTextView>(R.id.price_fee_delete)
            .setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
        requireView().findViewById<NormalTextView>(R.id.live_money_unit).setText(currencySymbol)
        val hostName = userInfo.run { "${first_name} ${last_name}" }
        requireView().findViewById<SemiBoldTextView>(R.id.estimates_income_host_name)
            .setText(hostName)
        requireView().findViewById<NormalTextView>(R.id.estimates_income_host_hint)
            .setText(getString(R.string.estimate_income_host_hint, hostName))
        requireView().findViewById<ImageView>(R.id.live_ticket_warning_show).setOnClickListener {
            requireView().findViewById<ScrollView>(R.id.live_price_scrollview)
                .fullScroll(ScrollView.FOCUS_DOWN)
        }

        // A comma in the label is treated as the decimal point, so "4,99" becomes 4.99. An
        // unparseable label becomes 0.0.
        requireView().findViewById<TicketPriceSelectorView>(R.id.ticket_selector)
            .onSelected = { index, label ->
                logDebug("onSelected price ="+label)
                skuList[index].apply {
                    previewViewModel.preview.ticket_product_id = sku
                    previewViewModel.preview.selectedPrice = price
                    ticketPrice = label.replace(",", ".").toDoubleOrNull() ?: 0.0
                }

                updateEstimates()
            }
        // Has no effect until a ticket arrives, because liveTicket is still null.
        updateEstimates()
        val editText = requireView().findViewById<NormalEditText>(R.id.live_ticket_count)

        // New streams start at 10. The text is set before the watcher is added, so this initial
        // value is not written into the preview.
        editText.setText(
            if (previewViewModel.hasChannelId()) {
                previewViewModel.preview.participants_estimate.toString()
            } else {
                "10"
            }
        )
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                return
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                return
            }

            override fun afterTextChanged(edit: Editable?) {
                // Empty or non-numeric text is ignored, and the preview keeps its last count.
                var count = edit.toString().toIntOrNull()
                if (count != null) {
                    // Counts above 1000 are reset to 1000. The setText call re-enters this watcher
                    // with 1000, which passes the check, so the recursion ends. The cursor then
                    // moves to the end.
                    if (count > 1000) {
                        // 大于1000
                        showToast(R.string.estimates_warning_max)
                        count = 1000
                        editText.setText(count.toString())
                        editText.setSelection(count.toString().length)
                    }
                    previewViewModel.preview.participants_estimate = count
                    // The seek bar is capped at 300, but larger counts up to 1000 are still
                    // stored. This programmatic change arrives at onProgressChanged with fromUser
                    // false.
                    requireView().findViewById<AppCompatSeekBar>(R.id.live_ticket_count_seekbar)
                        .setProgress(if (count <= 300) count else 300)
                    updateEstimates()
                }
            }

        })
        // GO and DONE hide the keyboard and consume the action. Other actions return false so the
        // default handling runs.
        editText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO,
                EditorInfo.IME_ACTION_DONE -> {
                    requireActivity().hideKeyboard()
                    return@OnEditorActionListener true
                }
                else -> {
                    return@OnEditorActionListener false
                }
            }
        })

        requireView().findViewById<AppCompatSeekBar>(R.id.live_ticket_count_seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only user drags write the text, which then flows through the watcher into
                    // the preview. Programmatic progress changes only refresh the estimates, which
                    // avoids a loop between the two controls.
                    if (fromUser) {
                        requireView().findViewById<NormalEditText>(R.id.live_ticket_count)
                            .setText(progress.toString())
                    }
                    updateEstimates()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // ignore
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // ignore
                }

            })
        // Both observers are bound to viewLifecycleOwner, so their callbacks, which call
        // requireView, stop after the view is destroyed.
        previewViewModel.state.observe(viewLifecycleOwner) { state ->
            state.ticket?.also {
                applyTicket(it)
            }
        }
        billingViewModel.uiState.observe(viewLifecycleOwner) { state ->
            state.skuDetailsList?.also {
                applySkuDetails(it)
            }
        }
        // Called after both observers are registered.
        previewViewModel.loadTicket()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): LiveTicketFragment {
            return LiveTicketFragment()
        }
    }
}
