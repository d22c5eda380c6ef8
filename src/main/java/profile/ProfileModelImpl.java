/*
 * Serves ProfileModel through the UserApi2 Retrofit service. The image upload is passed straight
 * through as multipart, and the avatar change is sent as a body holding only the avatar field.
 */
package profile;

import app.api.UserApi2;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import net.prilevel.app.base.JsonBodyFactory;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.ImageEntity;
import net.prilevel.app.entry.UserInfoEntity;

import network.ApiServiceFactory;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads through user/uploadmedia and saves the avatar through user/profilesetting.
 */
public class ProfileModelImpl extends JsonBodyFactory implements ProfileModel {
    /**
     * Built once per model from ApiServiceFactory, so every call carries the signed-in user's
     * token and language headers.
     */
    private final UserApi2 userServices = ApiServiceFactory.create(UserApi2.class);

    @Override
    public Observable<HttpResult<List<ImageEntity>>> uploadImage(HashMap<String, RequestBody> params, MultipartBody.Part file) {
        return userServices.uploadMedia(params, file);
    }

    @Override
    public Observable<HttpResult<UserInfoEntity>> updateAvatar(String avatar) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("avatar", avatar);
        // createBody is inherited from JsonBodyFactory; the map holds the avatar key alone.
        return userServices.updateProfileSetting(createBody(map));
    }
}
