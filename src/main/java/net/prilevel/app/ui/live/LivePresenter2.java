/*
 * Drives the live screen by pairing each LiveApi request with an HttpObserver whose callbacks
 * update the view. Most actions follow one pattern: optionally showLoading, subscribe to the
 * model's Observable, then in onSuccess or onFail hide the loading and call a view method. Some
 * actions ignore one or both outcomes. The model, subscribe and getView members are inherited from
 * LivePresenter, and createModel supplies a LiveApiImpl. A few observers override
 * onEspecialErrorAndIntercept to route particular result codes to dedicated view calls before the
 * normal failure path.
 */
package net.prilevel.app.ui.live;

import com.google.gson.JsonArray;

import constants.IntentExtras;
import constants.ModerationActions;

import net.prilevel.app.base.HttpObserver;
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

public class LivePresenter2 extends LivePresenter {
    /**
     * Sends the gift_message flag and ignores both outcomes, so the view is not touched.
     */
    public void enableGiftMessage() {
        subscribe(model.setGiftMessageEnabled(), new HttpObserver<HttpResult>() {
            @Override
            protected void onFail(String msg) {
                // Silent.
            }

            @Override
            protected void onSuccess(HttpResult result) {
                // Silent.
            }
        });
    }

    /**
     * Issues the same joinBroadcast request as joinLiveStream, but with no loading indicator and
     * no view callback on either outcome.
     */
    public void markLiveStarted(String channelId) {
        subscribe(model.joinBroadcast(channelId), new HttpObserver<HttpResult<BroadCastJoinEntity>>() {
            @Override
            protected void onSuccess(HttpResult<BroadCastJoinEntity> joinEntity) {
                // Silent.
            }

            @Override
            protected void onFail(String msg) {
                // Silent.
            }
        });
    }

    /**
     * Type 7 is the only co-host call here that names a user, namely the audienceUser. Success
     * does nothing visible, and failure shows the server message as a toast.
     */
    public void inviteCoHost(String channelId, final String audienceUser) {
        subscribe(model.updateCoHostStatus(channelId, 7, audienceUser, 0, ""), new HttpObserver<HttpResult>() {
            @Override
            protected void onSuccess(HttpResult result) {
            }

            @Override
            protected void onFail(String msg) {
                getView().showToast(msg);
            }
        });

    }

    /**
     * Type 6, sent with no user: the user asks to join the stage.
     */
    public void cancelCoHost(String channelId) {
        subscribe(model.updateCoHostStatus(channelId, 6, null, 0, ""), new HttpObserver<HttpResult>() {
            @Override
            protected void onSuccess(HttpResult result) {
                // A successful type 6 call ends the live view through onLiveEnded.
                getView().onLiveEnded();
            }

            @Override
            protected void onFail(String msg) {
                getView().showToast(msg);
            }

        });
    }

    public void approveCoHost(String channelId) {
        // Type 1 with no user: success calls onCoHostApproved, and failure toasts the message.
        subscribe(model.updateCoHostStatus(channelId, 1, null, 0, ""), new HttpObserver<HttpResult>() {
            @Override
            protected void onSuccess(HttpResult result) {
                getView().onCoHostApproved();
            }

            @Override
            protected void onFail(String msg) {
                getView().showToast(msg);
            }

        });

    }

    /**
     * Type 8, sent with no user: the user leaves the stage.
     */
    public void leaveCoHost(String channelId) {
        subscribe(model.updateCoHostStatus(channelId, 8, null, 0, ""), new HttpObserver<HttpResult>() {
            @Override
            protected void onSuccess(HttpResult result) {
                getView().onCoHostLeft();
            }

            @Override
            protected void onFail(String msg) {
                getView().showToast(msg);
            }
        });
    }

