/*
 * A horizontal bottom navigation bar that builds one tab view per TabEntity, uses each list index
 * as the view id, and inflates the third tab from its own scan layout. Clicks go from onClick into
 * handleClick, which sends logged-out users to LoginActivity, maps the tab index to a listener
 * index, and restyles the chosen tab through showTab and clearStatus. The static selected field
 * holds the id of the last selected tab for all instances. The badge methods toggle the tvTabPoint
 * view on fixed child positions.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;
import java.util.List;

import app.common.UserSession;

import net.prilevel.app.R;
import net.prilevel.app.entry.TabEntity;
import net.prilevel.app.ui.login.view.LoginActivity;

public class BottomBarLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Static, so all instances share it; the scan tab at index 2 never updates it.
     */
    public static int selected;

    static long classId = 510833319L;

    public long getClassId() {
        return classId;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    private List<TabEntity> tabList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public static int getSelected() {
        return selected;
    }

    public BottomBarLayout(Context context) {
        super(context);
        init(context);
    }

    public void showContactPage() {
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.white_ffffff));
    }

    public void setTabList(List<TabEntity> tabList) {
        // A null or empty list is ignored and the current tabs are kept; another list replaces them.
        if (tabList != null && tabList.size() != 0) {
            removeAllViews();
            this.tabList = tabList;
            for (int i = 0; i < this.tabList.size(); i++) {
                TabEntity tab = this.tabList.get(i);
                View view;
                // Index 2 is the scan tab; clearStatus skips it and handleClick neither selects
                // nor highlights it.
                if (i == 2) {
                    view = View.inflate(getContext(), R.layout.layout_tab_scan, null);
                } else {
                    view = View.inflate(getContext(), R.layout.layout_tab, null);
                }
                // The list index becomes the view id, and handleClick switches on it.
                view.setId(i);
                view.setOnClickListener(this);
                ImageView ivTab = view.findViewById(R.id.ivTab);
                TextView tvTab = view.findViewById(R.id.tvTab);
                // An imgNormal of 0 sets no icon and leaves the layout's own image.
                if (tab.imgNormal != 0) {
                    ivTab.setImageResource(tab.imgNormal);
                }
                // Layouts without a tvTab view skip the label.
                if (tvTab != null) {
                    if (tab.name == null) {
                        tvTab.setVisibility(GONE);
                    } else {
                        tvTab.setVisibility(VISIBLE);
                        tvTab.setText(tab.name);
                    }
                }
                addView(view);

                // Selects the first tab as it is added; if no listener is set yet, handleClick
                // returns early, so the first tab is neither reported nor highlighted.
                if (i == 0) {
                    onClick(view);
                }
            }
        }
    }

    /**
     * Selects the first tab by clicking it.
     */
    public void onInit() {
        // Needs at least two children, so with a single tab nothing is clicked.
        if (getChildCount() > 1) {
            View view = getChildAt(0);
            if (view != null) {
                // performClick runs onClick, so the listener and the styling work as for a user
                // tap.
                view.performClick();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (getClassId() != classId) {
            handleClick(v);
        } else {
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
            handleClick(v);
        }
    }

    private void handleClick(View v) {
        // Without a listener a click does nothing, not even restyling.
        if (mOnItemClickListener == null) {
            return;
        }

        int id = v.getId();
        // every tab but the first needs a logged-in user
        if (id >= 1 && id <= 4) {
            final String token = UserSession.getToken(getContext());
            // TextUtils.isEmpty treats a null token as empty, so a missing token also opens
            // LoginActivity and ends the click without changing the selection.
            if (TextUtils.isEmpty(token)) {
                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
        }

        // The listener index differs from the tab index: tabs 0, 1, 3 and 4 report 0, 1, 2 and 3,
        // and the scan tab 2 reports 4.
        switch (id) {
            case 0:
                selected = v.getId();
                mOnItemClickListener.onItemClick(0);
                showTab(0, v);
                break;
            case 1:
                selected = v.getId();
                mOnItemClickListener.onItemClick(1);
                showTab(1, v);
                break;
            case 2:
                mOnItemClickListener.onItemClick(4);
                break;
            case 3:
                selected = v.getId();
                mOnItemClickListener.onItemClick(2);
                showTab(3, v);
                break;
            case 4:
                selected = v.getId();
                mOnItemClickListener.onItemClick(3);
                showTab(4, v);
                break;
        }
    }

    /**
     * Resets each tab except the scan tab to its normal icon and gray label; child i is paired
     * with tabList entry i, so the children must match the list given to setTabList.
     */
    private void clearStatus() {
        for (int i = 0; i < getChildCount(); i++) {
            if (i != 2) {
                View view = getChildAt(i);
                ImageView ivTab = view.findViewById(R.id.ivTab);
                TextView tvTab = view.findViewById(R.id.tvTab);
                int imgId = tabList.get(i).imgNormal;
                ivTab.setImageResource(imgId);
                if (tvTab != null) {
                    tvTab.setTextColor(getResources().getColor(R.color.gray_999));
                }

            }
        }
    }

    public void showTab(int tabIndex, View v) {
        clearStatus();
        ImageView ivTab = v.findViewById(R.id.ivTab);
        // A pressed icon of 0 keeps the normal icon that clearStatus just set.
        int imgId = tabList.get(tabIndex).imgPress;
        if (imgId != 0) {
            ivTab.setImageResource(imgId);
        }
        TextView tvTab = v.findViewById(R.id.tvTab);
        if (tvTab != null) {
            tvTab.setTextColor(getResources().getColor(R.color.color1));
        }
    }

    public void showPoint(int number) {
        // Child 3 is the tab reported to the listener as index 2; a positive count shows its
        // badge, and zero or less hides it.
        View view = getChildAt(3);
        if (view != null) {
            TextView tvTabPoint = view.findViewById(R.id.tvTabPoint);
            tvTabPoint.setVisibility(number > 0 ? VISIBLE : GONE);
        }
    }
    public void showExplorePoint(boolean isNewMessage) {
        // The badge on the first tab.
        View view = getChildAt(0);
        if (view != null) {
            TextView tvTabPoint = view.findViewById(R.id.tvTabPoint);
            tvTabPoint.setVisibility(isNewMessage ? VISIBLE : GONE);
        }
    }

    public void showMomentPoint(boolean isNewMessage) {
        // The badge on the second tab.
        View view = getChildAt(1);
        if (view != null) {
            TextView tvTabPoint = view.findViewById(R.id.tvTabPoint);
            tvTabPoint.setVisibility(isNewMessage ? VISIBLE : GONE);
        }
    }
}
