/*
 * Static helpers that build chat payloads for a live room. The JsonObject builders make outgoing
 * messages and fill in the sender from the signed-in user's stored profile. The ChatTxtEntity
 * builders make local chat lines tagged with a numeric type (5001, 5002 or 5004) and text from a
 * fixed string or a string resource. jumpProfile opens ProfileActivity for a given user guid.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

import app.common.UserSession;

import net.prilevel.app.R;
import net.prilevel.app.app.App;
import net.prilevel.app.entry.AudienceEntity;
import net.prilevel.app.entry.ChatTxtEntity;
import net.prilevel.app.entry.ReportNumEntity;
import net.prilevel.app.entry.ShareLinkEntity;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.ui.me.profie.ProfileActivity;

public class MessageUtils {

    /**
     * Sender fields come from UserSession's stored profile, with the small avatar; the result
     * holds guid, username, avatar, content and my_role.
     */
    public static JsonObject getSendMsg(Context context, String content, int my_role) {
        UserInfoEntity userInfo = UserSession.getUserInfo(context);
        JsonObject msg = new JsonObject();
        msg.addProperty("guid", userInfo.guid);
        msg.addProperty("username", userInfo.username);
        msg.addProperty("avatar", userInfo.avatar_small);
        msg.addProperty("content", content);
        msg.addProperty("my_role", my_role);
        return msg;
    }


    /**
     * Builds the same payload as the Context version, but reads the profile through App.instance.
     */
    public static JsonObject getSendMsg(String content, int my_role) {
        UserInfoEntity userInfo = UserSession.getUserInfo(App.instance);
        JsonObject msg = new JsonObject();
        msg.addProperty("guid", userInfo.guid);
        msg.addProperty("username", userInfo.username);
        msg.addProperty("avatar", userInfo.avatar_small);
        msg.addProperty("content", content);
        msg.addProperty("my_role", my_role);
        return msg;
    }


    /**
     * state picks the text: 0 invite, 1 joined, 2 left. Any other value leaves content unset, yet
     * still returns the entity with type 5001, that state, and the avatar and guid.
     */
    public static ChatTxtEntity getCoHostTextMsg(Context context, AudienceEntity entity, int state/*0邀请,1进入,2退出*/) {
        ChatTxtEntity txtEntity = new ChatTxtEntity();
        txtEntity.type = 5001;
        txtEntity.cohost_state = state;
        txtEntity.avatar = entity.avatar;
        txtEntity.guid = entity.guid;

        switch (state) {
            case 0:
                txtEntity.content = entity.username + " quer entrar de penetra";
                break;
            case 1:
                txtEntity.content = entity.username + " entrou de penetra";
                break;
            case 2:
                txtEntity.content = entity.username + " deixou de ser penetra";
                break;
        }
        return txtEntity;
    }


    /**
     * Type 5002 line whose text and avatar are copied straight from the report entity.
     */
    public static ChatTxtEntity getReportTextMsg(ReportNumEntity entity) {
        ChatTxtEntity textEntity = new ChatTxtEntity();
        textEntity.type = 5002;
        textEntity.content = entity.getContent();
        textEntity.avatar = entity.getAvatar();
        return textEntity;
    }

    /**
     * Carries only like_num; no sender fields are added.
     */
    public static JsonObject getSendLikeCountMsg(int num) {
        JsonObject msg = new JsonObject();
        msg.addProperty("like_num", num);
        return msg;
    }

    /**
     * Unlike getSendMsg, this puts type 1001 into the payload, uses the full-size avatar and adds
     * no my_role.
     */
    public static JsonObject getSendTipMsg(Context context, String message) {
        UserInfoEntity userInfo = UserSession.getUserInfo(context);
        JsonObject msg = new JsonObject();
        msg.addProperty("guid", userInfo.guid);
        msg.addProperty("type", 1001);
        msg.addProperty("username", userInfo.username);
        msg.addProperty("avatar", userInfo.avatar);
        msg.addProperty("content", message);
        return msg;
    }

    public static ChatTxtEntity getLinkClicked(ShareLinkEntity entity) {
        ChatTxtEntity chatTxtEntity = new ChatTxtEntity();
        chatTxtEntity.type = 5004;
        chatTxtEntity.avatar = entity.avatar_small;
        chatTxtEntity.guid = entity.user_id;
        // The link_clicked resource is formatted with the username first and the link name second.
        chatTxtEntity.content = App.getInstance().getString(R.string.link_clicked, entity.username, entity.url_name);
        return chatTxtEntity;
    }

    /**
     * Kick and mute notices share type 5001 with co-host lines but set neither cohost_state nor
     * guid.
     */
    public static ChatTxtEntity getSomeoneKick(Context context, String avatar, String username) {
        ChatTxtEntity txtEntity = new ChatTxtEntity();
        txtEntity.type = 5001;
        txtEntity.avatar = avatar;
        txtEntity.content = context.getString(R.string.live_kill_user_success, username);
        return txtEntity;
    }

    /**
     * Same shape as the kick notice; only the string resource differs.
     */
    public static ChatTxtEntity getSomeoneMuted(Context context, String avatar, String username) {
        ChatTxtEntity txtEntity = new ChatTxtEntity();
        txtEntity.type = 5001;
        txtEntity.avatar = avatar;
        txtEntity.content = context.getString(R.string.live_mute_user_success, username);
        return txtEntity;
    }

    /**
     * Passes the target user as the "guid" extra that ProfileActivity is started with.
     */
    public static void jumpProfile(Context context, String targetUserGuid) {
        Bundle b = new Bundle();
        b.putString("guid", targetUserGuid);
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtras(b);
        context.startActivity(intent);
    }
}
