/*
 * Retrofit declarations for sign-in; each posts a caller-built RequestBody and returns a cold
 * Observable that sends it on subscription.
 */
package app.api;

import io.reactivex.Observable;

import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.SendCodeEntity;
import net.prilevel.app.entry.UserInfoEntity;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginApi {
    /**
     * The three login variants all decode UserInfoEntity, while sendVerifySms decodes
     * SendCodeEntity.
     */
    @POST("user/oauthlogin")
    Observable<HttpResult<UserInfoEntity>> oauthLogin(@Body RequestBody oauthLginResqust);


    @POST("user/google-login")
    Observable<HttpResult<UserInfoEntity>> googleLogin(@Body RequestBody oauthLginResqust);


    @POST("user/login")
    Observable<HttpResult<UserInfoEntity>> login(@Body RequestBody oauthLginResqust);


    @POST("user/sendverifysms")
    Observable<HttpResult<SendCodeEntity>> sendVerifySms(@Body RequestBody oauthLginResqust);

}
