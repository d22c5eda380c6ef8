/*
 * Shows a wallet sheet with the coin balance, a list of purchasable coin plans and a recharge
 * history panel that slides up over the plans. onCreateView keeps the inflated root for every
 * later lookup, and onViewCreated wires the listeners, observes both view models and starts the
 * first loads. A one-time layout listener measures the plan list, sizes the history frame to
 * match, and only then enables its switch. Plans, balance and errors come from the activity-shared
 * PayViewModel, while history pages come from RechargeHistoryViewModel, where a refresh resets the
 * cursor and a load-more continues from it.
 */
package net.prilevel.app.ui.me

import app.adapter.CoinBuyAdapter2
import app.adapter.RechargeHistoryAdapter
import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import app.common.AnalyticsLogger
import app.common.Navigator
import app.common.ScreenUtils
import app.common.UserSession
import kotlin.properties.Delegates
import app.listener.OnItemClickListener
import refresh.RefreshListener
import net.prilevel.app.R
import net.prilevel.app.base.ThemedDialogFragment
import net.prilevel.app.entry.CoinBuyEntity
import net.prilevel.app.entry.WalletDetailEntity
import net.prilevel.app.widget.BoldTextView
import net.prilevel.app.widget.CommRecyclerView
import net.prilevel.app.widget.SimpleDividerDecoration
import net.prilevel.app.widget.SlideToHideFrameLayout
import app.live.room.PayViewModel
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import app.util.logInfo

/**
 * Wallet sheet with the coin balance, the recharge plans and a slide-out recharge history.
 */
class RechargeWalletFragment : ThemedDialogFragment() {

    companion object {
        fun newInstance(): RechargeWalletFragment {
            val args = Bundle()
            val fragment = RechargeWalletFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val rechargeViewModel: RechargeHistoryViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get(RechargeHistoryViewModel::class, null, null)
    }
    /**
     * Owned by the activity, so this sheet sees the same pay state as any other screen of that
     * activity.
     */
    private val payViewModel: PayViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel(null, PayViewModel::class, { ViewModelOwner.from(requireActivity()) }, null)
    }
    private var planAdapter: CoinBuyAdapter2? = null
    private var rechargeAdapter: RechargeHistoryAdapter? = null

    private var contentFrame: ViewGroup? = null
    private var contentWidth: Int = 0  //包含隐藏部分的内容的宽度
    private var contentRealWidth: Int = 0 //排除了隐藏部分的内容宽度
    private var contentOverflow: Int = 0 //内容区域的隐藏部分宽度
    /**
     * How far the history frame moves when opened, in pixels; it stays 0 until the layout listener
     * measures the plan list.
     */
    private var hideOffset = 0

    /**
     * Set only by the animator listener, from start until end or cancel; while it is true, toggle
     * requests are ignored.
     */
    private var isAnimating = false

    /**
     * Reading this before onCreateView assigns it throws.
     */
    private var root: View by Delegates.notNull()
    private val handleHeightPx: Int by lazy { ScreenUtils.dpToPxOffset(requireContext(), 40f) }
    /**
     * Opens the panel when it rests at translationY 0 and closes it otherwise. With hideOffset
     * 570, the first tap animates from 0 to -570 over 350 ms, and the next tap animates back to 0.
     */
    private fun toggleHistoryPanel() {
        if(isAnimating) {
            return
        }
        val historyFrame = root.findViewById<LinearLayout>(R.id.profile_wallet_his_frame)
        historyFrame?.let {
            val value = historyFrame.translationY
            val anim = ObjectAnimator.ofFloat(historyFrame,
                    "translationY",
                    value,
                    if (value == 0f) 0 - hideOffset.toFloat() else 0f)
            anim.duration = 350
            anim.addListener(historyAnimatorListener)
            anim.interpolator = LinearInterpolator()
            anim.start()
        }
    }

