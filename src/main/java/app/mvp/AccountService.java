package app.mvp;

import io.reactivex.Observable;

import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.SendCodeEntity;
import net.prilevel.app.entry.UserInfoEntity;

/**
 * The sign-in requests of AccountPresenter: a Facebook sign-in, a code texted to a phone, the
 * sign-in with that code, and a Google sign-in with the code Google gave.
 */
public interface AccountService {

    Observable<HttpResult<UserInfoEntity>> register(String accessToken, String provider, String oauthId,
                                                    String name, String email, String avatar,
                                                    String password, String firstName, String lastName);

    Observable<HttpResult<SendCodeEntity>> sendVerifyCode(String countryCode, String phone);

    Observable<HttpResult<UserInfoEntity>> resetPassword(String countryCode, String phone, String verifyCode,
                                                         String password);

    Observable<HttpResult<UserInfoEntity>> loginByCode(String serverAuthCode);
}
