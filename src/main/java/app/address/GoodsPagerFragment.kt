/*
 * Hosts a two-tab pager inside a bottom dialog. The first tab holds GoodsManageFragment and the
 * second SalesDataFragment. The pager height is computed from the screen width, and
 * TabLayoutMediator builds each tab's custom title view from pageTitles. The adapter's page count
 * and the tab titles both come from pageTitles, so the two stay the same length.
 */
package app.address

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.util.DensityUtil
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import net.prilevel.app.R
import net.prilevel.app.widget.SemiBoldTextView

class GoodsPagerFragment : BaseDialogFragment() {

    companion object FACTORY {
        fun newInstance() = GoodsPagerFragment()
    }

    /**
     * Uses integer pixel math: one third of the screen width minus 64dp, plus 128dp. For example,
     * 1080px wide with dp2px(64)=192 and dp2px(128)=384 gives 888/3=296, plus 384, which is 680.
     */
    private val pageHeight by lazy {
        ((resources.displayMetrics.widthPixels - DensityUtil.dp2px(64)) / 3 * 1) + DensityUtil.dp2px(128)
    }

    override fun getHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getLayoutId() = R.layout.fragment_goods_pager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewPager2>(R.id.gm_vp)?.apply {
            layoutParams = layoutParams.apply {
                // Two page heights plus 24dp. With the numbers above that is 680*2+72 = 1432px.
                height = pageHeight * 2 + DensityUtil.dp2px(24)
            }
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // A limit of 2 keeps both pages alive, so switching tabs doesn't recreate them.
            offscreenPageLimit = 2
            adapter = object : FragmentStateAdapter(this@GoodsPagerFragment) {
                override fun createFragment(position: Int): Fragment {
                    // Position 0 is the goods list. Every other position, which is only 1 given
                    // two titles, is the sales data page.
                    return when (position) {
                        0 -> GoodsManageFragment.newInstance()
                        else -> SalesDataFragment.newInstance()
                    }
                }

                override fun getItemCount() = pageTitles.size
            }
        }
        val tabLayout = requireView().findViewById<TabLayout>(R.id.gm_tab_layout)
        // The mediator calls configureTab once for each adapter position, so pageTitles[position]
        // is always in range.
        val mediator = TabLayoutMediator(tabLayout, requireView().findViewById<ViewPager2>(R.id.gm_vp)) { tab, position ->
            configureTab(tab, position)
        }
        mediator.attach()
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.customView = createTabView(pageTitles[position])
    }

    private fun createTabView(@StringRes idText: Int): TextView = SemiBoldTextView(requireContext()).apply {
        gravity = Gravity.CENTER
        setTextColor(resources.getColorStateList(R.color.goods_tab_text))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.5f)
        maxLines = 1
        setText(idText)
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    /**
     * Declared after pageHeight but set during construction. It is therefore ready before
     * onViewCreated reads its size or indexes it.
     */
    private val pageTitles = arrayOf(
            R.string.commerce_goods_tab_title,
            R.string.commerce_goods_tab_sales
    )
}
