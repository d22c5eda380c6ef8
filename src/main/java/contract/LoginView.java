package contract;

import net.prilevel.app.base.LoadingView;
import net.prilevel.app.entry.SendCodeEntity;
import net.prilevel.app.entry.UserInfoEntity;

/**
 * The screen side of AccountPresenter and ProfilePresenter: the sign-in screens and the sign-up
 * steps. Each screen overrides what its presenter reports to it; the rest do nothing.
 */
public interface LoginView extends LoadingView {

    default void showMessage(String message) {
    }

    /**
     * A failed request. Screens without an error view of their own show it as a message.
     */
    default void showError(String error) {
        showMessage(error);
    }

    /**
     * The server refused the account under the house rules.
     */
    default void showRulesDialog() {
    }

    default void onCodeSent(SendCodeEntity entity, String countryCode, String phone) {
    }

    /**
     * Signed in with Google, or a profile step saved.
     */
    default void onLoginSuccess(UserInfoEntity userInfoEntity) {
    }

    /**
     * Signed in with the phone and the texted code.
     */
    default void onLoginSucceeded(UserInfoEntity userInfoEntity) {
    }

    default void onLoginFailure(String code, String message) {
    }

    /**
     * Signed in with Facebook.
     */
    default void onRegisterSuccess(UserInfoEntity userInfoEntity) {
    }

    default void onUserInfoFetched(UserInfoEntity userInfoEntity) {
    }

    default void onUserInfoLoaded(UserInfoEntity userInfoEntity) {
    }

    default void onAccountChecked(UserInfoEntity userInfoEntity) {
    }

    default void onAccountUpdated(UserInfoEntity userInfoEntity) {
    }

    /**
     * The uploaded avatar, full size and small, is now the user's.
     */
    default void onSaveSuccess(String avatar, String avatarSmall) {
    }
}
