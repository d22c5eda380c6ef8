/*
 * Shows the first promoted goods item in a live room's commerce panel and opens goods lists,
 * detail screens and an order-success screen as child fragments stacked in global_frame_container.
 * It also plays a Lottie order animation for each commerce message that arrives. LiveData
 * observers for goods, messages, checkout state and co-host status, registered in onViewCreated,
 * drive all of it. Messages are buffered in a blocking queue, and each animateOrder call waits for
 * one of them, loads two bitmaps on an IO thread and plays the animation on the main thread. The
 * listener on commerce_animation calls animateOrder again, which forms the loop, and the host flag
 * picks the host or viewer variant of every screen.
 */
package app.address

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.TextDelegate
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.live.room.LiveRoomViewModel
import app.util.dp
import app.util.hide
import app.util.hideKeyboard
import app.util.loadImageWithOptionsFromFragment
import app.util.setPriceText
import app.util.setVisibleOrGone
import app.util.show
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import net.prilevel.app.R
import net.prilevel.app.app.App
import net.prilevel.app.entry.commerce.CommerceRtmMsg
import net.prilevel.app.entry.commerce.Goods
import net.prilevel.app.entry.commerce.GoodsList
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.gift.CustomLottieView
import anim.EmptyAnimatorListener
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.concurrent.ExecutionException
import java.util.concurrent.LinkedBlockingQueue

class CommerceStartFragment : BaseDialogFragment() {

    companion object {
        /**
         * The arguments bundle carries no values, so every piece of state comes from the view
         * models.
         */
        fun create() : CommerceStartFragment {
            val args = Bundle()
            return CommerceStartFragment().also {
                it.arguments = args
            }
        }
    }

    /**
     * Koin's sharedViewModel takes the instance from the host activity, so its coHostStatus is the
     * same one the rest of the activity sees.
     */
    private val viewModel2: LiveRoomViewModel by sharedViewModel()

    /**
     * Set from my_role in onViewCreated and later from coHostStatus; it chooses between the host
     * and viewer fragments and labels.
     */
    private var isHost = false

    /**
     * Filled on the main thread by onRtmMessage and drained on an IO thread by animateOrder, which
     * is why a thread-safe blocking queue is used; it is unbounded, so offer never blocks.
     */
    private val rtmQueue by lazy {
        LinkedBlockingQueue<CommerceRtmMsg>()
    }

    /**
     * The early return stops a repeated LiveData value from wiping the child screens. A null name
     * with POP_BACK_STACK_INCLUSIVE pops every child entry, since those screens were opened for
     * the old role. For example, a viewer with exactly one goods item sees the "more" group; with
     * three items, or as host, it is gone.
     */
    private fun updateHostMode(isHost: Boolean) {
        if (this.isHost == isHost) {
            return
        }
        this.isHost = isHost
        KeyboardUtils.hideSoftInput(requireActivity())
        val fm = childFragmentManager
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val size = viewModel.goodsList.value?.list?.size ?: 0
        requireView().findViewById<Group>(R.id.live_commerce_group_more)
            .setVisibleOrGone(!isHost && size == 1)
        requireView().findViewById<SemiBoldTextView>(R.id.live_store_text)
            .setText(if (isHost) R.string.store else R.string.promotion_items)
    }

    /**
     * Both branches add the screen on top rather than replace it, tagging the back stack entry
     * with the class's simple name so onBackPressed can pop it.
     */
    private fun onAllGoodsClicked(view: View) {
        val fm = childFragmentManager
        if (isHost) {
            val factory = GoodsPagerFragment.FACTORY
            factory.newInstance().let { fragment ->
                val tag = GoodsPagerFragment::class.java.simpleName
                fm.beginTransaction()
                    .add(R.id.global_frame_container, fragment, tag)
                    .addToBackStack(tag)
                    .commit()
            }
        } else {
            GoodsListFragment.newInstance().let { fragment ->
                val tag = GoodsListFragment::class.java.simpleName
                fm.beginTransaction()
                    .add(R.id.global_frame_container, fragment, tag)
                    .addToBackStack(tag)
                    .commit()
            }
        }
    }

    private fun onGoodsListChanged(goodsList: GoodsList?) {
        val list = goodsList?.list
        showGoods(list)
    }

    private fun onRtmMessage(msg: CommerceRtmMsg?) {
        // LinkedBlockingQueue does not accept null elements, so null messages have to be dropped
        // here.
        if (msg != null) {
            rtmQueue.offer(msg)
        }
    }

    /**
     * Holds the coroutine that is waiting for or handling the current message; it is cancelled
     * before a new one starts and in onDestroy.
     */
    private var animateJob: Job? = null

    private fun loadBitmap(url: String, width: Int, height: Int): Bitmap? {
        // Blocks until Glide delivers the bitmap, so it must run off the main thread. The callers
        // run it inside Dispatchers.IO. A load that fails gives null, and the animation plays
        // without that image.
        return try {
            Glide.with(App.instance).asBitmap().load(url).centerCrop().into(width, height).get()
        } catch (e: ExecutionException) {
            null
        }
    }

