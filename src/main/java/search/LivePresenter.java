/*
 * Backs the people search screen. search posts a query for the first page of users and hands the
 * pager to the view. followUser flips the follow state of one result and reports the new relation
 * status together with its row position. Both requests go through subscribe with an HttpObserver,
 * and each callback checks that the view is still attached before touching it. Searches use the
 * model from createModel, while follows use a separate FollowApi service.
 */
package search;

import java.util.HashMap;

import app.api.FollowApi;
import app.api.SearchApi;

import constants.IntentExtras;

import net.prilevel.app.base.BasePresenter;
import net.prilevel.app.base.HttpObserver;
import net.prilevel.app.entry.BaseDataPager;
import net.prilevel.app.entry.ContactEntity;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.user.BaseUserInfo;

import network.ApiServiceFactory;

/**
 * Searches people by name (search/forward) and follows or unfollows one of the results
 * (follow/operation).
 */
public class LivePresenter extends BasePresenter<SearchUserView, SearchApi> {
    /**
     * Follow requests aren't part of the SearchApi model, so they get a service of their own.
     */
    private final FollowApi followServices = ApiServiceFactory.create(FollowApi.class);

    @Override
    protected SearchApi createModel() {
        return ApiServiceFactory.create(SearchApi.class);
    }

    /**
     * The first page of users whose names hold the query; needRole "1" asks for their roles too.
     */
    public void search(String needRole, String query) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("query", query);
        // Always page 1 with IntentExtras.PAGE_SIZE entries; this presenter asks for no later
        // pages.
        map.put("page", 1);
        map.put("need_role", needRole);
        map.put("page_size", IntentExtras.PAGE_SIZE);
        // Both the success and the failure callback hide this loading again.
        getView().showLoading(null);
        subscribe(model.searchBaseUsers(createBody(map)), new HttpObserver<HttpResult<BaseDataPager<BaseUserInfo>>>() {
            @Override
            protected void onSuccess(HttpResult<BaseDataPager<BaseUserInfo>> result) {
                // The view can be gone by the time the response arrives.
                if (getView() != null) {
                    getView().hideLoading();
                    getView().showSearchResult(result.data);
                }
            }

            @Override
            protected void onFail(String msg) {
                if (getView() != null) {
                    getView().hideLoading();
                    getView().showToast2(msg);
                }
            }
        });
    }

    /**
     * Unfollows a followed user, else follows; the row at position gets the new relation.
     */
    public void followUser(int position, BaseUserInfo user) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("influencer_id", user.guid);
        // 0 unfollows and 1 follows, chosen from the follow state the user held when the row was
        // tapped.
        map.put("action", user.isFollowed() ? 0 : 1);
        subscribe(followServices.followOperation(createBody(map)), new HttpObserver<HttpResult<ContactEntity>>() {
            @Override
            protected void onSuccess(HttpResult<ContactEntity> result) {
                if (getView() != null) {
                    // position is captured when the request is sent and handed back unchanged with
                    // the relation status from the response.
                    getView().updateRelationStatus(result.data.relation_status, position);
                }
            }

            @Override
            protected void onFail(String msg) {
                if (getView() != null) {
                    getView().showToast2(msg);
                }
            }
        });
    }
}
