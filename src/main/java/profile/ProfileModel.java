package profile;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.ImageEntity;
import net.prilevel.app.entry.UserInfoEntity;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The avatar requests of ProfilePresenter: upload an image, then make it the user's avatar.
 */
public interface ProfileModel {

    Observable<HttpResult<List<ImageEntity>>> uploadImage(HashMap<String, RequestBody> params, MultipartBody.Part file);

    Observable<HttpResult<UserInfoEntity>> updateAvatar(String avatar);
}
