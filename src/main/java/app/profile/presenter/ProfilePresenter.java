/*
 * Handles profile edits for a LoginView: the avatar, birthday, username and email. An avatar
 * change is a chain: pickPhoto downloads the image at a URL to a file, uploadAvatar posts that
 * file as multipart form data, and verifyAndUpdate saves the uploaded image's full-size link to
 * the profile. The other edits each send one field to the shared profile-setting endpoint and pass
 * the returned user info to the view. BasePresenter supplies the view, the model, subscribe and
 * createBody.
 */
package app.profile.presenter;

import android.content.Context;

import app.api.UserApi2;

import io.reactivex.Observable;

import contract.LoginView;
import profile.ProfileModel;
import profile.ProfileModelImpl;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import app.common.EmptyUtils;

import net.prilevel.app.base.BasePresenter;
import net.prilevel.app.base.HttpObserver;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.ImageEntity;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.utils.ImageDownloader;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import network.ApiServiceFactory;

public class ProfilePresenter extends BasePresenter<LoginView, ProfileModel> {

    @Override
    protected ProfileModel createModel() {
        // The inherited model field holds this object, and uploadImage and updateAvatar are called
        // on it after a cast to ProfileModel.
        return new ProfileModelImpl();
    }

    /**
     * Loading is shown first, but a download starts only when imgUrl is non-null and non-empty.
     * The downloaded file goes straight to uploadAvatar.
     */
    public void pickPhoto(Context context, String imgUrl) {
        getView().showLoading(null);
        if (imgUrl != null && !imgUrl.isEmpty()) {
            addDisposable(ImageDownloader.getInstance().setListener(new ImageDownloader.DownloadListener() {
                @Override
                public void onFileReady(File file, int requestCode) {
                    uploadAvatar(file);
                }

                @Override
                public void onError() {
                    getView().hideLoading();
                    getView().showError("Photo Error");
                }
            }).downloadAsync(context, imgUrl));
        }
    }

    /**
     * Sends the file under the form key image_file[] along with a type part set to avatar.
     */
    private void uploadAvatar(File portraitImg) {
        MultipartBody.Part avatarFile = createImagePart(portraitImg, "image_file[]");
        HashMap<String, RequestBody> postBody = new HashMap<>();
        postBody.put("type", RequestBody.create(MediaType.parse("multipart/form-data"), "avatar"));

        Observable<HttpResult<List<ImageEntity>>> avatarSetService = ((ProfileModel) model).uploadImage(postBody, avatarFile);

        subscribe(avatarSetService, new HttpObserver<HttpResult<List<ImageEntity>>>() {
            @Override
            protected void onFail(String errMsg) {
                getView().hideLoading();
                getView().showError(errMsg);
            }

            @Override
            protected void onSuccess(HttpResult<List<ImageEntity>> o) {
                // Loading is hidden as soon as the upload succeeds, so the follow-up save runs
                // without it. If the reply or its data list is empty, the chain stops silently;
                // otherwise only the first image is used.
                getView().hideLoading();
                final List<ImageEntity> imageRepo = o.data;
                if (EmptyUtils.isNotEmpty(o)
                        && EmptyUtils.isNotEmpty(o.data)) {
                    verifyAndUpdate(imageRepo.get(0).image, imageRepo.get(0).image_small);
                }
            }
        });
    }

    /**
     * The part is named keyName and takes the file's own name as its filename, so avatar.jpg is
     * sent as avatar.jpg under image_file[].
     */
    private MultipartBody.Part createImagePart(File userImage, String keyName) {
        RequestBody img = RequestBody.create(MediaType.parse("multipart/form-data"), userImage);
        return MultipartBody.Part.createFormData(keyName, userImage.getName(), img);
    }

    /**
     * Only the full-size link is saved to the profile. The small link is captured just so that
     * both links can be passed to onSaveSuccess.
     */
    private void verifyAndUpdate(String avatarLink, String userThumb) {
        final String imgHD = avatarLink;
        final String imgThumb = userThumb;
        subscribe(((ProfileModel) model).updateAvatar(imgHD), new HttpObserver<HttpResult<UserInfoEntity>>() {
            @Override
            protected void onFail(String errMsg) {
                getView().showError(errMsg);
            }

            @Override
            protected void onSuccess(HttpResult<UserInfoEntity> o) {
                getView().onSaveSuccess(imgHD, imgThumb);
            }
        });
    }

    /**
     * Integer division drops the sub-second part, so 1999 ms is sent as 1. The request goes
     * through ApiServiceFactory directly rather than the model.
     */
    public void updateBirthday(long timeStamp) {
        getView().showLoading(null);
        HashMap<String, Object> repo = new HashMap<>(4);
        // milliseconds to seconds
        repo.put("date_of_birth", timeStamp / 1000);
        Observable<HttpResult<UserInfoEntity>> result = ApiServiceFactory.create(UserApi2.class).updateProfileSetting(createBody(repo));
        subscribe(result, new HttpObserver<HttpResult<UserInfoEntity>>() {
            @Override
            protected void onFail(String errMsg) {
                getView().hideLoading();
                getView().showError(errMsg);
            }

            @Override
            protected void onSuccess(HttpResult<UserInfoEntity> o) {
                getView().hideLoading();
                getView().onLoginSuccess(o.data);
            }
        });
    }

    /**
     * Follows the same flow as updateBirthday with a single username field, sent as given.
     */
    public void updateUsername(String username) {
        getView().showLoading(null);
        HashMap<String, Object> repo = new HashMap<>();
        repo.put("username", username);
        Observable<HttpResult<UserInfoEntity>> result = ApiServiceFactory.create(UserApi2.class).updateProfileSetting(createBody(repo));
        subscribe(result, new HttpObserver<HttpResult<UserInfoEntity>>() {
            @Override
            protected void onFail(String errMsg) {
                getView().hideLoading();
                getView().showError(errMsg);
            }

            @Override
            protected void onSuccess(HttpResult<UserInfoEntity> o) {
                getView().hideLoading();
                getView().onLoginSuccess(o.data);
            }
        });
    }

    /**
     * Follows the same flow with a single email field.
     */
    public void updateEmail(String email) {
        getView().showLoading(null);
        HashMap<String, Object> repo = new HashMap<>();
        repo.put("email", email);
        Observable<HttpResult<UserInfoEntity>> result = ApiServiceFactory.create(UserApi2.class).updateProfileSetting(createBody(repo));
        subscribe(result, new HttpObserver<HttpResult<UserInfoEntity>>() {
            @Override
            protected void onFail(String errMsg) {
                getView().hideLoading();
                getView().showError(errMsg);
            }

            @Override
            protected void onSuccess(HttpResult<UserInfoEntity> o) {
                getView().hideLoading();
                getView().onLoginSuccess(o.data);
            }
        });
    }
}