    public void addModeratorAction(String userId, String channelId, String moderatorsOp) {
        getView().showLoading(null);
        subscribe(model.addModerator(userId, channelId), new HttpObserver<HttpResult>() {
            @Override
            protected void onSuccess(HttpResult result) {
                getView().hideLoading();
            }

            @Override
            protected void onFail(String msg) {
                getView().hideLoading();
                getView().showError(msg);
                // Only on failure does the view get onModeratorChanged, with OP_REVERT_ADD and a
                // ModeratorEntry built from userId alone, plus empty channel and name strings.
                // Success just hides the loading.
                getView().onModeratorChanged(new ModeratorEntry(userId), ModerationActions.OP_REVERT_ADD, "", "");
            }

        });
    }

    public void changeModerator(ContactEntity contactEntity, String channelId, String moderatorsOp) {
        getView().showLoading(null);
        // The contact's guid is the user id sent. On success, the server's ModeratorEntry, the op,
        // the channel and the contact's username all go to onModeratorChanged, while failure only
        // reports the error.
        subscribe(model.updateModerator(contactEntity.guid, channelId, moderatorsOp), new HttpObserver<HttpResult<ModeratorEntry>>() {
            @Override
            protected void onSuccess(HttpResult<ModeratorEntry> result) {
                getView().hideLoading();
                getView().onModeratorChanged(result.data, moderatorsOp, channelId, contactEntity.username);
            }

            @Override
            protected void onFail(String msg) {
                getView().hideLoading();
                getView().showError(msg);
            }

        });
    }

    public void removeModeratorAction(String userId, String channelId, String moderatorsOp) {
        getView().showLoading(null);
        subscribe(model.removeModerator(userId, channelId), new HttpObserver<HttpResult>() {
            @Override
            protected void onSuccess(HttpResult result) {
                getView().hideLoading();
            }

            @Override
            protected void onFail(String msg) {
                getView().hideLoading();
                getView().showError(msg);
                // Mirrors addModeratorAction's failure path, using OP_REVERT_REMOVE with the same
                // empty channel and name.
                getView().onModeratorChanged(new ModeratorEntry(userId), ModerationActions.OP_REVERT_REMOVE, "", "");
            }

        });
    }

    public void answerQuizAction(int id, int quizId, String channelId) {
        getView().showLoading(null);
        // The QuizListEntity in the reply is not read, and success only signals onQuizAnswered.
        subscribe(model.submitQuizAnswer(id, quizId, channelId), new HttpObserver<HttpResult<QuizListEntity>>() {
            @Override
            protected void onSuccess(HttpResult<QuizListEntity> quizListEntityHttpResult) {
                getView().hideLoading();
                getView().onQuizAnswered();
            }

            @Override
            protected void onFail(String msg) {
                getView().hideLoading();
                getView().showError(msg);


            }

        });
    }

    public void submitVoteAction(int id, int voteId, String channelId) {
        getView().showLoading(null);
        // The vote reply is likewise not read, and onVoteSubmitted carries no data.
        subscribe(model.submitVote(id, voteId, channelId), new HttpObserver<HttpResult<UserVoteListEntity>>() {
            @Override
            protected void onSuccess(HttpResult<UserVoteListEntity> result) {
                getView().hideLoading();
                getView().onVoteSubmitted();
            }

            @Override
            protected void onFail(String msg) {
                getView().hideLoading();
                getView().showError(msg);

            }

        });
    }

    public void startBroadcastAction(String channelId, int rtmp) {
        getView().showLoading(null);
        // Failure goes to showJoinError rather than showError, the same view call joinLiveStream
        // uses when it fails.
        subscribe(model.startBroadcast(channelId, rtmp), new HttpObserver<HttpResult<BroadCastJoinEntity>>() {
            @Override
            protected void onSuccess(HttpResult<BroadCastJoinEntity> joinEntity) {
                getView().hideLoading();
                getView().onBroadcastStarted(joinEntity.data);
            }

            @Override
            protected void onFail(String msg) {
                getView().hideLoading();
                getView().showJoinError(msg);

            }

        });
    }

