/*
 * Drives the sign-up, verification-code, password-reset and code-login requests for a LoginView.
 * Each public method shows a loading indicator, passes its arguments to the AccountService call of
 * the same name and subscribes an HttpObserver to the result. Each observer ends one of three
 * ways. On success it hides loading and hands the response's data to a view callback. A special
 * error whose code equals IntentExtras.CODE_INTERCEPT opens the rules dialog and is reported as
 * handled, while other special errors go to HttpObserver's default. On failure it hides loading
 * and shows the message. The service comes from createModel and is read through the inherited
 * model field.
 */
package app.account;

import app.mvp.AccountService;
import app.mvp.AccountServiceImpl;

import app.common.AnalyticsLogger;

import constants.IntentExtras;

import contract.LoginView;

import net.prilevel.app.base.BasePresenter;
import net.prilevel.app.base.HttpObserver;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.SendCodeEntity;
import net.prilevel.app.entry.UserInfoEntity;

public class AccountPresenter extends BasePresenter<LoginView, AccountService> {

    /**
     * Supplies the AccountServiceImpl instance that every request method later casts the model
     * field back to.
     */
    @Override
    protected AccountService createModel() {
        return new AccountServiceImpl();
    }

    public void register(String area,
                         String phone,
                         String verifyCode,
                         String username,
                         String firstName,
                         String lastName,
                         String password,
                         String gender,
                         String birthday) {
        getView().showLoading(null);
        // Casts model to AccountService, so that field must hold the AccountService that
        // createModel supplies. All fields are forwarded unchecked.
        subscribe(((AccountService) model).register(area,
                phone,
                verifyCode,
                username,
                firstName,
                lastName,
                password,
                gender,
                birthday
        ), new HttpObserver<HttpResult<UserInfoEntity>>() {
            @Override
            protected void onSuccess(HttpResult<UserInfoEntity> entity) {
                getView().hideLoading();
                // entity.data is handed over without a null check, so the view must cope with
                // whatever the response carries.
                getView().onRegisterSuccess(entity.data);
            }

            @Override
            public boolean onEspecialErrorAndIntercept(HttpResult<Object> entity) {
                // Returning true reports the error as handled here, so the base class's default
                // handling in the else branch is skipped for this code only.
                if (IntentExtras.CODE_INTERCEPT == entity.code) {
                    // The dialog is shown before loading is hidden, the same order used by all
                    // four observers.
                    getView().showRulesDialog();
                    getView().hideLoading();
                    return true;
                } else {
                    return super.onEspecialErrorAndIntercept(entity);
                }
            }

            @Override
            protected void onFail(String msg) {
                // Loading is hidden before the message is shown, so the indicator does not stay
                // over the error.
                getView().hideLoading();
                getView().showError(msg);
            }
        });
    }

    public void sendVerifyCode(String area, String phone) {
        getView().showLoading(null);
        subscribe(((AccountService)model).sendVerifyCode(area, phone)
                , new HttpObserver<HttpResult<SendCodeEntity>>() {
                    @Override
                    protected void onSuccess(HttpResult<SendCodeEntity> entity) {
                        getView().hideLoading();
                        // area and phone are the enclosing method's parameters, captured by the
                        // anonymous observer, so the view learns which number the code was sent
                        // to.
                        getView().onCodeSent(entity.data, area, phone);
                    }

                    @Override
                    public boolean onEspecialErrorAndIntercept(HttpResult<Object> entity) {
                        if (IntentExtras.CODE_INTERCEPT == entity.code) {
                            getView().showRulesDialog();
                            getView().hideLoading();
                            return true;
                        } else {
                            return super.onEspecialErrorAndIntercept(entity);
                        }
                    }

                    @Override
                    protected void onFail(String msg) {
            // Only this failure path in the presenter reports to AnalyticsLogger, and it logs the
            // message before the view is touched.
            AnalyticsLogger.smsError(msg);
                        getView().hideLoading();
                        getView().showError(msg);
                    }
                });
    }

    public void resetPassword(String area, String phone, String verifyCode, String newPassword) {
        getView().showLoading(null);
        subscribe(((AccountService) model).resetPassword(area, phone, verifyCode, newPassword
                ), new HttpObserver<HttpResult<UserInfoEntity>>() {
                    @Override
                    protected void onSuccess(HttpResult<UserInfoEntity> entity) {
                        getView().hideLoading();
                        // A successful reset is passed to onLoginSucceeded with the returned
                        // UserInfoEntity, so the view treats the reset response as a login result.
                        getView().onLoginSucceeded(entity.data);
                    }

                    @Override
                    public boolean onEspecialErrorAndIntercept(HttpResult<Object> entity) {
                        if (IntentExtras.CODE_INTERCEPT == entity.code) {
                            getView().showRulesDialog();
                            getView().hideLoading();
                            return true;
                        } else {
                            return super.onEspecialErrorAndIntercept(entity);
                        }
                    }

                    @Override
                    protected void onFail(String msg) {
                        getView().hideLoading();
                        getView().showError(msg);
                    }
                });
    }

        /**
         * Sends only the code, with no area or phone, and success goes to onLoginSuccess, a
         * different view callback from the onLoginSucceeded that resetPassword uses.
         */
        public void loginByCode(String verifyCode) {
        getView().showLoading(null);
        subscribe(((AccountService)model).loginByCode(verifyCode)
                , new HttpObserver<HttpResult<UserInfoEntity>>() {
                    @Override
                    protected void onSuccess(HttpResult<UserInfoEntity> entity) {
                        getView().hideLoading();
                        getView().onLoginSuccess(entity.data);
                    }

                    @Override
                    public boolean onEspecialErrorAndIntercept(HttpResult<Object> entity) {
                        if (IntentExtras.CODE_INTERCEPT == entity.code) {
                            getView().showRulesDialog();
                            getView().hideLoading();
                            return true;
                        } else {
                            return super.onEspecialErrorAndIntercept(entity);
                        }
                    }

                    @Override
                    protected void onFail(String msg) {
                        getView().hideLoading();
                        getView().showError(msg);
                    }
                });
    }
}
