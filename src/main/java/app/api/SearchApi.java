package app.api;

import io.reactivex.o_2;

import net.prilevel.app.entry.BaseDataPager;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.user.BaseUserInfo;

import nf.h0_2;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SearchApi {


    /**
     * This is the same search/forward path as FollowApi.searchUser, read here as a paged
     * BaseUserInfo list.
     */
    @POST("search/forward")
    o_2<HttpResult<BaseDataPager<BaseUserInfo>>> searchBaseUsers(@Body h0_2 body);
}
