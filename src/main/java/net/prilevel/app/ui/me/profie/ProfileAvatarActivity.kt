/*
 * Lets the user replace their profile picture with a camera shot or a picked image, crops it to a
 * circular square, previews it and uploads it through ProfileViewModel when Save is pressed.
 * Camera (request 28) and picker (request 29) results both pass into startCrop, and the UCrop
 * result is the only place imagePath is set. The save button, the success dialog and the result
 * returned to the caller all read that shared field. The activity is registered on EventBus from
 * initViews until onDestroy and closes when a LoginCloseEvent arrives.
 */
package net.prilevel.app.ui.me.profie

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.LinearLayout
import app.common.EmptyUtils
import app.common.Navigator
import app.common.ScreenUtils
import app.common.UserSession
import storage.CacheDirs
import constants.IntentExtras
import constants.Permissions
import app.moderation.ProfileViewModel
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import net.prilevel.app.R
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.ucrop.UCrop
import net.prilevel.app.utils.ImageFileUtils
import net.prilevel.app.widget.FrescoImageView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.dialog.CommonDialog
import net.prilevel.app.widget.mediapick.MediaPicker
import net.prilevel.app.widget.mediapick.utils.UriUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import event.LoginCloseEvent
import java.io.File
import java.util.ArrayList

class ProfileAvatarActivity : BaseActivity() {

    override fun createLayout() = R.layout.activity_profile_avatar

    /**
     * Holds the capture target between launchCamera and onActivityResult, which reads this field
     * for request 28 instead of anything in the returned intent.
     */
    private var cameraFile: File? = null
    /**
     * Stays null until a crop succeeds, so Save with nothing cropped just closes the screen
     * without uploading.
     */
    private var imagePath: String? = null

    private val viewModel: ProfileViewModel by inject()

    override fun initStatusBar() {
        ScreenUtils.setStatusBar(this, false)
    }

