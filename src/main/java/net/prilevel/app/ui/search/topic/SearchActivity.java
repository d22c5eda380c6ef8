/*
 * Searches users by keyword and lists them with follow buttons. The keyboard opens on start, and
 * an IME search action sends the trimmed text to presenter.search. Results come back through
 * showSearchResult, which replaces the list. Tapping follow records the row in pendingFollows and
 * calls presenter.followUser; the presenter reports back through updateRelationStatus, which
 * changes only a row still recorded there. Tapping the row's touch view opens that user's profile.
 */
package net.prilevel.app.ui.search.topic;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import search.LivePresenter;
import search.SearchUserView;

import java.util.ArrayList;

import app.common.KeyboardUtils2;
import app.common.ScreenUtils;
import app.util.ImageLoaderKt;

import net.prilevel.app.R;
import net.prilevel.app.adapter.base.BaseAdapter;
import net.prilevel.app.adapter.base.BaseViewHolder2;
import net.prilevel.app.base.BaseMvpActivity;
import net.prilevel.app.entry.BaseDataPager;
import net.prilevel.app.entry.user.BaseUserInfo;
import net.prilevel.app.widget.ClearEditText;
import net.prilevel.app.widget.CommRecyclerView;
import net.prilevel.app.widget.MessageUtils;
import net.prilevel.app.widget.dialog.CustomToast;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseMvpActivity<LivePresenter>
        implements SearchUserView {

    ClearEditText searchEdit;
    CommRecyclerView resultList;
    private BaseAdapter<BaseUserInfo> userAdapter;
    /**
     * Rows awaiting a follow response, keyed by adapter position; cleared on every new result set.
     */
    private final SparseArray<BaseUserInfo> pendingFollows = new SparseArray<>();


    /**
     * An editor action without a KeyEvent, or with a key-down event, runs the search. Other key
     * events return false without searching. Returning false leaves the action unconsumed.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            // Trimmed so leading or trailing spaces don't alter the query; an empty box still
            // sends an empty query.
            String query = searchEdit.getText().toString().trim();
            presenter.search("0",query);
        }
        return false;
    }

    /**
     * 显示Toast
     *
     * @param message 提示语
     */
    @Override
    public void showToast2(String message) {
        new CustomToast(this, true).setContent(message).show();
    }


    @Override
    protected int createLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected LivePresenter createPresenter() {
        return new LivePresenter();
    }


    @Override
    public void initStatusBar() {
        ScreenUtils.setStatusBarLightMode(this, true);
    }


    @Override
    public void initViews() {
        super.initViews();
        searchEdit = findViewById(R.id.search_keyword_input);
        resultList = findViewById(R.id.search_result_list);
        KeyboardUtils2.showKeyboard(this,searchEdit);
        // Starts empty; showSearchResult fills it with replaceAll.
        userAdapter = new BaseAdapter<BaseUserInfo>(this, R.layout.layout_user_item, new ArrayList<>()) {
            @Override
            public void onUpdate(BaseViewHolder2 viewHolder, BaseUserInfo userInfo, int position) {
                ImageLoaderKt.loadSmallAvatar((ImageView) viewHolder.getView(R.id.avatar_img), mContext,userInfo.avatar_small);
                viewHolder.setOnClick(R.id.touch_view, new View.OnClickListener() {
                    private void openProfile(View view) {
                        MessageUtils.jumpProfile(SearchActivity.this, userInfo.guid);
                    }

                    @Override
                    public void onClick(View view) {
                        openProfile(view);
                    }
                });
                viewHolder.setText2(R.id.nick_name_tv, userInfo.first_name +" "+ userInfo.last_name);
                viewHolder.setText2(R.id.user_name_tv, "@" + userInfo.username);
                // A followed user shows the selected state with the unfollow label, and any other
                // user shows the follow label, so a reused row is reset either way.
                if(userInfo.isFollowed()){
                    viewHolder.setSelectedState(R.id.add_follow_tv, true);
                    viewHolder.setText2(R.id.add_follow_tv, SearchActivity.this.getString(R.string.alert_unfollow));
                }else{
                    viewHolder.setSelectedState(R.id.add_follow_tv, false);
                    viewHolder.setText2(R.id.add_follow_tv, SearchActivity.this.getString(R.string.alert_follow));
                }
                viewHolder.setOnClick(R.id.add_follow_tv,new View.OnClickListener() {
                    private void follow(View v) {
                        // position is the row index at bind time; recording the item lets
                        // updateRelationStatus find it when the presenter answers with the same
                        // index.
                        pendingFollows.put(position, userInfo);
                        presenter.followUser(position, userInfo);
                    }

                    @Override
                    public void onClick(View view) {
                        follow(view);
                    }
                });
            }
        };
        resultList.setAdapter(userAdapter);
        searchEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> onEditorAction(textView,  actionId, keyEvent));
    }


    @Override
    public void showSearchResult(BaseDataPager<BaseUserInfo> baseDataPager) {
        KeyboardUtils2.hideKeyboardFromFocus(this);
        // Clearing first means a follow response for the old list, for example position 3 from the
        // previous search, finds null and leaves the new row 3 unchanged.
        pendingFollows.clear();
        if(userAdapter != null){
            userAdapter.replaceAll(baseDataPager.list);
        }
    }



    @Override
    protected void onDestroy() {
        if (searchEdit != null){
            // Hides the keyboard opened in initViews before the screen goes away.
            KeyboardUtils2.hideKeyboardFor(this, searchEdit);
        }
        super.onDestroy();
    }

    @Override
    public void updateRelationStatus(int relationStatus, int position) {
        if(userAdapter != null){
            BaseUserInfo item = pendingFollows.get(position);
            // Redraws the row only when the status actually changed; a status equal to the stored
            // one is ignored.
            if(item != null && item.relation_status != relationStatus){
                item.relation_status = relationStatus ;
                userAdapter.notifyItemChanged(position);
            }
        }
    }
}