    public void setCoHostMuted(String channelId, final boolean muted, int addDuration, String moderatorId) {
        // muted picks the type: true sends 4 and false sends 5. addDuration and moderatorId go out
        // as cohosting_count and moderator_id.
        subscribe(model.updateCoHostStatus(channelId, muted ? 4 : 5, null, addDuration, moderatorId), new HttpObserver<HttpResult>() {
            @Override
            public boolean onEspecialErrorAndIntercept(HttpResult<Object> objectHttpResult) {
                // A CODE_COHOST_LIMIT result is claimed here by returning true and shown through
                // showCoHostLimitReached. Any other code returns false and is left to
                // HttpObserver.
                if (objectHttpResult.code == IntentExtras.CODE_COHOST_LIMIT) {
                    getView().showCoHostLimitReached();
                    return true;
                }
                return false;
            }

            @Override
            protected void onSuccess(HttpResult result) {
                // Only the muted case, type 4, refreshes the view; a successful type 5 call
                // changes nothing on screen.
                if (muted) getView().onCoHostUpdated();
            }

            @Override
            protected void onFail(String msg) {
                getView().showError(msg);
            }

        });
    }

    public void removeCoHost(String channelId, int addDuration, String moderatorId) {
        // Type 10 with the same limit-code check as setCoHostMuted, but every success calls
        // onCoHostUpdated.
        subscribe(model.updateCoHostStatus(channelId, 10, null, addDuration, moderatorId), new HttpObserver<HttpResult>() {
            @Override
            public boolean onEspecialErrorAndIntercept(HttpResult<Object> objectHttpResult) {
                if (objectHttpResult.code == IntentExtras.CODE_COHOST_LIMIT) {
                    getView().showCoHostLimitReached();
                    return true;
                }
                return false;
            }

            @Override
            protected void onSuccess(HttpResult result) {
                getView().onCoHostUpdated();
            }

            @Override
            protected void onFail(String msg) {
                getView().showError(msg);
            }

        });
    }

    public void promoteAudience(AudienceEntity audienceEntity, String channelId, boolean block) {
        getView().showLoading(null);
        // block true sends OP_ENABLE and false sends OP_DISABLE. op is final because the anonymous
        // observer captures it, and Java only lets anonymous classes read final or effectively
        // final locals.
        final String op = block ? ModerationActions.OP_ENABLE : ModerationActions.OP_DISABLE;
        subscribe(model.updateModerator(audienceEntity.guid, channelId, op), new HttpObserver<HttpResult<ModeratorEntry>>() {
            @Override
            protected void onSuccess(HttpResult<ModeratorEntry> result) {
                getView().hideLoading();
                // The label is first name, a space, last name, a space, then @ and the username.
                // For example, first A, last B and username c give "A B @c".
                getView().onModeratorChanged(result.data, op, channelId,
                        audienceEntity.first_name + " " + audienceEntity.last_name + " @" + audienceEntity.username);

            }

            @Override
            protected void onFail(String msg) {
                getView().hideLoading();
                getView().showError(msg);
            }
        });
    }

    public void showCoHostMessage(String channelId) {
        // Type 2: success shows the server's own result.message rather than a fixed text, and
        // failure toasts the error.
        subscribe(model.updateCoHostStatus(channelId, 2, null, 0, ""), new HttpObserver<HttpResult>() {
            @Override
            protected void onSuccess(HttpResult result) {
                getView().showMessage(result.message);
            }

            @Override
            protected void onFail(String msg) {
                getView().showToast(msg);

            }

        });
    }

    public void checkCoHostAction(String channelId) {
        getView().showLoading(null);
        subscribe(model.checkCoHost(channelId), new HttpObserver<HttpResult<CheckCoHostEntity>>() {
            @Override
            protected void onSuccess(HttpResult<CheckCoHostEntity> result) {
                getView().hideLoading();
                // has_apply equal to 1 leads to showCoHostPending. Any other value, including 0,
                // leads to showCoHostApply.
                if (result.data.has_apply == 1) {
                    getView().showCoHostPending();
                } else {
                    getView().showCoHostApply();
                }
            }

            @Override
            protected void onFail(String msg) {
                getView().hideLoading();
                getView().showError(msg);

            }

        });

    }

