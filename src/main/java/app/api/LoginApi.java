package app.api;

import io.reactivex.o_2;

import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.SendCodeEntity;
import net.prilevel.app.entry.UserInfoEntity;

import nf.h0_2;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * oauthLogin, googleLogin and login all return UserInfoEntity, so code after any of them can
 * handle the result alike. sendVerifySms returns SendCodeEntity instead.
 */
public interface LoginApi {
    @POST("user/oauthlogin")
    o_2<HttpResult<UserInfoEntity>> oauthLogin(@Body h0_2 oauthLginResqust);


    @POST("user/google-login")
    o_2<HttpResult<UserInfoEntity>> googleLogin(@Body h0_2 oauthLginResqust);


    @POST("user/login")
    o_2<HttpResult<UserInfoEntity>> login(@Body h0_2 oauthLginResqust);


    @POST("user/sendverifysms")
    o_2<HttpResult<SendCodeEntity>> sendVerifySms(@Body h0_2 oauthLginResqust);

}
