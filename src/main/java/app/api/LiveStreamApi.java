package app.api;

import io.reactivex.o_2;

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

import nf.h0_2;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LiveStreamApi {

    @POST("livestream/list")
    o_2<HttpResult<BroadCastListEntity>> getBroadcastList(@Body h0_2 requestEntity);

    @POST("livestream/offline-user-list")
    o_2<HttpResult<LiveAudienceList>> getOfflineUserList(@Body h0_2 liveIDRequesEntity);

    @POST("user/info")
    o_2<HttpResult<AudienceEntity>> getAudienceInfo(@Body h0_2 liveIDRequesEntity);

    @POST("livestream/start")
    o_2<HttpResult<BroadCastJoinEntity>> startLivestream(@Body h0_2 RequestBody);

    @POST("livestream/join")
    o_2<HttpResult<BroadCastJoinEntity>> joinLivestream(@Body h0_2 requestEntity);

    @POST("livestream/leave")
    o_2<HttpResult<LeaveLiveEntity>> leaveLivestream(@Body h0_2 requestEntity);

    /**
     * This takes its own entity type as the body instead of the one most methods here share, and
     * the Retrofit converter serializes it. logShareUrlClick does the same.
     */
    @POST("livestream/share-url")
    o_2<HttpResult<Object>> createShareUrl(@Body ShareLinkCreateEntity shareLinkCreateEntity);

    /**
     * A raw HttpResult declares no payload type, so callers get no typed data back. setCoHost,
     * reportUser, removeModerator, notifyLivestream and addModerator are the same.
     */
    @POST("order/google-pay-ticket")
    o_2<HttpResult> purchaseGooglePayTicket(@Body h0_2 requestEntity);

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path
     * segment in the base URL, unlike every other path here.
     */
    @POST("/livestream/check-cohost")
    o_2<HttpResult<CheckCoHostEntity>> checkCoHost(@Body h0_2 requestEntity);

    @POST("livestream/cohost-apply-list")
    o_2<HttpResult<CoHostEventEntity>> getCoHostApplyList(@Body h0_2 requestEntity);

    @POST("livestream/cohost")
    o_2<HttpResult> setCoHost(@Body h0_2 requestEntity);

    @POST("livestream/cohost-list")
    o_2<HttpResult<List<AudienceEntity>>> getCoHostList(@Body h0_2 requestEntity);

    @POST("gift/send")
    o_2<HttpResult<GiftDetailEntity>> sendGift(@Body h0_2 requestEntity);

    @POST("gift/exclusive-gift")
    o_2<HttpResult<List<String>>> getExclusiveGifts(@Body h0_2 requestEntity);

    @POST("user/block-list")
    o_2<HttpResult<LiveAudienceList>> getBlockList(@Body h0_2 requestEntity);

    @POST("moderator/operate")
    o_2<HttpResult<ModeratorEntry>> operateModerator(@Body h0_2 requestEntity);

    @POST("user/report-list")
    o_2<HttpResult<LiveAudienceList>> getReportList(@Body h0_2 requestEntity);

    @POST("user/report")
    o_2<HttpResult> reportUser(@Body h0_2 requestEntity);

    @POST("moderator/remove")
    o_2<HttpResult> removeModerator(@Body h0_2 requestEntity);

    @POST("livestream/user-list")
    o_2<HttpResult<LiveAudienceList>> getLiveUserList(@Body h0_2 requestEntity);

    @POST("trivia-game/start-countdown")
    o_2<HttpResult<TriviaEntity>> startTriviaCountdown(@Body h0_2 requestEntity);

    @POST("trivia-game/get-next-question")
    o_2<HttpResult<TriviaEntity>> getNextTriviaQuestion(@Body h0_2 requestEntity);

    @POST("trivia-game/next-stage")
    o_2<HttpResult<TriviaEntity>> nextTriviaStage(@Body h0_2 requestEntity);

    /**
     * The Object payload means the response data is not mapped to any entity class. The share-url
     * calls and announceTriviaWinner work the same way.
     */
    @POST("trivia-game/publish-answer")
    o_2<HttpResult<Object>> publishTriviaAnswer(@Body h0_2 requestEntity);

    @POST("trivia-game/join")
    o_2<HttpResult<TriviaJoinResultEntity>> joinTrivia(@Body h0_2 requestEntity);

    @POST("trivia-game/lost-reason")
    o_2<HttpResult<TriviaLoseReason>> getTriviaLoseReason(@Body h0_2 requestEntity);

    @POST("trivia-game/loser-list")
    o_2<HttpResult<TriviaPlayerList>> getTriviaLoserList(@Body h0_2 requestEntity);


    @POST("trivia-game/player-list")
    o_2<HttpResult<TriviaPlayerList>> getTriviaPlayerList(@Body h0_2 requestEntity);


    @POST("trivia-game/submit-answer")
    o_2<HttpResult<TriviaJoinResultEntity>> submitTriviaAnswer(@Body h0_2 requestEntity);

    @POST("trivia-game/winner-list")
    o_2<HttpResult<TriviaWinnerResult>> getTriviaWinnerList(@Body h0_2 requestEntity);


    @POST("trivia-game/announce-winner")
    o_2<HttpResult<Object>> announceTriviaWinner(@Body h0_2 requestEntity);



    @POST("livestream/move-share-url")
    o_2<HttpResult<Object>> moveShareUrl(@Body h0_2 requestEntity);

    @POST("livestream/del-share-url")
    o_2<HttpResult<Object>> deleteShareUrl(@Body h0_2 requestEntity);

    @POST("livestream/rem-share-url")
    o_2<HttpResult<Object>> removeShareUrl(@Body h0_2 requestEntity);


    @POST("livestream/click-share-url")
    o_2<HttpResult<Object>> logShareUrlClick(@Body ShareLinkLogEntity shareLinkLogEntity);


    @POST("livestream/subscription-list")
    o_2<HttpResult<BroadCastListEntity>> getSubscriptionList(@Body h0_2 requestEntity);


    /**
     * This uses the same follow/operation path as FollowApi.followOperation and
     * UserApi2.followUser, so a change to its request or ContactEntity response must be matched in
     * all three.
     */
    @POST("follow/operation")
    o_2<HttpResult<ContactEntity>> operateFollow(@Body h0_2 requestEntity);



    @POST("livestream/create-quiz")
    o_2<HttpResult<QuizListEntity>> createQuiz(@Body h0_2 requestEntity);

    @POST("livestream/quiz")
    o_2<HttpResult<QuizListEntity>> getQuiz(@Body h0_2 requestEntity);

    @POST("livestream/close-quiz")
    o_2<HttpResult<QuizListEntity>> closeQuiz(@Body h0_2 requestEntity);

    @POST("livestream/notify")
    o_2<HttpResult> notifyLivestream(@Body h0_2 requestEntity);


    @POST("livestream/vote")
    o_2<HttpResult<UserVoteListEntity>> submitVote(@Body h0_2 requestEntity);

    @POST("livestream/close-vote")
    o_2<HttpResult<UserVoteListEntity>> closeVote(@Body h0_2 requestEntity);

    /**
     * createVote returns QuizListEntity, the same type as the quiz calls, while submitVote and
     * closeVote return UserVoteListEntity.
     */
    @POST("livestream/create-vote")
    o_2<HttpResult<QuizListEntity>> createVote(@Body h0_2 requestEntity);

    @POST("moderator/add")
    o_2<HttpResult> addModerator(@Body h0_2 requestEntity);

    @POST("search/paid-user")
    o_2<HttpResult<FocusList>> searchPaidUser(@Body h0_2 requestEntity);

    @POST("livestream/viewer-info")
    o_2<HttpResult<ContactEntity>> getViewerInfo(@Body h0_2 requestEntity);


     @POST("livestream/list")
    o_2<HttpResult<BroadCastListEntity>> getBroadcastListSimple();

}