    /**
     * Cancelling the previous job first leaves only one coroutine taking from the queue. Each call
     * handles exactly one message. If the view is gone when the bitmaps are ready, nothing plays
     * and the listener callback never runs, so the wait is not restarted.
     */
    private fun animateOrder() {
        animateJob?.let {
            if (!it.isCancelled) {
                it.cancel()
            }
        }

        // Fragment.lifecycleScope follows the fragment rather than its view, so the job can
        // outlive the view until onDestroy cancels it.
        val scope = lifecycleScope

        animateJob = scope.launch(Dispatchers.IO) {
            // Blocks this IO thread until a message is queued, so the loop idles here while the
            // queue is empty. Cancelling the job interrupts the wait.
            val msg = runInterruptible { rtmQueue.take() }
            // Both bitmaps load at the same time in child coroutines: the sender's avatar at
            // 1350x1350 and the goods image at 219x304.
            val normalAvatar = async {
                loadBitmap(msg.avatarSmall, 1350, 1350)
            }
            // Takes the first image URL of the goods, or an empty string when the list is null or
            // empty; a failed load then gives a null bitmap.
            val pic = msg.goodsInfo.image?.let {
                if (it.isNullOrEmpty()) {
                    ""
                } else {
                    it.first()
                }
            } ?: ""
            val specialAvatar = async {
                loadBitmap(pic, 219,304)
            }

            // Both loads are awaited before the UI is touched, so the two images are set in the
            // same pass.
            val normalAvatarBitmap = normalAvatar.await()
            val specialAvatarBitmap = specialAvatar.await()
            val goods_title = msg.goodsInfo?.title ?: ""
            val user_name = msg.username ?: ""
            // Formats the string resource with the user name and goods title and puts "@" in
            // front; a missing name or title becomes empty text.
            val top_title = "@" + getString(R.string.live_room_animate_top_new_style,user_name,goods_title)
            // Views may only be touched on the main thread, and they are looked up again because
            // the view may have been destroyed while the bitmaps loaded.
            scope.launch(Dispatchers.Main) {
                view?.findViewById<CustomLottieView>(R.id.commerce_animation)?.let {
                    it.show()
                    it.updateBitmap("image_0", specialAvatarBitmap)
                    it.updateBitmap("image_1", normalAvatarBitmap)
                    // getText ignores its input and returns top_title, so every text layer in the
                    // composition shows the same string.
                    it.setTextDelegate(object : TextDelegate(it) {
                        override fun getText(input: String): String {
                            return top_title
                        }
                    })
                    it.playAnimation()
                    view?.findViewById<CustomLottieView>(R.id.commerce_animation_boom)?.let {
                        it.show()
                        it.playAnimation()
                    }
                }
            }
        }
    }

    /**
     * A null list leaves the previous UI as it is; only the first item fills the card.
     */
    private fun showGoods(goods: List<Goods>?) {
        if (goods == null) {
            return
        }

        view?.findViewById<ConstraintLayout>(R.id.commerce_top_goods)
            ?.setVisibleOrGone(goods.isNullOrEmpty())

        if (goods.isEmpty()) {
            return
        }

        requireView().findViewById<Group>(R.id.live_commerce_group_more)
            .setVisibleOrGone(!isHost && goods.size == 1)

        requireView().findViewById<SemiBoldTextView>(R.id.live_store_text)
            .setText(if (isHost) R.string.store else R.string.promotion_items)

        val goodsItem = goods.first()
        val image = goodsItem.image

        // With no images, the earlier cover and its click listener stay in place.
        if (!image.isNullOrEmpty()) {
            requireView().findViewById<ImageFilterView>(R.id.live_commerce_cover).let {
                it.loadImageWithOptionsFromFragment(
                    this,
                    image.first(),
                    RequestOptions().override(110.dp, 152.dp)
                )
                it.setOnClickListener {
                    onGoodsClicked(goodsItem, it)
                }
            }
        }

        requireView().findViewById<SemiBoldTextView>(R.id.live_commerce_price_text)
            .setPriceText(goodsItem.sellingPrice, true)

        // Discount case, for example a selling price of 80 against an original price of 100: the
        // off text and the original price are filled in.
        if (goodsItem.sellingPrice < goodsItem.originalPrice) {
            requireView().findViewById<Group>(R.id.live_commerce_group_discount)
                .setVisibleOrGone(false)
            requireView().findViewById<SemiBoldTextView>(R.id.live_commerce_price_discount)
                .setText(goodsItem.getOffText())
            requireView().findViewById<SemiBoldTextView>(R.id.live_commerce_original_price).setPriceText(
                goodsItem.originalPrice,
                true,
                true
            )
        } else {
            requireView().findViewById<Group>(R.id.live_commerce_group_discount)
                .setVisibleOrGone(true)
        }
    }

