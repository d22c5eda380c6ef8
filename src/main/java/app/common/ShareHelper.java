/*
 * Builds a share for a live and sends it to the channel the user tapped. createBranchShareDialog
 * wires the sheet's taps to shareLive, which asks Branch for a short link that carries the live's
 * metadata. It then calls send with that link, or with null when there is no Branch instance or
 * the link fails. send writes the message and routes it by channel: the clipboard, an email app,
 * SharePreviewActivity for Instagram, or a plain-text send aimed at one app's package.
 * startChooser opens it and retries with the package cleared when that app is missing.
 */
package app.common;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import net.prilevel.app.R;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.JumpEntity;
import net.prilevel.app.ui.live.SharePreviewActivity;
import net.prilevel.app.widget.dialog.BranchBottomDialog;

/**
 * Shares a live: a Branch link that opens the live (linkPage "live", the host's guid as userId and
 * the channel id as canonical identifier, which MainActivity's deep link handling reads back),
 * handed to the share target the user picked.
 */
public class ShareHelper {

    /**
     * Value of the open-window metadata key, which marks the link as one that leads to a live.
     */
    private static final String LINK_PAGE_LIVE = "live";

    /**
     * The share sheet of a live; the live passed to showDialog is the one shared, else this one.
     */
    public static BranchBottomDialog createBranchShareDialog(Context context, BroadCastJoinEntity live) {
        // The sheet's callback passes the tapped channel and an item; a null item falls back to
        // the live given here, and index is not used.
        return new BranchBottomDialog(context, (inviteChannel, item, index) ->
                shareLive(context, item != null ? item : live, inviteChannel));
    }

    /**
     * Builds the live's link for the given channel (whatsapp, instagram, facebook, twitter, email,
     * copy) and hands it on. Without a Branch session the text goes out without a link.
     */
    public static void shareLive(Context context, BroadCastJoinEntity live, String inviteChannel) {
        if (Branch.getInstance() == null) {
            send(context, live, inviteChannel, null);
            return;
        }
        ContentMetadata metadata = new ContentMetadata();
        metadata.addCustomMetadata(JumpEntity.SHARE_PARA_OPEN_WINDOW, LINK_PAGE_LIVE);
        // A live without user info gets no guid, so its link carries only the page and the channel
        // id.
        if (live.user_info != null) {
            metadata.addCustomMetadata(JumpEntity.SHARE_PARA_GUID, live.user_info.guid);
        }
        BranchUniversalObject content = new BranchUniversalObject()
                .setCanonicalIdentifier(live.channel_id)
                .setTitle(live.title)
                .setContentDescription(live.description)
                .setContentImageUrl(live.cover_image)
                .setContentMetadata(metadata);
        LinkProperties properties = new LinkProperties()
                .setChannel(inviteChannel)
                .setFeature("share");
        // Any link error becomes a null url, so the share still goes out, only without the link.
        content.generateShortUrl(context, properties, (url, error) ->
                send(context, live, inviteChannel, error == null ? url : null));
    }

    private static void send(Context context, BroadCastJoinEntity live, String inviteChannel, String url) {
        // With no user info the host name is empty, and the text still formats.
        String name = live.user_info == null ? "" : live.user_info.username;
        String text = context.getString(R.string.share_live_text, name, live.title);
        if (!TextUtils.isEmpty(url)) {
            text = text + "\n" + url;
        }
        // inviteChannel must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (inviteChannel) {
            case "copy":
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // With a link the clipboard holds only the link; without one it holds the whole
                // message.
                clipboard.setPrimaryClip(ClipData.newPlainText(live.title, TextUtils.isEmpty(url) ? text : url));
                ToastUtils.showShort(R.string.share_link_copied);
                break;
            case "email":
                // SENDTO with a bare mailto: URI is answered only by email apps.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                mail.putExtra(Intent.EXTRA_SUBJECT, live.title);
                mail.putExtra(Intent.EXTRA_TEXT, text);
                startChooser(context, mail);
                break;
            case "instagram":
                // Instagram takes a picture: SharePreviewActivity draws the live's card and shares it.
                Intent preview = new Intent(context, SharePreviewActivity.class);
                // Null when no link could be made.
                preview.putExtra("url", url);
                preview.putExtra("cover", live.cover_image);
                preview.putExtra("title", live.title);
                preview.putExtra("type", live.type);
                // Type 1 shows the live's start time; any other type shows its scheduled time.
                preview.putExtra("time", live.type == 1 ? live.live_start_time : live.scheduled_time);
                if (live.user_info != null) {
                    preview.putExtra("avatar", live.user_info.avatar_small);
                    preview.putExtra("username", live.user_info.username);
                    preview.putExtra("guid", live.user_info.guid);
                }
                context.startActivity(preview);
                break;
            default:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, text);
                // whatsapp, facebook and twitter aim the send at that app; any other channel
                // leaves it open to every app that takes text.
                String target = packageOf(inviteChannel);
                if (target != null) {
                    share.setPackage(target);
                }
                startChooser(context, share);
                break;
        }
    }

    private static String packageOf(String inviteChannel) {
        switch (inviteChannel) {
            case "whatsapp":
                return "com.whatsapp";
            case "facebook":
                return "com.facebook.katana";
            case "twitter":
                return "com.twitter.android";
            default:
                return null;
        }
    }

    private static void startChooser(Context context, Intent intent) {
        // An intent aimed at a package goes straight to that app; an open intent is wrapped in an
        // untitled chooser.
        Intent chooser = intent.getPackage() != null ? intent : Intent.createChooser(intent, null);
        // Starting an activity from a non-activity context needs a new task.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            // Only a targeted intent retries: clearing its package sends it to the chooser on the
            // second pass, so the recursion runs at most once more. An open intent that finds no
            // app rethrows.
            if (intent.getPackage() == null) {
                throw e;
            }
            intent.setPackage(null);
            startChooser(context, intent);
        }
    }
}
