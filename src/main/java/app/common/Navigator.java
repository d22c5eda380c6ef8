/*
 * Static entry points that start the app's screens with the extras each one expects, plus a few
 * toasts and dialogs. Login routing walks the user's profile fields to pick the first screen that
 * still needs input. Live entry checks the session held in UserSession and the
 * AgoraService.isWorking flag before opening the audience screen. The live-end openers replace the
 * current activity with the end screen without a transition. Camera and video screens start only
 * after a permission check, and openUrl and sendEmail catch a failed start.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;

import constants.IntentExtras;
import constants.Permissions;

import net.prilevel.app.R;
import net.prilevel.app.agora.AgoraService;
import net.prilevel.app.base.BaseActivity;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.PhotoViewEntry;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.ui.VideoRecorderActivity;
import net.prilevel.app.ui.WebViewActivity;
import net.prilevel.app.ui.live.LiveAudienceActivity;
import net.prilevel.app.ui.live.LiveEndActivity;
import net.prilevel.app.ui.live.LiveHostActivity;
import net.prilevel.app.ui.login.view.EditBirthdayActivity;
import net.prilevel.app.ui.login.view.EditEmailActivity;
import net.prilevel.app.ui.login.view.EditUsernameActivity;
import net.prilevel.app.ui.login.view.PreLoginActivity;
import net.prilevel.app.ui.me.EditFullNameActivity;
import net.prilevel.app.ui.me.EditProfileActivity;
import net.prilevel.app.ui.me.profie.ProfileActivity;
import net.prilevel.app.widget.dialog.CommonDialog;
import net.prilevel.app.widget.dialog.LiveThumbnailDialog;

import event.LoginCloseEvent;

import app.util.TextUtilsKt;

public class Navigator {

    public static boolean enabled = true;

    /**
     * Checks run in order and the first missing piece wins: birthday (0 means unset), then email,
     * then the name and provider test. Only a user with no oauth_provider and both names filled
     * goes on to the avatar and username checks; any other user, for example one with an
     * oauth_provider set, gets EditFullNameActivity.
     */
    public static void routeAfterLogin(final Context context, final UserInfoEntity user) {
        if (user.date_of_birth == 0) {
            startActivityClass(EditBirthdayActivity.class, context);
        } else if (TextUtils.isEmpty(user.email)) {
            startActivityClass(EditEmailActivity.class, context);
        } else if (TextUtils.isEmpty(user.oauth_provider)
                && !TextUtils.isEmpty(user.first_name)
                && !TextUtils.isEmpty(user.last_name)) {
            // A default avatar is detected by the path fragment in avatar_small and sends the user
            // to EditProfileActivity with the full user; otherwise a username_change of 0 opens
            // the username editor.
            if (user.avatar_small.contains("default/default_avatar")) {
                Intent intent = new Intent(context, EditProfileActivity.class);
                intent.putExtra(IntentExtras.USER_INFO, user);
                context.startActivity(intent);
            } else if (user.username_change == 0) {
                Intent intent = new Intent(context, EditUsernameActivity.class);
                intent.putExtra(IntentExtras.USERNAME, user.username);
                context.startActivity(intent);
            } else {
                // MainActivity is started with FROM_LOGIN, then LoginCloseEvent is posted on the
                // default EventBus for any subscriber to react to.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra(IntentExtras.FROM_LOGIN, true);
                context.startActivity(intent);
                org.greenrobot.eventbus.EventBus.getDefault().post(new LoginCloseEvent());
            }
        } else {
            startActivityClass(EditFullNameActivity.class, context);
        }
    }

    public static void openLiveAudience(Context context, int refer, String channelId) {

        // checkLogin has already started LoginActivity when it returns false, so nothing else
        // happens here.
        if (!UserSession.checkLogin(context)) {
            return;
        }

        // While AgoraService.isWorking is set, the user gets a toast instead of a second audience
        // screen.
        boolean resumeLive = (AgoraService.isWorking);
        if (!resumeLive) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", refer);
            // The refer value always goes in under "type"; the channel is added only when
            // non-empty, so the audience screen gets no channel key for null or empty ids.
            if (!TextUtils.isEmpty(channelId)) {
                bundle.putString("channel", channelId);
            }
            Intent intent = new Intent(context, LiveAudienceActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            ToastUtils.showLong(R.string.nehmen_lives_operations);
        }
    }

    /**
     * A link this app has nothing to open for is dropped: a message about one is taken away.
     */
    public static void hideEmptyMessage(Context context, String channelId) {
        // Both arguments go unused: ToastUtils.cancel takes down whatever toast is currently
        // showing.
        ToastUtils.cancel();
    }

    /**
     * A link to something this app can't show tells the user so.
     */
    public static void showEmptyMessage(Context context, String channelId) {
        ToastUtils.showLong(R.string.link_content_unavailable);
    }

    /**
     * Passes the entry serialized under "item", the same extras as openLiveAudienceFromItem;
     * unlike openLiveAudience there is no login or running-session check.
     */
    public static void openLiveAudienceFromEntity(Activity activity, BroadCastJoinEntity entry) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", entry);
        Intent intent = new Intent(activity, LiveAudienceActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openLiveAudienceFromItem(Activity activity, BroadCastJoinEntity entry) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", entry);
        Intent intent = new Intent(activity, LiveAudienceActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    public static void showPhotoLimitError(Activity activity, int maxSelectableCount, ArrayList<PhotoViewEntry> original) {
        // The limit toast appears only when original is empty; a non-empty list shows nothing.
        if (EmptyUtils.isEmpty(original)) {
            ToastUtils.showLong(StringResources.getStringRes(R.string.photo_upload_limit_size));
        }
    }


    public static void startVideoRecorder(BaseActivity activity, int requestCode) {
        // When hasPermission returns false nothing is started here.
        if (activity.hasPermission(Permissions.VIDEO_RECORD, 113)) {
            Intent intent = new Intent(activity, VideoRecorderActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startImageCapture(BaseActivity activity, int requestCode, File newFile) {
        if (activity.hasPermission(Permissions.CAMERA, 102)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri;
            // Before Android N a plain file URI is handed to the camera app. From N on, file URIs
            // shared across apps throw FileUriExposedException, so a FileProvider content URI is
            // used, and its authority must match the provider declared in the manifest.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(newFile);
            } else {
                uri = FileProvider.getUriForFile(activity, "com.photo.picker.prilevel", newFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Serves as the confirm callback of the house rules dialog; returning null satisfies the
     * Kotlin Unit return type, and the Boolean argument is ignored.
     */
    private static Unit finishIfNeeded(boolean finishWhenAccepted, Activity activity, Boolean it) {
        if (finishWhenAccepted) {
            activity.finish();
        }
        return null;
    }

    public static void openUrl(Context context, String url) {
        // The URL's scheme is normalized before parsing; any failure to start, such as no app able
        // to view the URI, is swallowed and the call does nothing.
        Uri uri = Uri.parse(TextUtilsKt.normalizeUrlScheme(url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    private static void startActivityClass(final Class targetClass, final Context context) {
        final Intent intent = new Intent(context, targetClass);
        context.startActivity(intent);
    }

    public static void openPreLogin(final Activity activity, boolean showBackBtn) {
        final Intent intent = new Intent(activity, PreLoginActivity.class);

        intent.putExtra(IntentExtras.SHOW_BACK_BUTTON, showBackBtn);

        // NEW_TASK with CLEAR_TASK removes every activity in the task so PreLoginActivity becomes
        // its root; finish and overridePendingTransition(0, 0) come right after startActivity so
        // both the switch and the close run without animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();

        activity.overridePendingTransition(0, 0);
    }

    public static void openWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void sendEmail(Context context, String address) {
        // The mailto URI limits matches to email apps, and the chooser lets the user pick one; a
        // failed start shows a short toast.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email)));
        } catch (Exception exception) {
            ToastUtils.showShort("Email app not installed");
        }
    }

    public static void showHouseRulesDialog(final Activity activity, final boolean finishWhenAccepted) {
        String string = activity.getString(R.string.live_rules);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(string);
        String rules = "regras da casa";
        // The link phrase is searched for literally in the localized text; if it is absent
        // (startIndex -1) no span is set and the dialog text has no link. For a match at index 10
        // the span covers 10 to 24, since the phrase is 14 characters.
        int startIndex = string.indexOf(rules);
        int endStartIndex = startIndex + rules.length();
        if (startIndex != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Navigator.openWebView(activity, "https://rules.example/regras-da-casa", "");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#1868FB"));
                    ds.setUnderlineText(false);
                }
            }, startIndex, endStartIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Touching outside can't dismiss the dialog, and LinkMovementMethod is set so taps reach
        // the ClickableSpan; without it the link text would not respond.
        new CommonDialog.Builder(activity)
                .setDesc(spannableString)
                .setDismissOnTouchOutside(false)
                .setDescMovementMethod(LinkMovementMethod.getInstance())
                .setConfirmTextRes(R.string.accept)
                .setConfirmClick(it -> finishIfNeeded(finishWhenAccepted, activity, it))
                .show();
    }

    /**
     * The live-end openers share this pattern: start LiveEndActivity with one or more boolean or
     * text extras, finish the current activity and suppress the transition. The empty bundle
     * passed to putExtras adds no extras.
     */
    public static void openLiveEndWithNotice(final Activity activity) {
        final Bundle bundle = new Bundle();
        final Intent intent = new Intent(activity, LiveEndActivity.class);
        intent.putExtra(IntentExtras.LIVE_END_NOTICE, true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    public static void openLiveEndAsHost(final Activity activity) {
        final Bundle bundle = new Bundle();
        final Intent intent = new Intent(activity, LiveEndActivity.class);
        intent.putExtra(IntentExtras.LIVE_END_AS_HOST, true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    public static void openLiveEndAsAudience(final Activity activity) {
        final Bundle bundle = new Bundle();
        final Intent intent = new Intent(activity, LiveEndActivity.class);
        // Differs from openLiveEndAsHost only in writing false to LIVE_END_AS_HOST.
        intent.putExtra(IntentExtras.LIVE_END_AS_HOST, false);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    public static void openLiveEndWithInfo(final Activity activity, final String title, final String content) {
        final Bundle bundle = new Bundle();
        final Intent intent = new Intent(activity, LiveEndActivity.class);
        // Title and content are passed as given, with no empty check.
        intent.putExtra(IntentExtras.LIVE_END_TITLE, title);
        intent.putExtra(IntentExtras.LIVE_END_CONTENT, content);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Leaves the live for the end screen when the user was put out of it; ended shows the ended
     * message.
     */
    public static void openLiveEndForced(final Activity activity, final boolean ended) {
        final Intent intent = new Intent(activity, LiveEndActivity.class);
        intent.putExtra(IntentExtras.LIVE_ENDED, ended);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    public static void openLiveEndWithReport(final Activity activity) {
        final Bundle bundle = new Bundle();
        final Intent intent = new Intent(activity, LiveEndActivity.class);
        intent.putExtra(IntentExtras.LIVE_END_REPORT, true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    public static LiveThumbnailDialog showLiveThumbnail(final AppCompatActivity activity, final BroadCastJoinEntity entry) {
        // Only type 1 starts the host screen directly, with the channel, the whole entry, type 1
        // and its rtmp value, and then returns null. Every other type, including 5, which
        // LiveTypeHelper also counts as live, opens a LiveThumbnailDialog that is shown and
        // returned, so callers must handle null.
        if (entry.type == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("channel", entry.channel_id);
            bundle.putSerializable("item", entry);
            bundle.putInt("type", 1);
            bundle.putInt("rtmp", entry.rtmp);
            Intent intent = new Intent(activity, LiveHostActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else {
            LiveThumbnailDialog liveThumbnailDialog = new LiveThumbnailDialog(activity, entry);
            liveThumbnailDialog.show();
            return liveThumbnailDialog;
        }
        return null;
    }

    public static void openProfile(final Activity activity, final String guid) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("guid", guid);
        activity.startActivity(intent);
    }
}
