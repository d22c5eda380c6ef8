/*
 * Runs the avatar step of profile setup: the user picks one image, crops it, and the presenter
 * uploads it. A tap on the avatar or camera area opens MediaPicker with request 3001. Its result
 * goes to UCrop, and UCrop's output path is handed to presenter.pickPhoto while a loading image
 * replaces the avatar and camera icons. The presenter answers through onSaveSuccess or showError,
 * which swap those icons back. A LoginCloseEvent posted on EventBus finishes the screen, so the
 * registration in initViews must be paired with the unregister in onDestroy.
 */
package net.prilevel.app.ui.me;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import app.common.EmptyUtils;
import app.common.Navigator;
import app.common.ScreenUtils;
import app.common.UserSession;

import contract.LoginView;

import storage.CacheDirs;
import constants.IntentExtras;
import constants.Permissions;

import event.LoginCloseEvent;

import app.profile.presenter.ProfilePresenter;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseMvpActivity;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.ui.login.view.EditUsernameActivity;
import net.prilevel.app.ucrop.UCrop;
import net.prilevel.app.utils.ImageFileUtils;
import net.prilevel.app.widget.FrescoImageView;
import net.prilevel.app.widget.dialog.ErrorToastDialog;
import net.prilevel.app.widget.mediapick.MediaPicker;
import net.prilevel.app.widget.mediapick.entity.MediaEntity;
import net.prilevel.app.widget.mediapick.utils.UriUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditProfileActivity extends BaseMvpActivity<ProfilePresenter> implements LoginView {
    @BindView(R.id.avatar_rlt)
    RelativeLayout rootLayout;
    @BindView(R.id.avatar_img)
    FrescoImageView mAvatarImage;

    @BindView(R.id.start_img)
    ImageView avatarImg;

    @BindView(R.id.register_start_loading_img)
    ImageView avatarLoadingImg;

    @BindView(R.id.camera_img)
    ImageView cameraImg;

    @BindView(R.id.login_title_tv)
    TextView titleTv;

    @BindView(R.id.login_content_tv)
    TextView contentTv;

    @BindView(R.id.login_btn_tv)
    TextView btnTv;

    /**
     * Filesystem path of the last cropped image; it is set before the upload starts and shown
     * locally in onSaveSuccess.
     */
    private String avatarPath;

    /**
     * Profile passed in through IntentExtras.USER_INFO; it stays null when the extra is absent, so
     * every write to it is null-guarded.
     */
    private UserInfoEntity userInfo;

    @Override
    protected int createLayout() {
        return R.layout.activity_profile_location;
    }


    @Override
    protected ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    /**
     * 弹窗显示错误信息
     */
    @Override
    public void showError(String error) {
        // Reverses the loading state set after a crop, so the user can pick an image again after a
        // failed upload.
        avatarLoadingImg.setVisibility(View.GONE);
        avatarImg.setVisibility(View.VISIBLE);
        cameraImg.setVisibility(View.VISIBLE);
        new ErrorToastDialog(this).setData(error).show();
    }


    @Override
    public void onUserInfoLoaded(UserInfoEntity userInfo) {

    }

    @Override
    public void initStatusBar() {
        ScreenUtils.setStatusBarTransparent(this);
    }

    @Override
    public void initViews() {
        super.initViews();
        ScreenUtils.setRootPadding(this,rootLayout);
        EventBus.getDefault().register(this);
        Navigator.enabled = false;
        preloadMedia();
        Serializable serializableExtra = getIntent().getSerializableExtra(IntentExtras.USER_INFO);
        if(serializableExtra != null){
            userInfo = (UserInfoEntity) serializableExtra ;
        }
    }

    private void preloadMedia() {
        // Request code 104 is matched in permissionsGranted, which calls this method again.
        if (hasPermission(Permissions.PRELOAD_MEDIA, 104)) {
            MediaPicker.preload(this);
        }
    }

    @OnClick({R.id.start_rlt, R.id.camera_layout})
    public void onAvatarClick() {
        openMediaPicker();
    }

    private void openMediaPicker() {
        // Limited to one item; request code 102 matches the branch in permissionsGranted that
        // repeats this picker call, and 3001 is the code onActivityResult checks.
        if (hasPermission(Permissions.PICK_MEDIA, 102)) {
            MediaPicker.create(this)
                    .setMaxPickNum(1)
                    .setMediaCanCrapture(true)
                    .setMediaType(1)
                    .forResult(3001);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request code of 0 is dropped before the media results are read.
        if (requestCode == 0) {
            return;
        }
        List<MediaEntity> mediaList = MediaPicker.obtainMediaResults(data);
        if (requestCode == 3001) {
            if (mediaList != null && mediaList.size() > 0) {
                File outputDir = new File(CacheDirs.getMediaDir(this));
                Uri srcUri = mediaList.get(0).getUri();
                // Images already under the media cache dir are cropped where they are; anything
                // else is first copied there as a JPG, so the crop source and output share
                // outputDir.
                if (!srcUri.getPath().startsWith(outputDir.getAbsolutePath())) {
                    // 从外部相册选择文件
                    srcUri = ImageFileUtils.copyUriToJpg(this, outputDir, srcUri);
                }
                // The timestamp gives each crop a new file name of the form crop_<millis>.jpeg, so
                // earlier crops are not overwritten.
                Uri destinationUri = Uri.fromFile(new File(outputDir.getAbsoluteFile(), "crop_" + System.currentTimeMillis() + ".jpeg"));
                UCrop uCrop = UCrop.of(srcUri, destinationUri);
                final UCrop.Options options = new UCrop.Options();
                options.setFreeStyleCropEnabled(true);
                // Equal width and height ratio (12:12) starts the crop frame square; free-style
                // cropping still lets the user resize the frame.
                options.withAspectRatio(12.0F, 12.0F);
                uCrop.withOptions(options);
                uCrop.start(this);
            }
        } else if (requestCode == UCrop.REQUEST_CROP && data != null) {
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri == null) {
                return;
            }
            if (EmptyUtils.isNotEmpty(resultUri)) {
                // The upload takes a file path, so the content URI is converted first; the loading
                // image stays until onSaveSuccess or showError.
                avatarPath = UriUtils.getPathForUri(this, resultUri);
                presenter.pickPhoto(this,avatarPath);
                avatarLoadingImg.setVisibility(View.VISIBLE);
                avatarImg.setVisibility(View.GONE);
                cameraImg.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onSaveSuccess(String code, String url) {
        // code and url come from the presenter's upload; the session keeps them, and
        // userInfo.avatar_small gets the same url below.
        UserSession.saveAvatar(this,code,url);
        avatarLoadingImg.setVisibility(View.GONE);
        cameraImg.setVisibility(View.VISIBLE);
        titleTv.setText(R.string.init_profile_surf);
        contentTv.setText(R.string.init_profile_stay_rent);
        btnTv.setText(R.string.init_profile_next);
        // Shows the locally cropped file from avatarPath instead of loading url back.
        mAvatarImage.setImageUri2(avatarPath);
        if(userInfo != null){
            userInfo.avatar_small = url ;
        }
    }

    /**
     * Back presses do nothing because super is not called; the shown code leaves this screen
     * through onLoginClose.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginClose(LoginCloseEvent event) {
        if (event != null) {
            finish();
        }
    }

    @OnClick(R.id.skip)
    public void skip(){
        onSaveAvatarClick();
    }


    @OnClick(R.id.next_tv)
    public void onSaveAvatarClick() {
        // Going on without the uploaded avatar clears avatar_small before moving to the username
        // step; skip takes this same path.
        if(userInfo != null){
            userInfo.avatar_small = "" ;
        }
        Intent intent = new Intent(this, EditUsernameActivity.class);
        startActivity(intent);
    }

    @Override
    public void permissionsGranted(int requestCode) {
        if (requestCode == 104) {
            preloadMedia();
        } else if (requestCode == 102) {
            MediaPicker.create(this)
                    .setMaxPickNum(1)
                    .setMediaCanCrapture(true)
                    .setMediaType(1)
                    .forResult(3001);
        }
    }
}
