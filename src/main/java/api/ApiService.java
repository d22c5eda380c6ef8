package api;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import app.api.UserApi2;

import net.prilevel.app.base.JsonBodyFactory;
import net.prilevel.app.entry.DefaultSettingEntity;
import net.prilevel.app.entry.GiftDetailEntity;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.entry.VersionEntity;

import network.ApiServiceFactory;

/**
 * The requests MainActivity makes when it starts: the system settings, the signed-in user, the
 * version check and the gift list. The caller subscribes and picks the threads.
 */
public class ApiService extends JsonBodyFactory {
    private final UserApi2 userServices = ApiServiceFactory.create(UserApi2.class);

    public Observable<HttpResult<DefaultSettingEntity>> fetchDefaultSetting() {
        return userServices.getSystemSetting();
    }

    public Observable<HttpResult<UserInfoEntity>> fetchUserInfo() {
        return userServices.getUserInfo();
    }

    public Observable<HttpResult<VersionEntity>> fetchVersion() {
        return userServices.checkVersion();
    }

    public Observable<HttpResult<List<GiftDetailEntity>>> fetchGiftList() {
        return userServices.getGiftList(createBody(new HashMap()));
    }
}