    /**
     * Lazy, so the same listener is attached to every toggle animation.
     */
    private val historyAnimatorListener: Animator.AnimatorListener by lazy {
        object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                isAnimating = false
                val flagView = root.findViewById<ImageView>(R.id.profile_wallet_switch_flag)
                flagView?.let {
                    val historyFrame = root.findViewById<LinearLayout>(R.id.profile_wallet_his_frame)
                    // A frame back at 0 is closed, so the arrow points down and the cover is
                    // hidden. Any other position is open, so the arrow is turned and the cover is
                    // shown, and tapping the cover toggles the panel closed.
                    if (historyFrame.translationY == 0.0f) {
                        flagView.rotation = 0f
                        root.findViewById<View>(R.id.profile_wallet_history_cover).visibility = View.GONE
                        return
                    }
                    flagView.rotation = 180f
                    root.findViewById<View>(R.id.profile_wallet_history_cover).visibility = View.VISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
                isAnimating = false
            }

            override fun onAnimationStart(animation: Animator?) {
                isAnimating = true
            }
        }
    }

    /**
     * A null wallet leaves the shown balance unchanged.
     */
    private fun updateBalance(walletEntity: WalletDetailEntity?) {
        if (walletEntity == null) {
            return
        }
        root.findViewById<BoldTextView>(R.id.profile_wallet_balance).text = formatThousands(walletEntity.coin.toString())
    }

    // Puts a '.' between every group of three digits, counted from the right
    private fun formatThousands(value: String): String {
        // Matches each digit followed by a whole number of three-digit groups up to the end, so
        // "1234567" becomes "1.234.567" and "123" stays as it is.
        val regex = Regex("(\\d)(?=(?:\\d{3})+$)")
        return value.replace(regex, "$1.")
    }


    /**
     * The listener removes itself on its first call, so the measuring and the sizing run once per
     * view.
     */
    private fun setupLayoutListener() {
        // Sizes are only known after the first layout pass
        root.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Example: a plan list 600 px high and 15 dp at 2x density (30 px) give a
                // hideOffset of 570.
                hideOffset = root.findViewById<RecyclerView>(R.id.profile_wallet_plan_list).height - ScreenUtils.dpToPxOffset(requireContext(), 15f)

                contentWidth = root.findViewById<FrameLayout>(R.id.profile_wallet_content).width
                contentRealWidth = root.findViewById<LinearLayout>(R.id.profile_wallet_content_real).width
                contentOverflow = contentWidth - contentRealWidth

                // The frame is made hideOffset taller than the 40 dp handle plus 2 px and gets an
                // equal negative bottom margin. Sliding it up by hideOffset then brings that extra
                // height into view. With hideOffset 570 and an 80 px handle, the height is 652 and
                // the margin is -570.
                root.findViewById<LinearLayout>(R.id.profile_wallet_his_frame).let {
                    val rlp = it.layoutParams as FrameLayout.LayoutParams
                    
                    rlp.height = hideOffset + handleHeightPx + 2
                    rlp.bottomMargin = 0 - hideOffset
                    it.layoutParams = rlp
                }

                // The switch becomes clickable only here, after hideOffset is known.
                root.findViewById<FrameLayout>(R.id.profile_wallet_his_switch).let {
                    it.setOnClickListener {
                        toggleHistoryPanel()
                    }
                }

                
                contentFrame = root.findViewById<FrameLayout>(R.id.profile_wallet_content)

            }
        })

    }

    override fun initStatusBar() {

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile_wallet
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // The non-null assertion throws if the base class inflates no view.
        this.root = root!!
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view?.let {
            // When the root is a SlideToHideFrameLayout, its close request dismisses the sheet.
            if (view is SlideToHideFrameLayout) {
                view.actionHandler = (object : SlideToHideFrameLayout.ActionHandler {
                    override fun onContentOutSideTouched(): Boolean {
                        return true
                    }

                    override fun onCloseWanted() {
                        dismiss()
                    }

                })

            }
        }

        setupLayoutListener()

        // Each pay state updates the loading indicator, and a non-empty error is also shown as a
        // toast.
        payViewModel.uiState.observe(this) { uiState ->
            this@RechargeWalletFragment.logInfo("showLoading by pay ")
            showLoading(uiState.isLoading)
            if (!uiState.errorMessage.isNullOrEmpty()) {
                showToast(uiState.errorMessage)
            }

            val plans = uiState.coinBuyList
            val wallet = uiState.wallet
            // Plans take precedence: a state that carries plans does not apply its wallet. The
            // balance changes only when plans are null and a wallet is present.
            if (plans != null) {
                planAdapter?.replaceAll(plans)
            } else if (wallet != null) {
                updateBalance(wallet)
            }
        }
        // The cached coin count fills the balance at once, until a wallet state replaces it.
        val coinNum = UserSession.getCoin(context)

        val tv = root.findViewById<BoldTextView>(R.id.profile_wallet_balance)
        tv.text = formatThousands(coinNum)


        root.findViewById<View>(R.id.profile_wallet_history_cover).setOnClickListener { toggleHistoryPanel() }
        root.findViewById<ImageView>(R.id.profile_wallet_tips).setOnClickListener {
            Navigator.openWebView(requireActivity(), "https://docs.example/wallet-help", "")
        }
        val off = root.findViewById<ImageView>(R.id.profile_wallet_switch_off)
        off.setOnClickListener { dismiss() }

        val planList = root.findViewById<RecyclerView>(R.id.profile_wallet_plan_list)
        val planPadding = ScreenUtils.dpToPx(requireContext(), 21f)
        planList.addItemDecoration(SimpleDividerDecoration(0, planPadding))
        // A tapped plan starts a purchase through the shared pay view model and is logged for
        // analytics. The outcome returns through uiState.
        planAdapter = CoinBuyAdapter2(requireContext()).apply {
            buyListener = (object : OnItemClickListener<CoinBuyEntity> {
                override fun onItemClicked(position: Int, item: CoinBuyEntity) {
                    payViewModel.purchaseProduct(requireActivity(), item.product_id)
                    AnalyticsLogger.purchaseClick(null, item.product_id)
                }
            })
        }.also { planList.adapter = it }

        val customHisListView = root.findViewById<CommRecyclerView>(R.id.profile_wallet_recharge_list)
        customHisListView.recyclerView.addItemDecoration(
                SimpleDividerDecoration()
        )
        rechargeAdapter = RechargeHistoryAdapter(requireContext())
        customHisListView.setAdapter(rechargeAdapter)
        // Pull-to-refresh reloads from the first page, and load-more continues from the cursor
        // kept by the history view model.
        customHisListView.setRefreshListener(object : RefreshListener {
            override fun onRefresh() {
                rechargeViewModel.loadRecharges(false)
            }

            override fun onLoadMore() {
                rechargeViewModel.loadRecharges(true)
            }

        })
        rechargeViewModel.state.observe(this) { hisState ->
            hisState.list?.let {
                // Load-more results are added after the current rows, and refresh results replace
                // them. Loading indicators are stopped for a failure too.
                if (hisState.isAppend) {
                    rechargeAdapter?.addAll(it)
                } else {
                    rechargeAdapter?.replaceAll(it)
                }
            }
            // The LiveData starts with a list-less state, so this also runs once as soon as the
            // observer is attached.
            root.findViewById<CommRecyclerView>(R.id.profile_wallet_recharge_list)?.showDone()  //for refresh and load more

        }

        // The first history page and the recharge plans are requested at the same time. Their
        // results arrive through the two observers above.
        rechargeViewModel.loadRecharges(false)
        payViewModel.loadRechargePlans()

    }

    override fun getHeight(): Int {
        return -1
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
