/*
 * Turns each live request into a key-value map and wraps it as a body with the inherited
 * createBody. It then hands the body to a service interface obtained from
 * ApiServiceFactory.create: LiveStreamApi for most calls, and UserApi2 for purchase restore and
 * the gift-message flag. No method keeps state between calls, and each builds a fresh map and
 * returns the service's Observable as is. The map keys become the body's field names, so renaming
 * a Java parameter is harmless but editing a key string changes the request. Besides the LiveApi
 * overrides, it adds ticket, restore, poll, audience paging, report and gift requests that LiveApi
 * does not declare.
 */
package net.prilevel.app.ui.live;

import com.google.gson.JsonArray;

import app.api.LiveStreamApi;
import app.api.UserApi2;

import app.common.RequestSigner;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import constants.IntentExtras;

import net.prilevel.app.entry.AudienceEntity;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.CheckCoHostEntity;
import net.prilevel.app.entry.CoHostEventEntity;
import net.prilevel.app.entry.ContactEntity;
import net.prilevel.app.entry.GiftDetailEntity;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.LeaveLiveEntity;
import net.prilevel.app.entry.ModeratorEntry;
import net.prilevel.app.entry.QuizListEntity;
import net.prilevel.app.entry.UserVoteListEntity;
import net.prilevel.app.entry.WalletDetailEntity;
import net.prilevel.app.entry.live.LiveAudienceList;

import network.ApiServiceFactory;

public class LiveApiImpl extends LiveApi {
    /**
     * Passes the purchase data and its signature through unchanged, together with the channel and
     * ticket product, all four as strings, to purchaseGooglePayTicket.
     */
    public Observable<HttpResult> verifyTicketPurchase(String inAppPurchaseData, String inAppDataSignature, String channelId, String ticketProductId) {
        Map<String, Object> map = new HashMap<>();
        map.put("inapp_purchase_data", inAppPurchaseData);
        map.put("inapp_data_signature", inAppDataSignature);
        map.put("channel_id", channelId);
        map.put("ticket_product_id", ticketProductId);
        return ApiServiceFactory.create(LiveStreamApi.class).purchaseGooglePayTicket(createBody(map));
    }