    public void loadQuiz(int quizId, String channelId) {
        getView().showLoading(null);
        // The id goes to LiveApiImpl.getQuiz, which posts it as quiz_id to closeQuiz. The returned
        // QuizListEntity is handed to showQuiz.
        subscribe(model.getQuiz(quizId, channelId), new HttpObserver<HttpResult<QuizListEntity>>() {

            @Override
            protected void onSuccess(HttpResult<QuizListEntity> listEntityHttpResult) {
                getView().hideLoading();
                getView().showQuiz(listEntityHttpResult.data);
            }

            @Override
            protected void onFail(String msg) {
                getView().hideLoading();
                getView().showError(msg);

            }

        });
    }

    public void loadVoteResults(int voteId, String channelId) {
        getView().showLoading(null);
        // The request goes through getVoteResults to closeVote, and the returned entity goes to
        // showVoteResults.
        subscribe(model.getVoteResults(voteId, channelId), new HttpObserver<HttpResult<UserVoteListEntity>>() {
            @Override
            protected void onSuccess(HttpResult<UserVoteListEntity> entityHttpResult) {
                getView().hideLoading();
                getView().showVoteResults(entityHttpResult.data);

            }

            @Override
            protected void onFail(String msg) {
                getView().hideLoading();
                getView().showError(msg);

            }

        });
    }

    public void createQuizAction(String title, JsonArray options, String channelId, String correctAnswer) {
        // There is no loading indicator and onFail is empty, so a failed creation leaves the view
        // as it was. Only success calls onQuizCreated, with the new entity.
        subscribe(model.createQuiz(title, options, channelId, correctAnswer), new HttpObserver<HttpResult<QuizListEntity>>() {
            @Override
            protected void onSuccess(HttpResult<QuizListEntity> quizListEntityHttpResult) {
                getView().onQuizCreated(quizListEntityHttpResult.data);
            }

            @Override
            protected void onFail(String msg) {

            }

        });
    }

    @Override
    protected LiveApi createModel() {
        // Supplies a new LiveApiImpl as the model. That class has no fields, so it carries no
        // state between requests.
        return new LiveApiImpl();
    }

    public void followInfluencerAction(final String influencerId, final int action, boolean current) {
        subscribe(model.followInfluencer(influencerId, action), new HttpObserver<HttpResult<ContactEntity>>() {
            @Override
            protected void onSuccess(HttpResult<ContactEntity> o) {
                //doing nothing.
            }

            @Override
            protected void onFail(String msg) {
                // Roll back the optimistic follow state.
                getView().updateFollowState(action == 1 ? 0 : 5, influencerId);
                getView().showError(msg);
            }

        });

        // The follow state is set right after subscribing: action 1 shows 5, and any other action
        // shows 0. If the request fails, onFail writes the opposite value. For example, action 1
        // goes to 5 and then back to 0.
        getView().updateFollowState(action == 1 ? 5 : 0, influencerId);
    }


    public void loadAudienceInfo(int uid,String channelId) {

        subscribe(model.getAudienceInfo(uid,channelId), new HttpObserver<HttpResult<AudienceEntity>>() {
            @Override
            protected void onSuccess(HttpResult<AudienceEntity> entity) {
                // The success result is dropped when no view is attached.
                if (getView() != null) getView().showAudienceInfo(entity.data,channelId);
            }

            @Override
            protected void onFail(String msg) {
                // An empty string is passed here, whereas loadAudienceInfoWithRetry sends the same
                // request and passes channelId on failure.
                getView().showAudienceInfoError("");

            }
        });
    }

    public void loadAudienceInfoWithRetry(int uid,String channelId) {
        subscribe(model.getAudienceInfo(uid,channelId), new HttpObserver<HttpResult<AudienceEntity>>() {
            @Override
            protected void onSuccess(HttpResult<AudienceEntity> result) {
                if (getView() != null) getView().showAudienceInfo(result.data,channelId);
            }

            @Override
            protected void onFail(String msg) {
                getView().showAudienceInfoError(channelId);
            }
        });
    }


