/*
 * Retrofit declarations for live broadcast calls: streams, co-hosts, gifts, moderation, reports,
 * trivia rounds, share links, quizzes and votes. Each method maps one path to a cold RxJava
 * Observable, so nothing is sent until a subscriber attaches, and each new subscription sends the
 * request again. Most calls take a caller-built okhttp RequestBody that is sent as given, so the
 * caller owns its content and media type. The type argument of HttpResult decides how each payload
 * is decoded.
 */
package app.api;

import io.reactivex.Observable;

import java.util.List;

import net.prilevel.app.entry.AudienceEntity;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.BroadCastListEntity;
import net.prilevel.app.entry.CheckCoHostEntity;
import net.prilevel.app.entry.CoHostEventEntity;
import net.prilevel.app.entry.ContactEntity;
import net.prilevel.app.entry.FocusList;
import net.prilevel.app.entry.GiftDetailEntity;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.LeaveLiveEntity;
import net.prilevel.app.entry.ModeratorEntry;
import net.prilevel.app.entry.QuizListEntity;
import net.prilevel.app.entry.ShareLinkCreateEntity;
import net.prilevel.app.entry.ShareLinkLogEntity;
import net.prilevel.app.entry.UserVoteListEntity;
import net.prilevel.app.entry.live.LiveAudienceList;
import net.prilevel.app.entry.trivia.TriviaEntity;
import net.prilevel.app.entry.trivia.TriviaJoinResultEntity;
import net.prilevel.app.entry.trivia.TriviaLoseReason;
import net.prilevel.app.entry.trivia.TriviaPlayerList;
import net.prilevel.app.entry.trivia.TriviaWinnerResult;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LiveStreamApi {

    /**
     * Same path as getBroadcastListSimple below, but this variant carries a body; both decode
     * BroadCastListEntity.
     */
    @POST("livestream/list")
    Observable<HttpResult<BroadCastListEntity>> getBroadcastList(@Body RequestBody requestEntity);

    @POST("livestream/offline-user-list")
    Observable<HttpResult<LiveAudienceList>> getOfflineUserList(@Body RequestBody liveIDRequesEntity);

    @POST("user/info")
    Observable<HttpResult<AudienceEntity>> getAudienceInfo(@Body RequestBody liveIDRequesEntity);

    /**
     * Decodes the same BroadCastJoinEntity type as joinLivestream below.
     */
    @POST("livestream/start")
    Observable<HttpResult<BroadCastJoinEntity>> startLivestream(@Body RequestBody RequestBody);

    @POST("livestream/join")
    Observable<HttpResult<BroadCastJoinEntity>> joinLivestream(@Body RequestBody requestEntity);

    @POST("livestream/leave")
    Observable<HttpResult<LeaveLiveEntity>> leaveLivestream(@Body RequestBody requestEntity);

    /**
     * The entity is serialized by the Retrofit converter rather than passed in prebuilt, and the
     * payload stays untyped as Object.
     */
    @POST("livestream/share-url")
    Observable<HttpResult<Object>> createShareUrl(@Body ShareLinkCreateEntity shareLinkCreateEntity);

    /**
     * A raw HttpResult has no type argument, so its payload is not decoded into a declared type;
     * the same holds for setCoHost, reportUser, removeModerator, notifyLivestream and
     * addModerator.
     */
    @POST("order/google-pay-ticket")
    Observable<HttpResult> purchaseGooglePayTicket(@Body RequestBody requestEntity);

    /**
     * Unlike the other paths, this one starts with a slash, so Retrofit resolves it from the host
     * root and drops any path segment of the base URL.
     */
    @POST("/livestream/check-cohost")
    Observable<HttpResult<CheckCoHostEntity>> checkCoHost(@Body RequestBody requestEntity);

    @POST("livestream/cohost-apply-list")
    Observable<HttpResult<CoHostEventEntity>> getCoHostApplyList(@Body RequestBody requestEntity);

    @POST("livestream/cohost")
    Observable<HttpResult> setCoHost(@Body RequestBody requestEntity);

    /**
     * The payload is decoded straight into a list of AudienceEntity, not into a paged wrapper.
     */
    @POST("livestream/cohost-list")
    Observable<HttpResult<List<AudienceEntity>>> getCoHostList(@Body RequestBody requestEntity);

    @POST("gift/send")
    Observable<HttpResult<GiftDetailEntity>> sendGift(@Body RequestBody requestEntity);

    @POST("gift/exclusive-gift")
    Observable<HttpResult<List<String>>> getExclusiveGifts(@Body RequestBody requestEntity);

    @POST("user/block-list")
    Observable<HttpResult<LiveAudienceList>> getBlockList(@Body RequestBody requestEntity);

    @POST("moderator/operate")
    Observable<HttpResult<ModeratorEntry>> operateModerator(@Body RequestBody requestEntity);

    @POST("user/report-list")
    Observable<HttpResult<LiveAudienceList>> getReportList(@Body RequestBody requestEntity);

    @POST("user/report")
    Observable<HttpResult> reportUser(@Body RequestBody requestEntity);

    @POST("moderator/remove")
    Observable<HttpResult> removeModerator(@Body RequestBody requestEntity);

    @POST("livestream/user-list")
    Observable<HttpResult<LiveAudienceList>> getLiveUserList(@Body RequestBody requestEntity);

    /**
     * The countdown, next-question and next-stage trivia calls all decode TriviaEntity.
     */
    @POST("trivia-game/start-countdown")
    Observable<HttpResult<TriviaEntity>> startTriviaCountdown(@Body RequestBody requestEntity);

    @POST("trivia-game/get-next-question")
    Observable<HttpResult<TriviaEntity>> getNextTriviaQuestion(@Body RequestBody requestEntity);

    @POST("trivia-game/next-stage")
    Observable<HttpResult<TriviaEntity>> nextTriviaStage(@Body RequestBody requestEntity);

    @POST("trivia-game/publish-answer")
    Observable<HttpResult<Object>> publishTriviaAnswer(@Body RequestBody requestEntity);

    /**
     * Joining and submitTriviaAnswer share TriviaJoinResultEntity as their payload type.
     */
    @POST("trivia-game/join")
    Observable<HttpResult<TriviaJoinResultEntity>> joinTrivia(@Body RequestBody requestEntity);

    @POST("trivia-game/lost-reason")
    Observable<HttpResult<TriviaLoseReason>> getTriviaLoseReason(@Body RequestBody requestEntity);

    /**
     * The loser and player lists share TriviaPlayerList, while the winner list decodes its own
     * TriviaWinnerResult.
     */
    @POST("trivia-game/loser-list")
    Observable<HttpResult<TriviaPlayerList>> getTriviaLoserList(@Body RequestBody requestEntity);


    @POST("trivia-game/player-list")
    Observable<HttpResult<TriviaPlayerList>> getTriviaPlayerList(@Body RequestBody requestEntity);


    @POST("trivia-game/submit-answer")
    Observable<HttpResult<TriviaJoinResultEntity>> submitTriviaAnswer(@Body RequestBody requestEntity);

    @POST("trivia-game/winner-list")
    Observable<HttpResult<TriviaWinnerResult>> getTriviaWinnerList(@Body RequestBody requestEntity);


    /**
     * Announcing and publishing return an untyped Object payload, so only the wrapper is typed.
     */
    @POST("trivia-game/announce-winner")
    Observable<HttpResult<Object>> announceTriviaWinner(@Body RequestBody requestEntity);



    /**
     * The move, delete and remove share-link calls each leave the payload untyped as Object.
     */
    @POST("livestream/move-share-url")
    Observable<HttpResult<Object>> moveShareUrl(@Body RequestBody requestEntity);

    @POST("livestream/del-share-url")
    Observable<HttpResult<Object>> deleteShareUrl(@Body RequestBody requestEntity);

    @POST("livestream/rem-share-url")
    Observable<HttpResult<Object>> removeShareUrl(@Body RequestBody requestEntity);


    /**
     * Takes a ShareLinkLogEntity serialized by the converter instead of a prebuilt body.
     */
    @POST("livestream/click-share-url")
    Observable<HttpResult<Object>> logShareUrlClick(@Body ShareLinkLogEntity shareLinkLogEntity);


    @POST("livestream/subscription-list")
    Observable<HttpResult<BroadCastListEntity>> getSubscriptionList(@Body RequestBody requestEntity);


    /**
     * Same follow/operation path and response type as FollowApi.followOperation and
     * UserApi2.followUser.
     */
    @POST("follow/operation")
    Observable<HttpResult<ContactEntity>> operateFollow(@Body RequestBody requestEntity);



    /**
     * Creating, fetching and closing a quiz all decode QuizListEntity.
     */
    @POST("livestream/create-quiz")
    Observable<HttpResult<QuizListEntity>> createQuiz(@Body RequestBody requestEntity);

    @POST("livestream/quiz")
    Observable<HttpResult<QuizListEntity>> getQuiz(@Body RequestBody requestEntity);

    @POST("livestream/close-quiz")
    Observable<HttpResult<QuizListEntity>> closeQuiz(@Body RequestBody requestEntity);

    @POST("livestream/notify")
    Observable<HttpResult> notifyLivestream(@Body RequestBody requestEntity);


    /**
     * Submitting and closing a vote decode UserVoteListEntity, while createVote below decodes
     * QuizListEntity instead.
     */
    @POST("livestream/vote")
    Observable<HttpResult<UserVoteListEntity>> submitVote(@Body RequestBody requestEntity);

    @POST("livestream/close-vote")
    Observable<HttpResult<UserVoteListEntity>> closeVote(@Body RequestBody requestEntity);

    @POST("livestream/create-vote")
    Observable<HttpResult<QuizListEntity>> createVote(@Body RequestBody requestEntity);

    @POST("moderator/add")
    Observable<HttpResult> addModerator(@Body RequestBody requestEntity);

    /**
     * Decodes FocusList rather than the LiveAudienceList used by the user search in FollowApi.
     */
    @POST("search/paid-user")
    Observable<HttpResult<FocusList>> searchPaidUser(@Body RequestBody requestEntity);

    @POST("livestream/viewer-info")
    Observable<HttpResult<ContactEntity>> getViewerInfo(@Body RequestBody requestEntity);


     @POST("livestream/list")
    Observable<HttpResult<BroadCastListEntity>> getBroadcastListSimple();

}
