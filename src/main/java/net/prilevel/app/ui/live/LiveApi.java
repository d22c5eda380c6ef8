package net.prilevel.app.ui.live;

import com.google.gson.i_2;

import io.reactivex.o_2;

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
 * Requests for a live channel. Each method returns an o_2 of HttpResult. LiveApiImpl builds each
 * request body from a map through the inherited JsonBodyFactory.
 */
public abstract class LiveApi extends JsonBodyFactory {

    public abstract o_2<HttpResult> setGiftMessageEnabled();

    public abstract o_2<HttpResult<BroadCastJoinEntity>> startBroadcast(String channelId, int rtmp);

    public abstract o_2<HttpResult<QuizListEntity>> createQuiz(String question, i_2 options, String channelId, String answer);

    public abstract o_2<HttpResult<UserVoteListEntity>> submitVote(int id, int voteId, String channelId);

    public abstract o_2<HttpResult<UserVoteListEntity>> getVoteResults(int voteId, String channelId);

    public abstract o_2<HttpResult<QuizListEntity>> submitQuizAnswer(int id, int quizId, String channelId);

    /**
     * The implementation names this parameter quizId and sends it as quiz_id, not as an answer id.
     */
    public abstract o_2<HttpResult<QuizListEntity>> getQuiz(int answerId, String channelId);

    public abstract o_2<HttpResult<ModeratorEntry>> updateModerator(String userId, String channelId, String opType);

    public abstract o_2<HttpResult> addModerator(String userId, String channelId);

    public abstract o_2<HttpResult> removeModerator(String userId, String channelId);

    public abstract o_2<HttpResult<AudienceEntity>> getAudienceInfo(int uid,String channelId);

    public abstract o_2<HttpResult<ContactEntity>> followInfluencer(String influencerId, int action);

    public abstract o_2<HttpResult<CoHostEventEntity>> getCoHostEvent(String channelId);

    public abstract o_2<HttpResult<CheckCoHostEntity>> checkCoHost(String channelId);

    /**
     * type selects the co-host operation. addDuration goes out as cohosting_count and applyId as
     * moderator_id.
     */
    public abstract o_2<HttpResult> updateCoHostStatus(String channelId, int type, String userId, int addDuration, String applyId);

    public abstract o_2<HttpResult<ContactEntity>> getContact(String query,String channelId);

    public abstract o_2<HttpResult<BroadCastJoinEntity>> joinBroadcast(String channelId);

    public abstract o_2<HttpResult<LeaveLiveEntity>> leaveLive(String channelId);

}
