/*
 * Shows a user's following and followers lists as two ViewPager pages under a two-tab header. The
 * user comes from the "user" intent extra or, if that is absent or of another type, from the
 * session. Page changes, whether by swipe or by tapping a tab, pass through onPageSelected to
 * updateTabIndicators. That keeps the title selection and the indicator in step with the current
 * page.
 */
package net.prilevel.app.ui.me

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.adapter.FragmentListPagerAdapter
import app.common.UserSession
import app.util.makeInvisible
import app.util.show
import butterknife.OnClick
import com.gyf.immersionbar.ImmersionBar
import net.prilevel.app.R
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.widget.SemiBoldTextView

class FollowHomeActivity : BaseActivity() {

    /**
     * Set in initViews before any other use; reading it earlier throws because it is lateinit.
     */
    private lateinit var ownerInfo: UserInfoEntity

    private val fragments = mutableListOf<Fragment>()

    override fun createLayout() = R.layout.activity_follow_home

    override fun initStatusBar() {
        ImmersionBar.with(this)
            .titleBar(R.id.status_bar_view)
            .init()
    }

    override fun initViews() {
        super.initViews()
        ownerInfo = (intent.getSerializableExtra("user") as? UserInfoEntity)
            ?: UserSession.getUserInfo(this)

        findViewById<TextView>(R.id.follow_home_owner).text =
            "${ownerInfo.first_name} ${ownerInfo.last_name}"

        val factory = FollowListFragment
        // Insertion order fixes the page indexes: page 0 holds the list created with true and
        // belongs to the Following tab, and page 1 holds the list created with false and belongs
        // to the Followers tab.
        fragments.add(factory.newInstance(ownerInfo.guid, true))
        fragments.add(factory.newInstance(ownerInfo.guid, false))

        val viewPager = findViewById<ViewPager>(R.id.follow_home_vp)
        // With only two pages, this keeps both fragments alive, so switching tabs does not
        // recreate either list.
        viewPager.offscreenPageLimit = 2

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateTabIndicators(position)
            }
        })
        viewPager.adapter = FragmentListPagerAdapter(
            supportFragmentManager,
            fragments
        )

        // Indicators are set by hand because selecting page 0 on a fresh pager does not fire
        // onPageSelected. For example, with no extra, selectedIndex is 0 and only this call
        // highlights Following.
        val selectedIndex = intent.getIntExtra("selectedIndex", 0)
        updateTabIndicators(selectedIndex)
        viewPager.currentItem = selectedIndex
    }

    @OnClick(R.id.follow_home_following, R.id.follow_home_followers)
    fun onTabTagsClick(view: View) {
        // Returns quietly if the pager is missing; otherwise the page change fires onPageSelected,
        // which updates the indicators.
        val viewPager = findViewById<ViewPager?>(R.id.follow_home_vp) ?: return
        when (view.id) {
            R.id.follow_home_following -> viewPager.currentItem = 0
            R.id.follow_home_followers -> viewPager.currentItem = 1
        }
    }

    private fun updateTabIndicators(position: Int) {
        // Any position other than 0 or 1 leaves the header unchanged, and the nullable lookups
        // skip views the layout lacks.
        when (position) {

            0 -> {
                findViewById<SemiBoldTextView?>(
                    R.id.follow_home_following_title
                )?.isSelected = true
                findViewById<View?>(R.id.follow_home_following_indicator)?.show()
                findViewById<SemiBoldTextView?>(
                    R.id.follow_home_followers_title
                )?.isSelected = false
                findViewById<View?>(R.id.follow_home_followers_indicator)?.makeInvisible()
            }

            1 -> {
                findViewById<SemiBoldTextView?>(
                    R.id.follow_home_following_title
                )?.isSelected = false
                findViewById<View?>(R.id.follow_home_following_indicator)?.makeInvisible()
                findViewById<SemiBoldTextView?>(
                    R.id.follow_home_followers_title
                )?.isSelected = true
                findViewById<View?>(R.id.follow_home_followers_indicator)?.show()
            }
        }
    }
}
