/*
 * Each method packs its arguments into a map under the server's snake_case field names and turns
 * the map into a request body with the inherited createBody. It then returns the matching LoginApi
 * call as an Observable. The API is created once per instance, when the instance is constructed.
 */
package app.mvp;

import app.api.LoginApi;

import io.reactivex.Observable;

import java.util.HashMap;

import net.prilevel.app.base.JsonBodyFactory;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.SendCodeEntity;
import net.prilevel.app.entry.UserInfoEntity;

import network.ApiServiceFactory;

/**
 * Sends the sign-in requests through LoginApi: user/oauthlogin, user/sendverifysms, user/login
 * and user/google-login.
 */
public class AccountServiceImpl extends JsonBodyFactory implements AccountService {
    private final LoginApi loginServices = ApiServiceFactory.create(LoginApi.class);

    @Override
    public Observable<HttpResult<UserInfoEntity>> register(String accessToken, String provider, String oauthId,
                                                           String name, String email, String avatar,
                                                           String password, String firstName, String lastName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("access_token", accessToken);
        map.put("oauth_provider", provider);
        map.put("oauth_id", oauthId);
        map.put("name", name);
        map.put("email", email);
        map.put("avatar", avatar);
        map.put("password", password);
        map.put("first_name", firstName);
        // name and the separate first and last names are all sent, each under its own key.
        map.put("last_name", lastName);
        return loginServices.oauthLogin(createBody(map));
    }

    @Override
    public Observable<HttpResult<SendCodeEntity>> sendVerifyCode(String countryCode, String phone) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("country_code", countryCode);
        map.put("cellphone", phone);
        // The country code travels in its own field, beside the number.
        return loginServices.sendVerifySms(createBody(map));
    }

    @Override
    public Observable<HttpResult<UserInfoEntity>> resetPassword(String countryCode, String phone, String verifyCode,
                                                                String password) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("country_code", countryCode);
        map.put("cellphone", phone);
        map.put("code", verifyCode);
        map.put("password", password);
        // The phone, the texted code and the password go to the login call, whose answer is the
        // signed-in user.
        return loginServices.login(createBody(map));
    }

    @Override
    public Observable<HttpResult<UserInfoEntity>> loginByCode(String serverAuthCode) {
        HashMap<String, Object> map = new HashMap<>();
        // The Google server auth code uses the same code key as the texted code above, but goes to
        // a different endpoint.
        map.put("code", serverAuthCode);
        return loginServices.googleLogin(createBody(map));
    }
}