    /**
     * Passes both the id and the full Goods object, unlike onOrderChanged, which has only an id.
     */
    private fun onGoodsClicked(goods: Goods, view: View) {
        val fm = childFragmentManager
        if (isHost) {
            val factory = HostGoodsDetailFragment.FACTORY
            factory.newInstance(goods.goodsId, goods).let { fragment ->
                val tag = HostGoodsDetailFragment::class.java.simpleName
                fm.beginTransaction()
                    .add(R.id.global_frame_container, fragment, tag)
                    .addToBackStack(tag)
                    .commit()
            }
        } else {
            GoodsDetailFragment.FACTORY.newInstance(goods.goodsId, goods).let { fragment ->
                val tag = GoodsDetailFragment::class.java.simpleName
                fm.beginTransaction()
                    .add(R.id.global_frame_container, fragment, tag)
                    .addToBackStack(tag)
                    .commit()
            }
        }
    }

    /**
     * Pops one child screen at a time; returns false when there are none, so the press is not
     * consumed here.
     */
    override fun onBackPressed(): Boolean {
        activity?.hideKeyboard()
        val fm = childFragmentManager
        if(fm.backStackEntryCount == 0) {
            return false
        } else {
            fm.popBackStack()
            return true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_commerce_start
    }

    /**
     * Cancelling interrupts a pending take(); clearing the queue drops messages that were never
     * animated.
     */
    override fun onDestroy() {
        animateJob?.let {
            if (!it.isCancelled) {
                it.cancel()
            }
        }
        rtmQueue.clear()
        super.onDestroy()
    }

    /**
     * The role is read once here, with my_role 1 or 3 counting as host. The listeners are attached
     * before the first animateOrder so the loop can restart. Observers are bound to
     * viewLifecycleOwner so they stop when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getLiveEntity()?.let {
            isHost = it.my_role == 1 || it.my_role == 3

        }

        requireView().findViewById<CustomLottieView>(R.id.commerce_animation_boom)
            .addAnimatorListener( EmptyAnimatorListener {
                this@CommerceStartFragment.view?.findViewById<CustomLottieView>(R.id.commerce_animation_boom)?.let {
                    it.hide()
                }
            })

        // Besides hiding the view, this callback starts the wait for the next queued message.
        requireView().findViewById<CustomLottieView>(R.id.commerce_animation)
            .addAnimatorListener(EmptyAnimatorListener {
                this@CommerceStartFragment.view?.findViewById<CustomLottieView>(R.id.commerce_animation)?.let {
                    it.hide()
                }
                animateOrder()
            })

        requireView().findViewById<View>(R.id.live_commerce_all).setOnClickListener(this::onAllGoodsClicked)
        viewModel.goodsList.observe(viewLifecycleOwner, Observer(this::onGoodsListChanged))
        viewModel.rtmMessage.observe(viewLifecycleOwner, Observer(this::onRtmMessage))
        viewModel.uiState.observe(viewLifecycleOwner, Observer(this::onOrderChanged))
        viewModel2.coHostStatus.observe(viewLifecycleOwner, Observer(this::onHostFlagChanged))

        // Starts waiting for the first message; the listener callback above keeps the loop going.
        animateOrder()
    }

    /**
     * A non-null orderResult clears every child screen before the success screen is added. In the
     * same call, a goodsId then opens a detail screen for that id, or the goods list when the id
     * is empty, so both can stack from one state.
     */
    private fun onOrderChanged(state: CheckoutViewModel.UiState) {
        if (state.orderResult != null) {
            KeyboardUtils.hideSoftInput(requireActivity())
            val back = childFragmentManager
            back.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val fragment = OrderSuccessFragment.newInstance(state.orderResult)
            val tag = OrderSuccessFragment::class.java.simpleName
            childFragmentManager.beginTransaction()
                .add(R.id.global_frame_container,fragment,tag)
                .addToBackStack(tag)
                .commit()
        }

        val goodsId = state.goodsId

        if (goodsId != null) {
            if (goodsId.isNotEmpty()) {
                val fm = childFragmentManager
                if (isHost) {
                    val factory = HostGoodsDetailFragment.FACTORY
                    factory.newInstance(goodsId).let { fragment ->
                        val tag = HostGoodsDetailFragment::class.java.simpleName
                        fm.beginTransaction()
                            .add(R.id.global_frame_container, fragment, tag)
                            .addToBackStack(tag)
                            .commit()
                    }
                } else {
                    GoodsDetailFragment.FACTORY.newInstance(goodsId).let { fragment ->
                        val tag = GoodsDetailFragment::class.java.simpleName
                        fm.beginTransaction()
                            .add(R.id.global_frame_container, fragment, tag)
                            .addToBackStack(tag)
                            .commit()
                    }
                }

            } else {
                val fm = childFragmentManager
                // An empty goodsId opens the plain goods list for host and viewer alike.
                val fragment = GoodsListFragment.newInstance()
                val tag = GoodsListFragment::class.java.simpleName
                fm.beginTransaction()
                    .add(R.id.global_frame_container, fragment, tag)
                    .addToBackStack(tag)
                    .commit()
            }
        }

    }

    /**
     * A null flag is ignored; updateHostMode itself skips values equal to the current role.
     */
    private fun onHostFlagChanged(flag: Boolean?) {
        flag?.let(this::updateHostMode)
    }
}