    public void loadCoHostEvent(String channelId) {

        subscribe(model.getCoHostEvent(channelId), new HttpObserver<HttpResult<CoHostEventEntity>>() {
            @Override
            protected void onSuccess(HttpResult<CoHostEventEntity> result) {
                // Failures are dropped, and only a successful load reaches onCoHostEventLoaded
                // with the reply's data.
                getView().onCoHostEventLoaded(result.data);
            }

            @Override
            protected void onFail(String msg) {
                // nothing.
            }
        });
    }

    /**
     * showing is passed through to showContact untouched. On success the contact is shown before
     * the loading is hidden, and both happen only when a view is attached.
     */
    public void loadContact(String query, String channelId, final boolean showing) {
        getView().showLoading(null);
        subscribe(model.getContact(query, channelId),
                new HttpObserver<HttpResult<ContactEntity>>() {

                    @Override
                    protected void onSuccess(HttpResult<ContactEntity> o) {
                        if (getView() != null) {
                            getView().showContact(o.data, showing);
                            getView().hideLoading();
                        }
                    }

                    @Override
                    protected void onFail(String msg) {
                        getView().hideLoading();
                    }

                });
    }

    public void joinLiveStream(String channelId) {
        getView().showLoading(null);
        subscribe(model.joinBroadcast(channelId),
                new HttpObserver<HttpResult<BroadCastJoinEntity>>() {
                    @Override
                    public boolean onEspecialErrorAndIntercept(HttpResult<Object> t) {
                        // CODE_LIVE_RESTRICTED is handled here with showLiveRestricted and returns
                        // true. Every other code takes the parent HttpObserver's answer.
                        if (IntentExtras.CODE_LIVE_RESTRICTED == t.code) {
                            getView().showLiveRestricted();
                            return true;
                        }
                        return super.onEspecialErrorAndIntercept(t);
                    }

                    @Override
                    protected void onSuccess(HttpResult<BroadCastJoinEntity> entity) {
                        getView().hideLoading();
                        getView().onJoined(entity.data);
                    }

                    @Override
                    protected void onFail(String msg) {
                        getView().hideLoading();
                        getView().showJoinError(msg);
                    }
                });
    }


    public void leaveLiveStream(String channelId, boolean finish) {
        // Each step first checks that a view is attached, since the reply may arrive after the
        // screen is gone. finish is carried through to onLeftLive.
        if (getView() != null) getView().showLoading("Leaving Livestream...");
        subscribe(model.leaveLive(channelId),
                new HttpObserver<HttpResult<LeaveLiveEntity>>() {
                    @Override
                    protected void onSuccess(HttpResult<LeaveLiveEntity> entity) {
                        if (getView() == null) return;
                        getView().hideLoading();
                        getView().onLeftLive(entity.data, finish);
                    }

                    @Override
                    protected void onFail(String msg) {
                        if (getView() == null) return;
                        getView().hideLoading();
                        getView().showError(msg);
                    }
                });
    }

    /**
     * Unlike leaveLiveStream, both outcomes end in onLeaveLiveResult: the reply's data on success
     * and null on failure. The view therefore gets one callback either way, and no error message
     * is shown.
     */
    public void leaveLiveStreamSilently(String channelId) {
        if (getView() != null) getView().showLoading("Leaving Livestream...");
        subscribe(model.leaveLive(channelId),
                new HttpObserver<HttpResult<LeaveLiveEntity>>() {
                    @Override
                    protected void onSuccess(HttpResult<LeaveLiveEntity> entity) {
                        if (getView() == null) return;
                        getView().hideLoading();
                        getView().onLeaveLiveResult(entity.data);
                    }

                    @Override
                    protected void onFail(String msg) {
                        if (getView() == null) return;
                        getView().hideLoading();
                        getView().onLeaveLiveResult(null);
                    }
                });

    }
}