    /**
     * The purchases (a JSON array of inapp_purchase_data and inapp_data_signature) travel under the
     * generic key data, and the call goes to UserApi2.payWithGooglePay2.
     */
    public Observable<HttpResult<WalletDetailEntity>> restorePurchases(String purchases) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", purchases);
        return ApiServiceFactory.create(UserApi2.class).payWithGooglePay2(createBody(map));
    }

    @Override
    public Observable<HttpResult<CheckCoHostEntity>> checkCoHost(String channelId) {
        // Only the channel is sent. LivePresenter2.checkCoHostAction branches on the reply's
        // has_apply field.
        Map<String, Object> map = new HashMap<>();
        map.put("channel_id", channelId);
        return ApiServiceFactory.create(LiveStreamApi.class).checkCoHost(createBody(map));
    }

    @Override
    public Observable<HttpResult> updateCoHostStatus(String channelId, int type, String userId, int addDuration, String applyId) {
        Map<String, Object> map = new HashMap<>(1);
        // Parameter names differ from the keys: userId goes out as audience_user, addDuration as
        // cohosting_count and applyId as moderator_id. The presenter passes null for userId except
        // with type 7, and HashMap accepts that null value.
        map.put("channel_id", channelId);
        map.put("type", type);
        map.put("audience_user", userId);
        map.put("cohosting_count", addDuration);
        map.put("moderator_id", applyId);
        return ApiServiceFactory.create(LiveStreamApi.class).setCoHost(createBody(map));
    }

    @Override
    public Observable<HttpResult<QuizListEntity>> createQuiz(String question, JsonArray options, String channelId, String answer) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("channel_id", channelId);
        // question is sent as title and answer under answer. options goes into the map as the
        // JsonArray object itself.
        map.put("title", question);
        map.put("options", options);
        map.put("answer", answer);
        return ApiServiceFactory.create(LiveStreamApi.class).createQuiz(createBody(map));
    }

    @Override
    public Observable<HttpResult<ContactEntity>> followInfluencer(String influencerId, int action) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("influencer_id", influencerId);
        map.put("action", action);
        return ApiServiceFactory.create(LiveStreamApi.class).operateFollow(createBody(map));
    }

    /**
     * The signature is built from uid and channel_id alone. sign is put only after
     * createSign returns, so it never covers itself. Putting it in earlier would change the
     * signed input.
     */
    @Override
    public Observable<HttpResult<AudienceEntity>> getAudienceInfo(int uid,String channelId) {

        Map<String, String> map = new HashMap<>(1);
        // uid is converted to a String because this map is String-typed, and createSign reads the
        // map in that form.
        map.put("uid", String.valueOf(uid));
        map.put("channel_id", channelId);
        String query = RequestSigner.createSign(map, true);
        map.put("sign", query);
        return ApiServiceFactory.create(LiveStreamApi.class).getAudienceInfo(createBody(map));
    }

    @Override
    public Observable<HttpResult<CoHostEventEntity>> getCoHostEvent(String channelId) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("channel_id", channelId);
        // The channel's co-host applications come from getCoHostApplyList, and the reply is read
        // as CoHostEventEntity.
        return ApiServiceFactory.create(LiveStreamApi.class).getCoHostApplyList(createBody(map));
    }

    @Override
    public Observable<HttpResult<ContactEntity>> getContact(String query, String channelId) {
        Map<String, Object> map = new HashMap<>(1);
        // query is sent as query_id, and the request goes to getViewerInfo.
        map.put("query_id", query);
        map.put("channel_id", channelId);
        return ApiServiceFactory.create(LiveStreamApi.class).getViewerInfo(createBody(map));
    }

    @Override
    public Observable<HttpResult<BroadCastJoinEntity>> joinBroadcast(String channelId) {
        Map<String, Object> map = new HashMap<>(1);
        // The presenter's joinLiveStream and markLiveStarted both use this same request.
        map.put("channel_id", channelId);
        return ApiServiceFactory.create(LiveStreamApi.class).joinLivestream(createBody(map));
    }

    @Override
    public Observable<HttpResult<LeaveLiveEntity>> leaveLive(String channelId) {
        Map<String, Object> map = new HashMap<>(1);
        // The presenter forwards the LeaveLiveEntity reply to onLeftLive or onLeaveLiveResult.
        map.put("channel_id", channelId);
        return ApiServiceFactory.create(LiveStreamApi.class).leaveLivestream(createBody(map));
    }

    @Override
    public Observable<HttpResult> setGiftMessageEnabled() {
        Map<String, Object> map = new HashMap<>(1);
        // Takes no input: gift_message is always 1, sent through UserApi2 rather than
        // LiveStreamApi.
        map.put("gift_message", 1);
        return ApiServiceFactory.create(UserApi2.class).markGiftMessageRead(createBody(map));
    }

    @Override
    public Observable<HttpResult> addModerator(String userId, String channelId) {
        // addModerator and removeModerator build identical bodies, and only the endpoint tells
        // them apart. updateModerator adds moderators_op to the same two fields.
        Map<String, Object> map = new HashMap<>(3);
        map.put("user_id", userId);
        map.put("channel_id", channelId);
        return ApiServiceFactory.create(LiveStreamApi.class).addModerator(createBody(map));
    }

    @Override
    public Observable<HttpResult<ModeratorEntry>> updateModerator(String userId, String channelId, String opType) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("user_id", userId);
        map.put("channel_id", channelId);
        map.put("moderators_op", opType);
        return ApiServiceFactory.create(LiveStreamApi.class).operateModerator(createBody(map));
    }

    @Override
    public Observable<HttpResult> removeModerator(String userId, String channelId) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("user_id", userId);
        map.put("channel_id", channelId);
        return ApiServiceFactory.create(LiveStreamApi.class).removeModerator(createBody(map));
    }

    @Override
    public Observable<HttpResult<QuizListEntity>> getQuiz(int quizId, String channelId) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("channel_id", channelId);
        // The int parameter goes out as quiz_id, and the request is sent to closeQuiz. The reply
        // is read as QuizListEntity.
        map.put("quiz_id", quizId);
        return ApiServiceFactory.create(LiveStreamApi.class).closeQuiz(createBody(map));
    }

    @Override
    public Observable<HttpResult<QuizListEntity>> submitQuizAnswer(int id, int quizId, String channelId) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("channel_id", channelId);
        map.put("quiz_id", quizId);
        // id is sent under the bare key id next to quiz_id, and the request goes to
        // LiveStreamApi.getQuiz.
        map.put("id", id);
        return ApiServiceFactory.create(LiveStreamApi.class).getQuiz(createBody(map));
    }

    @Override
    public Observable<HttpResult<UserVoteListEntity>> getVoteResults(int voteId, String channelId) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("channel_id", channelId);
        // Sent to closeVote, and the reply is read as UserVoteListEntity.
        map.put("vote_id", voteId);
        return ApiServiceFactory.create(LiveStreamApi.class).closeVote(createBody(map));
    }

    @Override
    public Observable<HttpResult<UserVoteListEntity>> submitVote(int id, int voteId, String channelId) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("channel_id", channelId);
        map.put("vote_id", voteId);
        // Same shape as submitQuizAnswer, with vote_id in place of quiz_id.
        map.put("id", id);
        return ApiServiceFactory.create(LiveStreamApi.class).submitVote(createBody(map));
    }

    @Override
    public Observable<HttpResult<BroadCastJoinEntity>> startBroadcast(String channelId, int rtmp) {
        Map<String, Object> map = new HashMap<>();
        map.put("channel_id", channelId);
        map.put("rtmp", rtmp);
        return ApiServiceFactory.create(LiveStreamApi.class).startLivestream(createBody(map));
    }

    /**
     * Options go out as a String array here, while createQuiz passes a JsonArray. The reply from
     * createVote is read as QuizListEntity.
     */
    public Observable<HttpResult<QuizListEntity>> createPoll(String title, String[] options, String channelId) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("channel_id", channelId);
        map.put("title", title);
        map.put("options", options);
        return ApiServiceFactory.create(LiveStreamApi.class).createVote(createBody(map));
    }

    public Observable<HttpResult<LiveAudienceList>> getAudienceList(String channelId, int page) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("channel_id", channelId);
        // page is passed as given, while page_size is fixed to IntentExtras.PAGE_SIZE, so the page
        // length is set here rather than by the caller.
        map.put("page", page);
        map.put("page_size", IntentExtras.PAGE_SIZE);
        return ApiServiceFactory.create(LiveStreamApi.class).getLiveUserList(createBody(map));
    }

    public Observable<HttpResult<LiveAudienceList>> getAudienceSinceId(String channelId, String sinceId) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("channel_id", channelId);
        // Pages by the since_id cursor string instead of a page number, and the request goes to
        // getBlockList.
        map.put("since_id", sinceId);
        return ApiServiceFactory.create(LiveStreamApi.class).getBlockList(createBody(map));
    }

    public Observable<HttpResult<List<AudienceEntity>>> getAudienceUsers(String channelId) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("channel_id", channelId);
        // The reply here is a plain list of AudienceEntity from getCoHostList, not the paged
        // LiveAudienceList.
        return ApiServiceFactory.create(LiveStreamApi.class).getCoHostList(createBody(map));
    }

    public Observable<HttpResult<LiveAudienceList>> getAudienceSinceCursor(String channelId, String sinceId) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("channel_id", channelId);
        // Same body as getAudienceSinceId, sent to getReportList instead.
        map.put("since_id", sinceId);
        return ApiServiceFactory.create(LiveStreamApi.class).getReportList(createBody(map));
    }

    public Observable<HttpResult> submitReport(String channelId, String uid, int option, String msg) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("channel_id", channelId);
        // uid goes out as report_id and msg as reason_desc. option is sent as the raw int.
        map.put("report_id", uid);
        map.put("option", option);
        map.put("reason_desc", msg);
        return ApiServiceFactory.create(LiveStreamApi.class).reportUser(createBody(map));
    }

    public Observable<HttpResult<GiftDetailEntity>> sendGift(String channelId, String giftId, String num) {
        Map<String, Object> map = new HashMap<>();
        map.put("channel_id", channelId);
        map.put("gift_id", giftId);
        // num stays a String, and gold_pay is fixed at 1 for every gift sent through this method.
        map.put("num", num);
        map.put("gold_pay", 1);

        return ApiServiceFactory.create(LiveStreamApi.class).sendGift(createBody(map));
    }
}
