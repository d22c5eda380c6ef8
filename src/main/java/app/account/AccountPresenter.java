package app.account;

import app.mvp.AccountService;
import app.mvp.AccountServiceImpl;
import app.mvp.BasePresenter;

import app.common.AnalyticsLogger;

import app.constant.IntentExtras;

import net.prilevel.app.base.HttpObserver;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.SendCodeEntity;
import net.prilevel.app.entry.UserInfoEntity;

/**
 * Each request calls showLoading first, and every outcome calls hideLoading: success, intercepted
 * code and failure.
 */
public class AccountPresenter extends BasePresenter {

    @Override
    protected AccountService createService() {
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
        // Casts agoraService to AccountService, so that field must hold the AccountService that
        // createService supplies. All fields are forwarded unchecked.
        subscribe(((AccountService) agoraService).register(area,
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
                getView().onRegisterSuccess(entity.data);
            }

            @Override
            public boolean onEspecialErrorAndIntercept(HttpResult<Object> entity) {
                // For CODE_INTERCEPT the view gets onSpecialError, and returning true skips the
                // observer's default handling. Other codes go to super. The same pattern repeats
                // in every request below.
                if (IntentExtras.CODE_INTERCEPT == entity.code) {
                    getView().onSpecialError();
                    getView().hideLoading();
                    return true;
                } else {
                    return super.onEspecialErrorAndIntercept(entity);
                }
            }

            @Override
            protected void onFail(String msg) {
                getView().hideLoading();
                getView().onRequestFailed(msg);
            }
        });
    }

    public void sendVerifyCode(String area, String phone) {
        getView().showLoading(null);
        subscribe(((AccountService)agoraService).sendVerifyCode(area, phone)
                , new HttpObserver<HttpResult<SendCodeEntity>>() {
                    @Override
                    protected void onSuccess(HttpResult<SendCodeEntity> entity) {
                        getView().hideLoading();
                        // area and phone are echoed back to the view with the result.
                        getView().onSendCodeSuccess(entity.data, area, phone);
                    }

                    @Override
                    public boolean onEspecialErrorAndIntercept(HttpResult<Object> entity) {
                        if (IntentExtras.CODE_INTERCEPT == entity.code) {
                            getView().onSpecialError();
                            getView().hideLoading();
                            return true;
                        } else {
                            return super.onEspecialErrorAndIntercept(entity);
                        }
                    }

                    @Override
                    protected void onFail(String msg) {
            // Only this request reports failures to AnalyticsLogger.smsError, before loading is
            // hidden.
            AnalyticsLogger.smsError(msg);
                        getView().hideLoading();
                        getView().onRequestFailed(msg);
                    }
                });
    }

    public void resetPassword(String area, String phone, String verifyCode, String newPassword) {
        getView().showLoading(null);
        subscribe(((AccountService) agoraService).resetPassword(area, phone, verifyCode, newPassword
                ), new HttpObserver<HttpResult<UserInfoEntity>>() {
                    @Override
                    protected void onSuccess(HttpResult<UserInfoEntity> entity) {
                        getView().hideLoading();
                        getView().onResetPasswordSuccess(entity.data);
                    }

                    @Override
                    public boolean onEspecialErrorAndIntercept(HttpResult<Object> entity) {
                        if (IntentExtras.CODE_INTERCEPT == entity.code) {
                            getView().onSpecialError();
                            getView().hideLoading();
                            return true;
                        } else {
                            return super.onEspecialErrorAndIntercept(entity);
                        }
                    }

                    @Override
                    protected void onFail(String msg) {
                        getView().hideLoading();
                        getView().onRequestFailed(msg);
                    }
                });
    }

        /**
         * Only the code is sent; area and phone are not part of this request.
         */
        public void loginByCode(String verifyCode) {
        getView().showLoading(null);
        subscribe(((AccountService)agoraService).loginByCode(verifyCode)
                , new HttpObserver<HttpResult<UserInfoEntity>>() {
                    @Override
                    protected void onSuccess(HttpResult<UserInfoEntity> entity) {
                        getView().hideLoading();
                        getView().onLoginByCodeSuccess(entity.data);
                    }

                    @Override
                    public boolean onEspecialErrorAndIntercept(HttpResult<Object> entity) {
                        if (IntentExtras.CODE_INTERCEPT == entity.code) {
                            getView().onSpecialError();
                            getView().hideLoading();
                            return true;
                        } else {
                            return super.onEspecialErrorAndIntercept(entity);
                        }
                    }

                    @Override
                    protected void onFail(String msg) {
                        getView().hideLoading();
                        getView().onRequestFailed(msg);
                    }
                });
    }
}
