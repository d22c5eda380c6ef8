/*
 * Declares the live-channel requests that the presenter calls through its model. They cover stage
 * and co-host control, moderators, quizzes and votes, follows, audience and contact lookup, and
 * joining, starting or leaving a broadcast. Every method is abstract. This class only fixes each
 * signature and the entity type each reply is parsed into, and LiveApiImpl supplies the bodies.
 */
package net.prilevel.app.ui.live;

import com.google.gson.JsonArray;

import io.reactivex.Observable;

import net.prilevel.app.base.JsonBodyFactory;
import net.prilevel.app.entry.AudienceEntity;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.CheckCoHostEntity;
import net.prilevel.app.entry.CoHostEventEntity;
import net.prilevel.app.entry.ContactEntity;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.LeaveLiveEntity;
import net.prilevel.app.entry.ModeratorEntry;
import net.prilevel.app.entry.QuizListEntity;
import net.prilevel.app.entry.UserVoteListEntity;

/**
 * Requests for a live channel. Each method returns an Observable of HttpResult. LiveApiImpl builds each
 * request body from a map through the inherited JsonBodyFactory.
 */
public abstract class LiveApi extends JsonBodyFactory {

    public abstract Observable<HttpResult> setGiftMessageEnabled();

    /**
     * rtmp is an int that the implementation forwards unchanged under the key rtmp.
     */
    public abstract Observable<HttpResult<BroadCastJoinEntity>> startBroadcast(String channelId, int rtmp);

    public abstract Observable<HttpResult<QuizListEntity>> createQuiz(String question, JsonArray options, String channelId, String answer);

    public abstract Observable<HttpResult<UserVoteListEntity>> submitVote(int id, int voteId, String channelId);

    public abstract Observable<HttpResult<UserVoteListEntity>> getVoteResults(int voteId, String channelId);

    public abstract Observable<HttpResult<QuizListEntity>> submitQuizAnswer(int id, int quizId, String channelId);

    public abstract Observable<HttpResult<QuizListEntity>> getQuiz(int answerId, String channelId);

    /**
     * opType is sent as moderators_op. The presenter passes ModerationActions values here, such as
     * OP_ENABLE or OP_DISABLE.
     */
    public abstract Observable<HttpResult<ModeratorEntry>> updateModerator(String userId, String channelId, String opType);

    public abstract Observable<HttpResult> addModerator(String userId, String channelId);

    public abstract Observable<HttpResult> removeModerator(String userId, String channelId);

    public abstract Observable<HttpResult<AudienceEntity>> getAudienceInfo(int uid,String channelId);

    /**
     * action is sent as given. When the presenter updates the follow state on screen, action 1
     * maps to state 5 and any other action maps to 0.
     */
    public abstract Observable<HttpResult<ContactEntity>> followInfluencer(String influencerId, int action);

    public abstract Observable<HttpResult<CoHostEventEntity>> getCoHostEvent(String channelId);

    public abstract Observable<HttpResult<CheckCoHostEntity>> checkCoHost(String channelId);

    /**
     * One call carries every co-host change, with type selecting the change. The presenter passes
     * types 1, 2, 4, 5, 6, 7, 8 and 10, and userId is null for every type except 7.
     */
    public abstract Observable<HttpResult> updateCoHostStatus(String channelId, int type, String userId, int addDuration, String applyId);

    public abstract Observable<HttpResult<ContactEntity>> getContact(String query,String channelId);

    public abstract Observable<HttpResult<BroadCastJoinEntity>> joinBroadcast(String channelId);

    public abstract Observable<HttpResult<LeaveLiveEntity>> leaveLive(String channelId);

}
