/*
 * Declares a paged user search that posts to the same search/forward path as FollowApi.searchUser
 * but decodes BaseDataPager of BaseUserInfo.
 */
package app.api;

import io.reactivex.Observable;

import net.prilevel.app.entry.BaseDataPager;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.user.BaseUserInfo;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SearchApi {


    @POST("search/forward")
    Observable<HttpResult<BaseDataPager<BaseUserInfo>>> searchBaseUsers(@Body RequestBody body);
}