    override fun initViews() {
        super.initViews()
        // Paired with the unregister in onDestroy; onLoginClose only receives events while
        // registered.
        EventBus.getDefault().register(this)

        findViewById<ImageView>(R.id.iv_avatar_camera).setOnClickListener {
            launchCamera()
        }

        findViewById<NormalTextView>(R.id.iv_avatar_pick).setOnClickListener {
            requestPickPermission()
        }

        findViewById<LinearLayout>(R.id.bt_avatar_save).setOnClickListener {
            if (imagePath == null) {
                finish()
            } else {
                viewModel.pickAvatar(this, imagePath!!)
            }
        }

        viewModel.loadingLiveData.observe(this) { isLoading ->
            if (isLoading) {
                showBaseLoading(null)
            } else {
                hideBaseLoading()
            }
        }

        viewModel.toastLiveData.observe(this) {
            CommonDialog.Builder(this)
                .let { dialog ->
                    dialog.setTitle(getString(R.string.dialog_success_title))
                    dialog.setDesc(it)
                    dialog.setConfirmText(getString(R.string.dialog_success_confirm))
                    dialog.setConfirmClick {
                        val intent = Intent()
                        // Returns an empty string rather than null when no cropped path exists.
                        intent.putExtra(IntentExtras.EXTRA_RESULT, imagePath ?: "")
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                    dialog.show()
                }
        }

        viewModel.errorLiveData.observe(this) { errorMessage ->
            CommonDialog.Builder(this)
                .let { dialog ->
                    dialog.setTitle(getString(R.string.dialog_err_title))
                    dialog.setDesc(errorMessage)
                    dialog.setConfirmText(getString(R.string.dialog_err_confirm))
                    dialog.show()
                }
        }

        // The current avatar is shown only when the user has one; avatar_small is attached as a
        // low-resolution placeholder only when ImageRequest.fromUri returns non-null for it.
        if (UserSession.getUserInfo(this).avatar.isNotEmpty()) {
            val controller = Fresco
                .newDraweeControllerBuilder()
                .apply { ImageRequest.fromUri(UserSession.getUserInfo(this@ProfileAvatarActivity).avatar_small)?.let { setLowResImageRequest(it) } }
                .setImageRequest(ImageRequest.fromUri(UserSession.getUserInfo(this).avatar))
                .setOldController(findViewById<FrescoImageView>(R.id.iv_avatar_preview).controller)
                .build()
            findViewById<FrescoImageView>(R.id.iv_avatar_preview).controller = controller
        }
        // This class's permissionsGranted acts only on code 102, so the preload here runs only if
        // hasPermission reports storage as already granted.
        if (hasPermission(Permissions.STORAGE, 104)) {
            MediaPicker.preload(this)
        }
    }

    private fun launchCamera() {
        val cameraCacheDir = File(CacheDirs.getCachePath(this))

        //create camera file
        val cameraFile = File(cameraCacheDir, "${System.currentTimeMillis()}.jpeg")
        this.cameraFile = cameraFile
        // Request code 28 must match the camera branch in onActivityResult.
        Navigator.startImageCapture(this, 28, cameraFile)
    }

    private fun requestPickPermission() {
        // Code 102 is what permissionsGranted checks to open the picker once the user grants
        // access.
        if (hasPermission(Permissions.CAMERA_AND_STORAGE, 102)) {
            openMediaPicker()
        }
    }

    private fun openMediaPicker() {
        MediaPicker.create(this)
            .setMaxPickNum(1)
            .setMediaType(1)
            .setMediaCanCrapture(true)
            .forResult(29)
    }

    override fun permissionsGranted(requestCode: Int) {
        super.permissionsGranted(requestCode)
        if (102 == requestCode) {
            openMediaPicker()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Read for every request code but used only in the picker branch.
        val mediaEntityList = MediaPicker.obtainMediaResults(data)
        // Request codes must match the launches: 28 is camera, 29 is picker, REQUEST_CROP is the
        // crop output.
        if (requestCode == 28) {
            // A cancelled or failed capture does nothing; on success the crop output goes to the
            // same cache directory as the capture.
            if (resultCode == RESULT_OK) cameraFile?.let { startCrop(Uri.fromFile(it), File(CacheDirs.getCachePath(this))) }
        } else if (requestCode == 29) {
            if (null != mediaEntityList && mediaEntityList.size > 0) {
                val cropCacheDir = File(CacheDirs.getCachePath(this))
                var uri = mediaEntityList[0].uri
                // Picks from outside the cache directory are copied there as JPEG first, so crop
                // input always comes from that directory; uri.path!! throws for a URI without a
                // path.
                if (!uri.path!!.startsWith(cropCacheDir.absolutePath)) {
                    uri =
                        ImageFileUtils.copyUriToJpg(this, cropCacheDir, uri)
                }
                startCrop(uri, cropCacheDir)
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (data == null)
                return
            // A missing crop output returns silently and leaves any earlier imagePath in place.
            val resultUri = UCrop.getOutput(data) ?: return
            if (EmptyUtils.isNotEmpty(resultUri)) {
                val images = ArrayList<String>()
                images.add(UriUtils.getPathForUri(this, resultUri))
                // done with cropping image, refresh the view
                if (EmptyUtils.isNotEmpty(images)) {
                    // The converted file path is stored for Save and shown in the preview.
                    imagePath = images[0]
                    findViewById<FrescoImageView>(R.id.iv_avatar_preview).setImageUri2(images[0])
                }
            }
        }
    }

    private fun startCrop(uri: Uri, cropCacheDir: File) {
        // The "crop_" prefix plus timestamp keeps the crop output distinct from capture files in
        // the same directory.
        val destUri = Uri.fromFile(
            File(
                cropCacheDir.absoluteFile,
                "crop_" + System.currentTimeMillis() + ".jpeg"
            )
        )
        val options = UCrop.Options()
        options.setCircleDimmedLayer(true)
        // A 12:12 ratio is a square, and the circular dimmed overlay shows how it will look as a
        // round avatar.
        options.withAspectRatio(12F, 12F)
        UCrop.of(uri, destUri)
            .withOptions(options)
            .start(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginClose(loginCloseEvent: LoginCloseEvent?) {
        // Null events are ignored, so only a delivered LoginCloseEvent closes the screen.
        if (loginCloseEvent != null) {
            finish()
        }
    }

}
