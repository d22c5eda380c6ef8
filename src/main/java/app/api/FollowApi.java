/*
 * Retrofit endpoints for user search and follow actions; each method returns a cold RxJava
 * Observable that sends its POST only when subscribed and emits the reply wrapped in HttpResult.
 */
package app.api;

import io.reactivex.Observable;

import net.prilevel.app.entry.ContactEntity;
import net.prilevel.app.entry.GetFollowListEntity;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.RequestSearchUserEntity;
import net.prilevel.app.entry.live.LiveAudienceList;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FollowApi {

//搜索用户列表
    @POST("search/forward")
    Observable<HttpResult<LiveAudienceList>> searchUser(@Body RequestSearchUserEntity requestSearchUserEntity);

//    关注相关操作
    @POST("follow/operation")
    Observable<HttpResult<ContactEntity>> followOperation(@Body RequestBody requestSearchUserEntity);

    /**
     * The typed entity body is serialized by the Retrofit converter, while followOperation takes a
     * RequestBody the caller has already built.
     */
    @POST("follow/list")
    Observable<HttpResult<LiveAudienceList>> getFollowList(@Body GetFollowListEntity getFollowListEntity) ;


}
