/*
 * Runs the broadcaster's side of a live stream: it starts or joins the broadcast, keeps the
 * real-time message channel connected, and turns incoming channel messages into quiz, vote, gift,
 * co-host and moderation updates on screen. Control starts in initViews, which calls
 * startLiveByRole. The presenter then answers through onJoined or onBroadcastStarted, which join
 * the video channel, and channelJoinSuccess then logs in to the message service and joins its
 * channel, with bounded retries. Each incoming message is moved to the UI thread and routed by its
 * op code in dispatchRtmMessage. The co-host list in groupVideoList is kept in step with the
 * co-host data held by agoraService and is redrawn through refreshCoHostViews. The quiz, vote and
 * correct-answer timers share one countdown slot, so starting one replaces whichever was running.
 */
package net.prilevel.app.ui.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelAttribute;
import com.trello.rxlifecycle3.android.ActivityEvent;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.adapter.AudienceAdapter2;
import app.adapter.QuizOptionAdapter;
import app.adapter.VoteOptionAdapter;

import constants.ModerationActions;
import constants.Permissions;

import app.event.ActionEvent;
import events.BlockEvent;
import events.LiveActionEvent;
import events.LoginSuccessEvent;
import events.ModeratorCountEvent;
import events.QuizSubmitEvent;
import events.RtmMessageEvent;

import cache.GiftCache;

import app.util.ImageLoaderKt;

import net.prilevel.app.R;
import net.prilevel.app.agora.AgoraService;
import net.prilevel.app.agora.RtmManager;
import net.prilevel.app.entry.AudienceEntity;
import net.prilevel.app.entry.AudienceListEntity;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.ChatRoomEventEntity;
import net.prilevel.app.entry.ChatRoomMsgEntity;
import net.prilevel.app.entry.ChatTxtEntity;
import net.prilevel.app.entry.CoHostEventEntity;
import net.prilevel.app.entry.ContactEntity;
import net.prilevel.app.entry.FootHost;
import net.prilevel.app.entry.GiftDetailEntity;
import net.prilevel.app.entry.GiftListInfoEntity;
import net.prilevel.app.entry.GroupVideoEntity;
import net.prilevel.app.entry.LeaveLiveEntity;
import net.prilevel.app.entry.ModeratorEntry;
import net.prilevel.app.entry.ModeratorNumChangeEntity;
import net.prilevel.app.entry.QuizListEntity;
import net.prilevel.app.entry.UserEntity;
import net.prilevel.app.entry.UserVoteListEntity;
import net.prilevel.app.entry.rtm.BaseRtmPeerInnerMsg;
import net.prilevel.app.service.NotificationService;
import net.prilevel.app.widget.CommRecyclerView;
import net.prilevel.app.widget.MessageUtils;
import net.prilevel.app.widget.PeriscopeLayout;
import net.prilevel.app.widget.dialog.BlockSuccessDialog;
import net.prilevel.app.widget.dialog.BranchBottomDialog;
import net.prilevel.app.widget.dialog.CoHostDialog;
import net.prilevel.app.widget.dialog.CommonDialog;
import net.prilevel.app.widget.dialog.MiniProfileDialog;
import net.prilevel.app.widget.dialog.SubstituteListDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.PeerMessageListener;
import peer.PeerMessages;

import app.common.AnalyticsLogger;
import app.common.AppSession;
import app.common.MessageIdGenerator;
import app.common.Navigator;
import app.common.ShareHelper;
import app.common.TimeUtils;
import app.common.UserSession;

import app.live.room.LiveRoomViewModel;
import app.live.room.LiveRoomViewModel2;

/**
 * Also receives peer messages as a PeerMessageListener and acts as the LiveView the presenter
 * reports back to.
 */
public class LiveHostActivity extends LiveBaseActivity<LivePresenter2> implements LiveView, PeerMessageListener {
    /**
     * Shared cap for message-channel join retries and login retries, each counted separately. The
     * counters are pre-incremented before the check, so after the first failed attempt at most 9
     * retries follow (10 attempts in all) before the connection-lost dialog is shown.
     */
    private static final int RTM_MAX_RETRY = 10;

    @BindView(R.id.live_audience_num)
    TextView numTv;
    @BindView(R.id.live_muted_remote)
    ImageView muteRemote;
    @BindView(R.id.live_time_long)
    Chronometer timeLongTv;


    @BindView(R.id.quiz_ques_title)
    TextView quizTitleTv;
    @BindView(R.id.quiz_correct_stop_title)
    TextView correctStopTv;
    @BindView(R.id.quiz_stop_title)
    TextView quizStopTitleTv;
    @BindView(R.id.vote_stop_img)
    TextView voteStopTv;
    @BindView(R.id.llyt_quiz)
    LinearLayout quizLayout;


    @BindView(R.id.quiz_ques_total)
    TextView quizTotalTv;
    @BindView(R.id.quiz_list)
    CommRecyclerView quizList;
    @BindView(R.id.llyt_correct_user)
    LinearLayout correctUserLayout;
    @BindView(R.id.live_correct_list)
    CommRecyclerView correctList;
    @BindView(R.id.host_avatar_img)
    ImageView avatarHostImg;
    @BindView(R.id.live_audience_layout)
    View liveRedLayout;

    @BindView(R.id.vote_ques_title)
    TextView voteTitleTv;
    @BindView(R.id.vote_ques_total)
    TextView voteTotalTv;
    @BindView(R.id.llyt_vote)
    LinearLayout voteLayout;
    @BindView(R.id.vote_list)
    CommRecyclerView voteList;
    @BindView(R.id.vote_avatar1_img)
    ImageView avatar1Img;
    @BindView(R.id.vote_avatar2_img)
    ImageView avatar2Img;
    @BindView(R.id.tv_host_name)
    TextView hostNameTv;
    @BindView(R.id.live_like_gift_shower)
    PeriscopeLayout likeGiftShower;
    @BindView(R.id.live_full_stream)
    View fullStreamImg;


    /**
     * Highest co-host event version applied so far. Starting at -1 lets the first type 20 event
     * with version 0 or higher through; later events with an equal or lower version are ignored.
     */
    private int coHostVersion = -1;

    /**
     * Mirror setting the engine last accepted; it changes only when changeMirrorMode reports
     * success, so it stays accurate when a request fails.
     */
    private boolean mirrorMode = true;
    /**
     * Flipped on each successful camera switch and passed as the new mirror value, so the front
     * camera is mirrored and the back camera is not.
     */
    private boolean frontCamera = true;

    private BranchBottomDialog shareDialog;
    private MiniProfileDialog miniProfileDialog;
    private AudienceAdapter2 correctAdapter;
    private QuizOptionAdapter quizAdapter;
    private VoteOptionAdapter voteAdapter;
    /**
     * Ids of the quiz and vote currently on screen; the stop buttons send them to the presenter to
     * fetch results.
     */
    private int quizId, voteId;

    /**
     * Read from the "type" extra. startLiveByRole treats 0 as starting a new broadcast and 1 as
     * joining an existing one, and finishes the activity for any other value. onBroadcastStarted
     * skips the video channel join when it is 4.
     */
    private int liveType = 1;
    private Bundle extras;
    private Intent notificationIntent;
    /**
     * Set once the stream has been left, so onPause no longer starts the notification service.
     */
    private boolean leaving = false;

    /**
     * Makes onConnectionLost act only once.
     */
    private boolean finishRequested;
    /**
     * Failure counts for the message-channel join and login, checked against RTM_MAX_RETRY. A
     * successful join resets the join count.
     */
    private int rtmJoinRetries;
    private int rtmLoginRetries;
    /**
     * True once the message channel is joined or the join reports code 6. A lost connection clears
     * it, so onRtmConnectChanged knows to join again.
     */
    private boolean rtmJoined;
    private boolean rtmLoggedIn;
    /**
     * Subscription of the repeating host-info lookup started by startWaitTimer; non-null while
     * that lookup runs.
     */
    private Disposable waitDisposable;

    /**
     * One timer slot shared by the quiz, vote-result and correct-answer countdowns; each tick
     * decrements countdownSeconds and the timer stops itself at zero.
     */
    private Disposable countdownDisposable;
    private int countdownSeconds;

    /**
     * Client message ids of op 520 messages already handled, used to drop repeats. It grows for
     * the life of the screen and is searched linearly.
     */
    private List<String> handledMessageIds;

    /**
     * Only the first flag that is set, tested in this order, triggers an action. A state with both
     * handRaised and paused set therefore only runs the co-host check.
     */
    private void handleLiveAction(LiveRoomViewModel.UiState uiState) {
        if (uiState.getHandRaised()) {
            presenter.checkCoHostAction(channelId);
        } else if (uiState.getRecording()) {
            showCoHostSubstitute();
        } else if (uiState.getReconnecting()) {
            onVoteAction();
        } else if (uiState.getPaused()) {
            onMicAction();
        } else if (uiState.getFinished()) {
            onMuteAllAction();
        } else if (uiState.getReady()) {
            onLiveAction();
        } else if (uiState.getLoading()) {
            switchCamera();
        } else if (uiState.getScreenShared()) {
            setMirrorMode(!mirrorMode, 0);
        } else if (uiState.getCoHost() != null) {
            // Mutes the remote audio of a co-host unless that co-host is the broadcast owner's own
            // id.
            if (uiState.getCoHost().shortId != broadcast.user_info.id && agoraService != null) {
                agoraService.muteRemotePublicAudioStream(uiState.getCoHost(), true);
            }
        } else if (uiState.getEnded()) {
            hideVideoPanel();
        } else if (uiState.getErrorFlag() != null) {
            if (shareLinkView != null) {
                shareLinkView.setVisibility(uiState.getErrorFlag() ? View.VISIBLE : View.GONE);
                View liveFrg = findViewById(R.id.fl_live_place);
                if (liveFrg != null) {
                    // An elevation of 100 lifts the fragment container above sibling views while
                    // the flag is true; 0 puts it back.
                    liveFrg.setElevation(uiState.getErrorFlag() ? 100 : 0);
                }
            }
        } else if (uiState.getKicked()) {
            // A trivia game with a serial number above 0 is shown at once; otherwise the screen
            // falls back on triviaState, then on the countdown time.
            if (broadcast.trivia_game.serial_number > 0) {
                showTriviaDialog(broadcast.trivia_game, 1);
            } else if (triviaState == 1) {
                requestTriviaBottomCount(false);
            } else if (triviaState == 2) {
                showTriviaWinner(false);
            } else if (broadcast.trivia_game.three_minutes_countdown > 1 &&
                    broadcast.trivia_game.three_minutes_countdown + 180000 < MessageIdGenerator.INSTANCE.currentTime()
            ) {
                requestTriviaBottomCount(true);
            } else {
                showTriviaDialog(null, 0);
            }
        } else if (uiState.getExtraFlag() != null) {
            videoLayoutAdapter.setVideoOverlay(uiState.getExtraFlag());
        }
    }

    /**
     * Callback for the leave dialog's confirm button; it returns null to satisfy the Kotlin Unit
     * return type.
     */
    private kotlin.Unit handleLeaveConfirmed(Boolean aBoolean) {
        finishActivity();
        return null;
    }

    /**
     * Posted one second after onJoined so that the share link is sent once the broadcast data is
     * in place.
     */
    private void sendShareUrl() {
        handleShareLink(broadcast.share_url);
    }

    private void openCoHostDialogAction() {
        getOrShowCoHostDialog();
    }

    /**
     * When the substitute list closes, the co-host dialog opens again, so the host returns to
     * where they were.
     */
    private void showSubstituteList(String coHostSubGuid, String coHostSubName) {
        getOrShowSubstituteDialog(coHostSubGuid, coHostSubName).setOnDismissListener(this::openCoHostDialogAction);
    }

    /**
     * Drops messages once the activity is finishing and catches any exception, so one bad message
     * cannot take down the UI thread.
     */
    private void handleRtmMessageSafe(String channel, String msg) {
        try {
            if (!isFinishing()) {
                dispatchRtmMessage(channel, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The interval emits at time 0, so starting from 16 the first tick shows 15. The count runs
     * down to 1, and on the sixteenth tick it reaches 0, which hides the list and lets co-host
     * requests through again.
     */
    private void onCorrectCountdownTick(Long aLong) throws Exception {
        if (--countdownSeconds > 0) {
            correctUserLayout.setVisibility(View.VISIBLE);
            correctStopTv.setText(getString(R.string.quiz_correct_stop_txt, countdownSeconds));
        } else {
            correctUserLayout.setVisibility(View.GONE);
            disposeCountdown();
            coHostManager.setRequestFlag(true);
        }
    }

    /**
     * Re-entry point for a delayed mirror retry; each pass lowers the remaining retry count by
     * one.
     */
    private void retryMirrorMode(boolean requestedMode, int retriesLeft) {
        setMirrorMode(requestedMode, retriesLeft - 1);
    }

    /**
     * When already logged in, this joins the message channel directly. Otherwise it starts a login
     * or token refresh and returns; onRtmLoginSuccessEvent calls back in once the login finishes.
     */
    private void loginRtmAndJoin() {
        AnalyticsLogger.rtmLoginStart(currentUser.guid);
        if (canJoinRtm()) {
            rtmLoggedIn = RtmManager.INSTANCE.isLiveRtmLogin();
            if (rtmLoggedIn) {
                joinRtmChannel();
            } else {
                RtmManager.INSTANCE.loginOrRefreshRtm(UserSession.getUserInfo(LiveHostActivity.this));
                AnalyticsLogger.rtmNoLogin(currentUser.guid);
            }
        } else {
            AnalyticsLogger.rtmNoReadyLogin(currentUser.guid);
        }
    }

    /**
     * Synchronized because leave notices may come from the engine's callback thread. The chat
     * notice is built from the stored co-host info before that info is removed, then the first
     * list entry with the id is dropped and the views are redrawn.
     */
    private synchronized void removeCoHost(int id) {
        if (agoraService != null) {
            if (agoraService.getCoHostInfo(id) != null) {
                ChatTxtEntity entity = MessageUtils.getCoHostTextMsg(this, agoraService.getCoHostInfo(id), 2);
                addChatMessage(entity);
                agoraService.removeCoHostInfo(id);
            }
            int changedIndx = -1;
            promoteOrRemoveCoHost(false, id);
            for (int i = 0; i < groupVideoList.size(); i++) {
                if (id == groupVideoList.get(i).id) {
                    changedIndx = i;
                    break;
                }
            }
            //remove array item
            if (changedIndx > -1) {
                groupVideoList.remove(changedIndx);
            }
            refreshCoHostViews();
        }
    }

    /**
     * Opens the trivia creation panel only when no vote or quiz card blocks it (see canShowPanel).
     */
    private void onMicAction() {
        if (canShowPanel()) {
            showCreateTriviaDialog();
        } else {
            showPanelBlockedTip();
        }
    }

    /**
     * Moves dispatch to the main thread, so view updates inside the handlers run there whatever
     * thread delivered the message.
     */
    private void postRtmMessage(String channel, String msg) {
        runOnUiThread(() -> handleRtmMessageSafe(channel, msg));
    }

    /**
     * Does nothing once a join has already succeeded. Otherwise it rejoins until the counter
     * reaches RTM_MAX_RETRY, then shows the connection-lost dialog.
     */
    private void retryRtmJoin() {
        if (!rtmJoined) {
            if (++rtmJoinRetries < RTM_MAX_RETRY) {
                joinRtmChannel();
            } else {
                showConnectionLost();
            }
        }
    }

    /**
     * Login failures retry through loginRtmAndJoin, which also joins on success, until the login
     * counter reaches the cap.
     */
    private void retryRtmLogin() {
        if (++rtmLoginRetries < RTM_MAX_RETRY) {
            loginRtmAndJoin();
        } else {
            showConnectionLost();
        }
    }

    /**
     * Acts only when the signed-in user owns the broadcast.
     */
    private void onCoHostKickEvent(ActionEvent event) {
        int id = event.shortId;
        if (broadcast.short_id == currentUser.id) {
            kickCoHost(id);
        }
    }

    /**
     * Requires agoraService to hold co-host info for the id; the request goes to the presenter as
     * an inviteCoHost call with that co-host's guid.
     */
    private void kickCoHost(int tmpId) {
        AudienceEntity coHost = agoraService.getCoHostInfo(tmpId);
        presenter.inviteCoHost(channelId, coHost.guid);
    }

    /**
     * Keeps a co-host's slot when a substitute arrives. If the old guid is found, its entry and
     * video surface are replaced in place; otherwise the new entity is appended only when its guid
     * is not already listed. For example, [A, B] with old B and new C becomes [A, C].
     */
    private void updateCoHost(String oldCoHost, GroupVideoEntity videoEntity) {
        String guid = videoEntity.guid;
        boolean find = false;
        int indx = -1;
        for (int i = 0; i < groupVideoList.size(); i++) {
            if (oldCoHost.equals(groupVideoList.get(i).guid)) {
                indx = i;
            } else if (groupVideoList.get(i).guid.equals(guid)) {
                find = true;
            }
        }
        if (indx > -1) {
            replaceCoHostSurface(groupVideoList.get(indx).id, videoEntity.id);
            groupVideoList.set(indx, videoEntity);
        } else if (!find) groupVideoList.add(videoEntity);
        refreshCoHostViews();
    }

    /**
     * Looks up an existing dialog by tag first, so repeated triggers return the one already shown
     * instead of stacking copies.
     */
    private CoHostDialog getOrShowCoHostDialog() {
        final String fragmentTag = CoHostDialog.class.getSimpleName();
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        if (fragment instanceof CoHostDialog) {
            return (CoHostDialog) fragment;
        }
        CoHostDialog dialog = CoHostDialog.Companion.newInstance(broadcast, true, true);
        dialog.show(getSupportFragmentManager(), CoHostDialog.class.getSimpleName());
        return dialog;
    }

    /**
     * Builds a fresh adapter on each call and runs the 16-tick countdown that keeps the
     * correct-answer list visible.
     */
    private void startCorrectCountdown(List<AudienceEntity> correctUser) {
        correctAdapter = new AudienceAdapter2(this);
        correctList.setAdapter(correctAdapter);
        correctAdapter.replaceAll(correctUser);
        countdownSeconds = 16;
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCorrectCountdownTick);
    }

    /**
     * The description string receives the username through a format placeholder.
     */
    private void showModeratorDialog(Boolean isAdd, String username) {
        new CommonDialog.Builder(this)
                .setTitleRes(isAdd ? R.string.add_title_txt : R.string.remove_title_txt)
                .setDesc(String.format(getString(isAdd ? R.string.add_desc_txt : R.string.remove_desc_txt), username))
                .setConfirmTextRes(R.string.ensure_txt)
                .show();
    }

    /**
     * Sends action 5 on the event bus; onChatClickEvent handles that action by loading the user's
     * contact card.
     */
    private void postChatRoomEvent(String guid) {
        EventBus.getDefault().post(new ActionEvent(5, guid));
    }

    /**
     * Copies the audience member into a new video list entry; the caller redraws the views
     * afterwards.
     */
    private void addCoHostFromAudience(AudienceEntity audience) {
        GroupVideoEntity entity = new GroupVideoEntity();
        entity.name = audience.username;
        entity.first_name = audience.first_name;
        entity.last_name = audience.last_name;
        entity.avatar = audience.avatar;
        entity.guid = audience.guid;
        entity.id = audience.id;
        entity.query_role = audience.query_role;
        groupVideoList.add(entity);
    }

    private SubstituteListDialog getOrShowSubstituteDialog(String coHostSubGuid, String coHostSubName) {
        final String fragmentTag = SubstituteListDialog.class.getSimpleName();
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        if (fragment instanceof SubstituteListDialog) {
            return (SubstituteListDialog) fragment;
        }
        SubstituteListDialog dialog = SubstituteListDialog.Companion.newInstance(coHostSubGuid, coHostSubName);
        dialog.show(getSupportFragmentManager(), SubstituteListDialog.class.getSimpleName());
        return dialog;
    }

    /**
     * Passes null for the co-host list, the reverse of refreshCoHostViews, so that only the apply
     * list is given.
     */
    private void updateApplyList(List<AudienceEntity> list) {
        if (roomViewModel != null) {
            roomViewModel.updateLists(null, list);
        }
    }

    /**
     * Adds a rule to the parent's check: panels stay closed while a vote or quiz card is visible.
     */
    @Override
    protected boolean canShowPanel() {
        return super.canShowPanel() && voteLayout.getVisibility() == View.GONE && quizLayout.getVisibility() == View.GONE;
    }

    /**
     * Clears the field even if the timer already ended, so startWaitTimer can start a new one.
     */
    private void disposeWaitTimer() {
        if (waitDisposable != null && !waitDisposable.isDisposed()) {
            waitDisposable.dispose();
        }
        waitDisposable = null;
    }

    /**
     * A negative retry count means give up. A refused change is tried again after one second with
     * one fewer retry. For example, starting from 1 allows two attempts: the retry runs with 0 and
     * does not schedule another.
     */
    private void setMirrorMode(boolean isMirror, int retryTimes) {
        if (agoraService != null && retryTimes >= 0) {
            if (agoraService.changeMirrorMode(isMirror)) {
                mirrorMode = isMirror;
            } else {
                if (retryTimes > 0) {
                    mainHandler.postDelayed(() -> retryMirrorMode(isMirror, retryTimes), 1000);
                }
            }
        }
    }

    /**
     * Resets the seconds only when a timer existed; the next countdown sets its own start value
     * anyway.
     */
    private void disposeCountdown() {
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
            countdownSeconds = 0;
        }
    }

    /**
     * Request code 106 matches permissionsGranted, so when permissions are granted later this runs
     * again from there.
     */
    private void startLiveByRole() {
        if (hasPermission(Permissions.LIVE_PERMISSIONS, 106)) {
            switch (liveType) {
                case 0:
                    // Type 0 sets up the engine before asking the presenter to start, so the
                    // preview is ready; type 1 sets up the engine later, in onJoined.
                    initLiveEngine();
                    presenter.startBroadcastAction(channelId, pendingCount);
                    break;
                case 1:
                    presenter.joinLiveStream(channelId);
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    /**
     * Redraws the avatars, the view model, the video layout and the co-host list from
     * groupVideoList; callers change the list first and then call this.
     */
    private void refreshCoHostViews() {
        refreshAvatars();
        if (roomViewModel != null) {
            roomViewModel.updateLists(groupVideoList, null);
        }
        updateVideoList(groupVideoList);
        updateCoHostList(groupVideoList);
    }

    /**
     * Skipped while finishing, because messages can still arrive during teardown.
     */
    private void setAudienceCount(int count) {
        if (!isFinishing()) {
            numTv.setText(String.valueOf(count));
        }
    }

    /**
     * Asks the presenter, with retries, for info on every host id in the channel other than the
     * owner that has no stored co-host info yet.
     */
    private void kickAbsentHosts() {
        for (Integer shortId : agoraService.getAllHostShorId()) {
            if (shortId != broadcast.short_id && agoraService.getCoHostInfo(shortId) == null) {
                presenter.loadAudienceInfoWithRetry(shortId, channelId);
            }
        }
    }

    /**
     * Reuses the quiz adapter when one exists. The total uses the plural string above 1 and is
     * hidden at 0. An empty option list keeps the previous options.
     */
    private void showQuizStart(QuizListEntity entity) {
        quizLayout.setVisibility(View.VISIBLE);
        quizId = entity.quiz_id;
        quizTitleTv.setText(entity.title);
        quizTotalTv.setText(getString(entity.total_num > 1 ? R.string.quiz_list_plural_number : R.string.quiz_list_number,
                entity.total_num));
        quizTotalTv.setVisibility(entity.total_num == 0 ? View.GONE : View.VISIBLE);
        if (quizAdapter == null) {
            quizAdapter = new QuizOptionAdapter(this, 0);
            quizList.setAdapter(quizAdapter);
        }
        quizAdapter.setTotal(entity.total_num);
        if (!entity.options.isEmpty()) {
            quizAdapter.replaceAll(entity.options);
        }
    }

    /**
     * Acts only on messages from the channel named system-messager (compared ignoring case);
     * everything else is dropped.
     */
    private void handleCoHostEvent(String channel, String msg) {
        if (!isSystemMessager(channel)) {
            return;
        }
        CoHostEventEntity entity = jsonParser.fromJson(msg, CoHostEventEntity.class);
        if (entity != null) {
            switch (entity.type) {
                case 3:
                    if (channelId.equals(entity.channel_id) && roomViewModel != null) {
                        // Asks whether to open the camera; confirming opens either the co-host
                        // dialog or the substitute list (see onCoHostRefuse).
                        new CommonDialog.Builder(this)
                                .setTitleRes(R.string.open_camera_title)
                                .setDescRes(R.string.open_camera_desc)
                                .setConfirmTextRes(R.string.yes_lets_go)
                                .setCancelTextRes(R.string.not_now)
                                .setConfirmClick(v -> onCoHostRefuse(entity, v))
                                .show();
                    }
                    // falls through: the apply list is refreshed as well
                case 2:
                    if (channelId.equals(entity.channel_id)) {
                        setApplyNum(entity.apply_num);
                        updateApplyList(entity.apply_list);
                    }
                    break;
                case 10:
                    // Records the new co-host's guid pointing to the guid it replaces, unless it
                    // is already there; promoteOrRemoveCoHost uses this when the newcomer's video
                    // appears.
                    if (!TextUtils.isEmpty(entity.new_co_host)) {
                        if (!stringParams.containsKey(entity.new_co_host)) {
                            stringParams.put(entity.new_co_host, entity.old_co_host);
                        }
                    }
                    break;
                case 20:
                    // Applies the event only when its version is newer than the last one. For
                    // example, with 4 stored, version 4 is ignored and version 5 is applied.
                    if (coHostVersion < entity.version && channelId.equals(entity.channel_id)) {
                        coHostVersion = entity.version;
                        setApplyNum(entity.apply_num);
                        updateApplyList(entity.apply_list);
                        // A request value of 1 with a named applicant also posts a chat line built
                        // with message kind 0.
                        if (entity.request == 1 &&
                                entity.current_apply != null && !TextUtils.isEmpty(entity.current_apply.username)) {
                            ChatTxtEntity txtRejoinEntity = MessageUtils.getCoHostTextMsg(
                                    this, entity.current_apply, 0
                            );
                            addChatMessage(txtRejoinEntity);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shows at most the first two co-hosts as avatars. The mute-all button is visible only when at
     * least one co-host exists. Tapping an avatar opens that user's profile through
     * postChatRoomEvent.
     */
    private void refreshAvatars() {
        // A local copy of the field reference, so every read below uses the same list even if the
        // field is reassigned.
        List<GroupVideoEntity> groupVideoList = this.groupVideoList;
        final int size = groupVideoList.size();
        if (size > 0) {
            avatar1Img.setVisibility(View.VISIBLE);
            GroupVideoEntity entity = groupVideoList.get(0);
            ImageLoaderKt.loadSmallAvatar(avatar1Img, this, entity.avatar);
            avatar1Img.setBackgroundResource(entity.query_role == 1 ? R.drawable.rectangle_subscriber : R.drawable.rectangle_host);
            avatar1Img.setOnClickListener(v -> {
                postChatRoomEvent(entity.guid);
            });
            muteRemote.setVisibility(View.VISIBLE);
        } else {
            avatar1Img.setVisibility(View.GONE);
            muteRemote.setVisibility(View.GONE);
        }
        if (size > 1) {
            GroupVideoEntity entity = groupVideoList.get(1);
            avatar2Img.setVisibility(View.VISIBLE);
            ImageLoaderKt.loadSmallAvatar(avatar2Img, this, entity.avatar);
            avatar2Img.setBackgroundResource(entity.query_role == 1 ? R.drawable.rectangle_subscriber : R.drawable.rectangle_host);
            avatar2Img.setOnClickListener(v -> {
                postChatRoomEvent(entity.guid);
            });
        } else {
            avatar2Img.setVisibility(View.GONE);
        }
    }

    /**
     * Handles chat-room control events. Type 5 with the mute action reports a muted user, 4 is a
     * kick, 8 and 10 show the add or remove moderator dialog, and 12 logs the user out.
     */
    private void handleChatRoomEvent(String body) {
        if (isFinishing()) {
            return;
        }
        ChatRoomEventEntity entity = jsonParser.fromJson(body, ChatRoomEventEntity.class);
        if (entity == null) {
            return;
        }
        switch (entity.type) {
            case 5:
                if (ModerationActions.MUTE.equals(entity.moderators_op)) {
                    handleSomeoneMuted(entity);
                }
                break;
            case 4:
                handleKick(entity);
                break;
            case 8:
                log("host rec add moderator," + entity.username);
                showModeratorDialog(true, entity.username);
                break;
            case 10:
                // Removing a moderator also posts the event text as a chat line through the next
                // case.
                showModeratorDialog(false, entity.username);
                // falls through: also shown as a chat line
            case 11:
                ChatTxtEntity txtEntity = new ChatTxtEntity();
                txtEntity.content = entity.content;
                // Chat line kind 5000 carries a system-style notice from the event's user.
                txtEntity.type = 5000;
                txtEntity.guid = entity.user_id;
                txtEntity.avatar = entity.avatar_small;
                addChatMessage(txtEntity);
                break;
            case 12:
                // Clears the session and opens the pre-login screen.
                AppSession.logout(this);
                Navigator.openPreLogin(this, true);
                break;
        }
    }

    /**
     * Copies the new counts onto existing options matched by user_id; options absent from the
     * update keep their old counts. Does nothing until a vote has created the adapter.
     */
    private void updateVoteResults(UserVoteListEntity entity) {
        if (voteAdapter != null) {
            for (AudienceEntity audience : voteAdapter.getData()) {
                for (AudienceEntity newAudience : entity.options) {
                    if (audience.user_id.equals(newAudience.user_id)) {
                        audience.select_num = newAudience.select_num;
                        break;
                    }
                }
            }
            voteTotalTv.setText(getString(
                    entity.total_num > 1 ? R.string.quiz_list_plural_number : R.string.quiz_list_number,
                    entity.total_num
            ));
            voteTotalTv.setVisibility(View.VISIBLE);
            voteAdapter.setTotal(entity.total_num);
            voteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a chat line per receiver for each gift and, when the gift is in the local gift cache,
     * starts its animation. Processing stops at the first entry sent by the current user, so
     * entries after it are skipped.
     */
    private void handleGiftList(List<GiftListInfoEntity> list) {
        List<GiftDetailEntity> giftDetailEntities = GiftCache.load(this);
        for (GiftListInfoEntity entity : list) {
            if (entity.guid.equals(currentUser.guid)) break;
            for (UserEntity user : entity.receivers) {
                ChatTxtEntity txtEntity = new ChatTxtEntity();
                txtEntity.type = 7;
                txtEntity.username = user.username;
                txtEntity.content = getString(R.string.sent_item, entity.username, entity.gift_name);
                txtEntity.guid = entity.guid;
                txtEntity.avatar = entity.avatar_small;
                addChatMessage(txtEntity);
            }
            for (GiftDetailEntity detailEntity : giftDetailEntities) {
                if (detailEntity.guid.equals(entity.gift_guid)) {
                    detailEntity.username = entity.username;
                    detailEntity.user_id = entity.guid;
                    detailEntity.avatar = entity.avatar_small;
                    detailEntity.num = entity.num;
                    detailEntity.repeat = entity.num;
                    // Animated gifts of type 2 and file type 1 that loadGift accepted are also
                    // queued for playback.
                    if (giftRootLayout.loadGift(detailEntity)
                            && detailEntity.type == 2 && detailEntity.file_type == 1) {
                        giftQueue.offer(detailEntity);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Hides any quiz card first, since only one card is shown at a time.
     */
    private void showVote(UserVoteListEntity entity) {
        voteId = entity.vote_id;
        quizLayout.setVisibility(View.GONE);
        voteLayout.setVisibility(View.VISIBLE);
        voteTotalTv.setText(getString(
                entity.total_num > 1 ? R.string.quiz_list_plural_number : R.string.quiz_list_number,
                entity.total_num
        ));
        voteTitleTv.setText(entity.title);
        voteStopTv.setText(R.string.stop);
        if (voteAdapter == null) {
            voteAdapter = new VoteOptionAdapter(this, 0);
            voteList.setAdapter(voteAdapter);
        }
        voteAdapter.setTotal(entity.total_num);
        if (!entity.options.isEmpty()) {
            voteAdapter.replaceAll(entity.options);
        }
    }

    private void endLive() {
        presenter.leaveLiveStream(channelId, true);
    }

    /**
     * With no stored info for the id, this looks up info for every unknown host. Otherwise it
     * places the co-host and adds a new entry only when no substitution took place.
     */
    private void handleCoHostVideo(int id) {
        AudienceEntity coHostInfo = agoraService.getCoHostInfo(id);
        if (coHostInfo == null) {
            kickAbsentHosts();
        } else {
            if (!promoteOrRemoveCoHost(true, id)) addCoHostFromAudience(coHostInfo);
            refreshCoHostViews();
        }
    }

    /**
     * Each body is converted back to JSON and then parsed into the type that belongs to its op
     * code. Unknown op codes are ignored.
     */
    private void dispatchRtmMessage(String channel, String msg) {
        Log.i("rtm_msg", "===text=" + msg);
        log(channel, msg);
        ChatRoomMsgEntity entity = jsonParser.fromJson(msg, ChatRoomMsgEntity.class);
        if (entity != null && !isFinishing()) {
            String responseBody = jsonParser.toJson(entity.body);
            switch (entity.op) {
                case 500:
                    ModeratorNumChangeEntity changeEntity = jsonParser.fromJson(responseBody, ModeratorNumChangeEntity.class);
                    //刷新主持人数量
                    final int modCnt = changeEntity.getModerator_num();
                    EventBus.getDefault().post(new ModeratorCountEvent(modCnt));
                    break;
                case 700:
                    AudienceListEntity audienceEntity = jsonParser.fromJson(responseBody, AudienceListEntity.class);
                    addTimedHeart(likeGiftShower, audienceEntity.like_num);
                    setAudienceCount(audienceEntity.audience_count);
                    break;
                case 600:
                    List<GiftListInfoEntity> infoEntities = jsonParser.fromJson(
                            responseBody, new TypeToken<List<GiftListInfoEntity>>() {
                            }.getType());
                    handleGiftList(infoEntities);
                    break;
                case 3100:
                    endLive();
                    break;
                case 2101:
                    showQuizStart(jsonParser.fromJson(responseBody, QuizListEntity.class));
                    break;
                case 510:
                    handleChatRoomEvent(responseBody);
                    break;
                case 520:
                    // A message with a known id is dropped. A missing id skips the check, so such
                    // messages are always handled.
                    String msgId = entity.client_message_id;
                    if (msgId != null && handledMessageIds.contains(msgId)) {
                        break;
                    }
                    handledMessageIds.add(entity.client_message_id);
                    handleCoHostEvent(channel, responseBody);
                    break;
                case 2100:
                    showQuizStarted(jsonParser.fromJson(responseBody, QuizListEntity.class));
                    // Blocks co-host requests while a quiz runs; the quiz countdown allows them
                    // again when it ends.
                    coHostManager.setRequestFlag(false);
                    break;
                case 2102:
                    showQuiz(jsonParser.fromJson(responseBody, QuizListEntity.class));
                    break;
                case 2200:
                    showVote(jsonParser.fromJson(responseBody, UserVoteListEntity.class));
                    coHostManager.setRequestFlag(false);
                    break;
                case 2201:
                    updateVoteResults(jsonParser.fromJson(responseBody, UserVoteListEntity.class));
                    break;
                case 2202:
                    showVoteResults(jsonParser.fromJson(responseBody, UserVoteListEntity.class));
                    break;
                case 530:
                case 540:
                case 550:
                    handleRoomMessage(channel, msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only does anything when promote is true. A guid recorded by a type 10 event makes the
     * co-host take the old co-host's slot and returns true. Otherwise the co-host is placed left
     * when it is the only one and right when there are more, and the method returns false so the
     * caller adds the entry.
     */
    private boolean promoteOrRemoveCoHost(boolean promote, int id) {
        boolean selected = false;
        GroupVideoEntity videoEntity = null;
        List<GroupVideoEntity> coHost = agoraService.getCoHost();
        for (GroupVideoEntity entity : coHost) {
            if (promote && entity.id == id) {
                videoEntity = entity;
                break;
            }
        }
        if (videoEntity != null && stringParams.containsKey(videoEntity.guid)) {
            String guid = stringParams.get(videoEntity.guid);
            stringParams.remove(videoEntity.guid);
            updateCoHost(guid, videoEntity);
            selected = true;
        } else if (videoEntity != null) {
            if (coHost.size() == 1) {
                agoraService.setLeftCoHost(videoEntity.id, true, true);
            } else {
                agoraService.setRightCoHost(videoEntity.id, true, true);
            }
        }
        return selected;
    }

    /**
     * Runs at most one timer. It fires ten times, 6 seconds apart (6 s to 60 s), and looks up
     * hosts that still have no info. Ticks run on an io thread without switching to the main
     * thread.
     */
    private void startWaitTimer() {
        if (waitDisposable != null && !waitDisposable.isDisposed()) {
            return;
        }
        waitDisposable = Observable.interval(6, TimeUnit.SECONDS).take(10)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .subscribe(this::inviteAbsentHosts);
    }

    /**
     * The second argument is 2 when pendingCount is 1 and 1 otherwise. The local preview starts
     * only when pendingCount is 0.
     */
    private void initLiveEngine() {
        agoraService.initLiveEngine(this, this,
                (pendingCount == 1) ? 2 : 1, 1, true, true
        );
        if (pendingCount == 0) {
            agoraService.startPreview();
            updateVideoList(null);
        }
        muteRemote.setOnClickListener(this::toggleMuteAll);
    }

    /**
     * Unlike showQuizStart, this always builds a new adapter and sets the stop label.
     */
    private void showQuizStarted(QuizListEntity entity) {
        quizId = entity.quiz_id;
        quizLayout.setVisibility(View.VISIBLE);
        quizTitleTv.setText(entity.title);
        quizStopTitleTv.setText(R.string.stop);
        quizAdapter = new QuizOptionAdapter(this, 0);
        quizList.setAdapter(quizAdapter);
        quizAdapter.setTotal(entity.total_num);
        if (!entity.options.isEmpty()) {
            quizAdapter.replaceAll(entity.options);
        }
    }

    private boolean isSystemMessager(String channel) {
        return channel != null
                && channel.equalsIgnoreCase("system-messager");
    }

    private boolean canJoinRtm() {
        return !isFinishing() && agoraService != null && broadcast != null;
    }

    /**
     * Registers this activity for messages before joining. Code 6 is treated as a successful join,
     * code 102 leads to a fresh login, and any other failure retries the join.
     */
    private void joinRtmChannel() {
        if (canJoinRtm()) {
            AnalyticsLogger.rtmJoinStart(currentUser.guid);
            agoraService.setRtmListener(this);
            agoraService.joinRtm(broadcast.channel_id, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.e("rtm_msg", "live join rtm success");
                    AnalyticsLogger.rtmJoinSuccess(channelId, currentUser.guid);
                    rtmJoinRetries = 0;
                    // Marks the join as done before the later steps, so a concurrent retryRtmJoin
                    // stops.
                    rtmJoined = true;
                    if (coHostManager != null) {
                        coHostManager.pinChat();
                    }
                    refreshCoHostMute();
                    dismissConnectionLostDialogOnUi();
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    AnalyticsLogger.rtmJoinError(channelId, errorInfo);
                    Log.e("rtm_msg", "========joinRTM==onFailure=" + errorInfo.getErrorCode() + " " + errorInfo.getErrorDescription());
                    if (errorInfo.getErrorCode() == 6) {
                        rtmJoinRetries = 0;
                        rtmJoined = true;
                        dismissConnectionLostDialogOnUi();
                    } else if (errorInfo.getErrorCode() == 102) {
                        retryRtmLogin();
                    } else {
                        retryRtmJoin();
                    }
                }
            });
        }
    }

    /**
     * Confirm callback of the end-broadcast dialog; the true flag is passed to leaveLiveStream,
     * and onLeftLive later shows the details.
     */
    private kotlin.Unit confirmEndLive(Boolean result) {
        presenter.leaveLiveStream(channelId, true);
        return null;
    }

    /**
     * Same 16-tick pattern as the correct-answer countdown. At zero, a quiz with an answer id
     * shows the correct users; otherwise co-host requests are allowed again.
     */
    private void quizCountdownTick(QuizListEntity entity, Long aLong) throws Exception {
        if (--countdownSeconds > 0) {
            quizStopTitleTv.setText(getString(R.string.quiz_correct_stop_txt, countdownSeconds));
        } else {
            quizLayout.setVisibility(View.GONE);
            disposeCountdown();
            if (entity.answer_id != 0) {
                startCorrectCountdown(entity.correct_user);
            } else {
                coHostManager.setRequestFlag(true);
            }
        }
    }

    /**
     * At zero the vote card is hidden and co-host requests are allowed again.
     */
    private void voteCountdownTick(Long aLong) throws Exception {
        if (--countdownSeconds > 0) {
            voteStopTv.setText(getString(R.string.quiz_correct_stop_txt, countdownSeconds));
        } else {
            voteLayout.setVisibility(View.GONE);
            disposeCountdown();
            coHostManager.setRequestFlag(true);
        }
    }

    /**
     * With no refusing user, the regular co-host dialog opens; otherwise the substitute list opens
     * for the user who refused.
     */
    private kotlin.Unit onCoHostRefuse(CoHostEventEntity entity, Boolean agree) {
        if (TextUtils.isEmpty(entity.refuses_user)) {
            getOrShowCoHostDialog();
        } else {
            getOrShowSubstituteDialog(entity.refuses_user, entity.refuses_user_full_name);
        }
        return null;
    }

    /**
     * Stops its own timer once agoraService is gone; otherwise it asks for info, without retries,
     * on each host that is not the owner and has none yet.
     */
    private void inviteAbsentHosts(Long aLong) throws Exception {
        if (agoraService != null) {
            for (Integer shortId : agoraService.getAllHostShorId()) {
                if (shortId != broadcast.short_id && agoraService.getCoHostInfo(shortId) == null) {
                    presenter.loadAudienceInfo(shortId, channelId);
                }
            }
        } else {
            disposeWaitTimer();
        }
    }

    /**
     * The button's selected state flips only when the engine returns 0, so it matches the actual
     * mute state.
     */
    private void toggleMuteAll(View v) {
        if (agoraService != null && agoraService.muteAllRemoteAudioStream(!v.isSelected()) == 0) {
            v.setSelected(!v.isSelected());
        }
    }

    @Override
    protected int createLayout() {
        return R.layout.activity_live_normal;
    }

    @Override
    protected LivePresenter2 createPresenter() {
        return new LivePresenter2();
    }

    /**
     * Order matters here: the intent extras set channelId and broadcast before the view models are
     * created, and the state observer is attached before startLiveByRole starts the live flow.
     */
    @Override
    public void initViews() {
        super.initViews();
        AgoraService.isWorking = true;
        EventBus.getDefault().register(this);
        new LiveApiImpl();
        handledMessageIds = new ArrayList<>();
        this.isBroadcaster = true;
        extras = getIntent().getExtras();
        if (extras != null) {
            liveType = extras.getInt("type");
            channelId = extras.getString("channel");
            pendingCount = extras.getInt("rtmp", 0);
            broadcast = (BroadCastJoinEntity) extras.getSerializable("item");
            // When the intent gives no channel id, the one in the passed broadcast is used.
            if (TextUtils.isEmpty(channelId) && broadcast != null) {
                channelId = broadcast.channel_id;
            }
        }
        if (pendingCount == 1) {
            liveStatusView.setVisibility(View.VISIBLE);
        }
        coHostManager = ViewModelProviders.of(this).get(LiveRoomViewModel.class);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_live_place, LiveInteractionFragment.Companion.newInstance(true), LiveInteractionFragment.class.getSimpleName())
                .commit();

        // roomViewModel is created only when a channel id is known. Later code that uses it
        // without a null check depends on this.
        if (channelId != null) {
            roomViewModel = ViewModelProviders.of(this).get(LiveRoomViewModel2.class);
            roomViewModel.setChannelId(channelId);
        }
        // Each new UI state runs at most one action in handleLiveAction.
        coHostManager.getState().observe(this, this::handleLiveAction);
        startLiveByRole();
    }

    @butterknife.OnClick(R.id.llyt_stop)
    public void closeLiveClick() {
        // Without broadcast data there is nothing to end on the server, so the screen just closes.
        if (broadcast == null) {
            finishActivity();
        } else {
            new CommonDialog.Builder(this)
                    .setTitleRes(R.string.end_broad_title)
                    .setDescRes(R.string.end_broad_desc)
                    .setCancelText(getString(R.string.cancel))
                    .setConfirmText(getString(R.string.end_broad_txt))
                    .setConfirmClick(this::confirmEndLive)
                    .show();
        }
    }

    public void setApplyNum(int applyNum) {
        coHostManager.setViewerCount(applyNum);
    }

    @Override
    protected void onBackNotHandled() {
        closeLiveClick();
    }

    @Override
    public void onCoHostEventLoaded(CoHostEventEntity entity) {
        if (entity != null) {
            updateApplyList(entity.apply_list);
        }
    }

    @Override
    public void onMessageReceived(String channel, String message) {
        if (!isFinishing()) {
            postRtmMessage(channel, message);
        }
    }

    @Override
    public void channelJoinSuccess(String channel) {
        super.channelJoinSuccess(channel);
        loginRtmAndJoin();
    }

    @Override
    public void onUserLeave(int uid, int reason) {
        super.onUserLeave(uid, reason);
        Log.e("agora", "user leave " + uid);
        if (broadcast != null) {
            if (broadcast.short_id == uid) {
                presenter.leaveLiveStreamSilently(channelId);
            } else {
                removeCoHost(uid);
            }
        }
    }

    @Override
    public void handlerVideoView2(int uid) {
        if (agoraService != null && broadcast != null) {
            if (uid == broadcast.short_id) {
                updateVideoList(null);
                if (pendingCount == 1 && liveStatusView != null) {
                    liveStatusView.setVisibility(View.GONE);
                }
            } else {
                handleCoHostVideo(uid);
            }
        }
    }

    @Override
    public void onLeftLive(LeaveLiveEntity entity, boolean showDetail) {
        leaving = true;
        if (showDetail && entity != null) {
            // The duration is multiplied as a long, so a large int duration cannot overflow. For
            // example, 90 becomes 90000.
            Navigator.openLiveEndWithInfo(this, TimeUtils.formatDuration(entity.duration * 1000L), String.valueOf(entity.audience_count));
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlockEvent(BlockEvent event) {
        presenter.promoteAudience(event.getAudience(), channelId, event.getType() == 0);
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfo, int audioSize) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeWaitTimer();
        disposeCountdown();
        if (notificationIntent != null) {
            stopService(notificationIntent);
            notificationIntent = null;
        }
        if (miniProfileDialog != null) {
            miniProfileDialog.dismiss();
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starts the background notification service while the broadcast is still running.
        if (!leaving) {
            startNotificationService(this);
        }
    }

    /**
     * Keeps one intent so that onDestroy's stopService matches the service started here.
     */
    public void startNotificationService(Context context) {
        if (notificationIntent == null) {
            notificationIntent = new Intent(context, NotificationService.class);
        }
        context.startService(notificationIntent);
    }

    public void onFollowHostSuccess() {
    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> list) {
        refreshVideoLayout();
        refreshAudienceButton();
        refreshCoHostMute();
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        if (!isFinishing() && !finishRequested) {
            finishRequested = true;
            showConnectionLost();
        }
    }

    @Override
    public void showCoHostPending() {
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatClickEvent(ActionEvent event) {
        if (event != null) {
            switch (event.action) {
                case 5:
                    presenter.loadContact(event.userId, channelId, event.flag);
                    break;
                case 1:
                    onCoHostKickEvent(event);
                    break;
                case 6:
                    showCoHostSubstitute();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveFollowEvent(LiveActionEvent event) {
        if (event != null) {
            switch (event.action) {
                case 1:
                    presenter.followInfluencerAction(event.userId, event.followType, true);
                    break;
                case 3:
                    // Relation status 2 leads to an unblock; any other value leads to a block.
                    presenter.changeModerator(event.contact, channelId,
                            event.contact.relation_status == 2 ? ModerationActions.UNBLOCK : ModerationActions.BLOCK);
                    break;
                case 8:
                    // A mute status above 0 leads to an unmute; 0 or below leads to a mute.
                    presenter.changeModerator(event.contact, channelId,
                            event.contact.mute_status > 0 ? ModerationActions.UNMUTE : ModerationActions.MUTE);
                    break;
                case 9:
                    ContactEntity entity = event.contact;
                    // Roles 1 and 2 are removed as moderators and role 4 is added. The open
                    // profile dialog is updated at once, before the presenter reports back.
                    if (entity.query_role == 1 || entity.query_role == 2) {
                        presenter.removeModeratorAction(entity.guid, entity.channel_id, "remove_mod");
                        if (miniProfileDialog != null) {
                            miniProfileDialog.updateModerator(0);
                        }
                    } else if (entity.query_role == 4) {
                        presenter.addModeratorAction(entity.guid, entity.channel_id, "add_mod");
                        if (miniProfileDialog != null) {
                            miniProfileDialog.updateModerator(1);
                        }
                    }
                    break;
                case 6:
                    presenter.changeModerator(event.contact, channelId, ModerationActions.BAN);
                    break;
                case 7:
                    presenter.changeModerator(event.contact, channelId, ModerationActions.KICK);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRtmLoginSuccessEvent(LoginSuccessEvent event) {
        // Joins only if a login is still pending and broadcast data exists, so repeated login
        // events do not join twice.
        if (event != null && !rtmLoggedIn && broadcast != null) {
            loginRtmAndJoin();
        }
    }

    @Override
    public void onRtmConnectChanged(boolean connected) {
        super.onRtmConnectChanged(connected);
        log("rtm_msg", "connected=" + connected);
        if (connected) {
            if (!rtmJoined) {
                joinRtmChannel();
            }
        } else {
            rtmJoined = false;
        }
    }

    /**
     * Peer messages are only handled for the current channel. The sender id takes the place of the
     * channel name. broadcast and the parsed body must be non-null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRtmMessageRec(RtmMessageEvent rtmMessageEvent) {
        Type type = new TypeToken<ChatRoomMsgEntity<BaseRtmPeerInnerMsg>>() {
        }.getType();
        ChatRoomMsgEntity<BaseRtmPeerInnerMsg> chatRoomMsgEntity = jsonParser.fromJson(rtmMessageEvent.text, type);
        log("peer rtm_msg channelId = "
                + chatRoomMsgEntity.body.channel_id + " .. current channelId = " + broadcast.channel_id);
        if (broadcast.channel_id.equals(chatRoomMsgEntity.body.channel_id)) {
            // The sender's peer id is passed where a channel name would be, so handleCoHostEvent
            // only accepts it when the sender is system-messager.
            postRtmMessage(rtmMessageEvent.peerId, rtmMessageEvent.text);
        }
    }

    @butterknife.OnClick(R.id.live_goto_share)
    public void onShareClick() {
        // The share dialog is created once and reused for later taps.
        if (shareDialog == null) {
            shareDialog = ShareHelper.createBranchShareDialog(this, broadcast);
        }
        shareDialog.showDialog(broadcast, 0, true);
    }

    @butterknife.OnClick(R.id.vote_stop_img)
    public void onStopVoteClick() {
        // Results come back through showVoteResults, which starts the vote countdown.
        presenter.loadVoteResults(voteId, channelId);
    }

    @OnClick(R.id.quiz_stop_title)
    public void onStopQuizClick() {
        // The loaded quiz comes back through showQuiz, which starts the quiz countdown.
        presenter.loadQuiz(quizId, channelId);
    }

    @OnClick(R.id.live_audience_num_layout)
    public void onViewsClick() {
        showAudienceDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoteCreateEvent(QuizSubmitEvent event) {
        if (event != null) {
            presenter.createQuizAction(event.title, event.options, channelId, event.type);
        }
    }

    @Override
    public void permissionsGranted(int requestCode) {
        if (requestCode == 106) {
            startLiveByRole();
        }
    }

    @Override
    public void showMessage(String str) {
        showToast(str);
    }

    @Override
    public void updateFollowState(int followStatus, String userId) {
        if (miniProfileDialog != null && miniProfileDialog.isShowing()) {
            miniProfileDialog.updateFollow(followStatus);
        }
    }

    public void onLikeSuccess() {
    }

    public void onMuteAllAction() {
        // Opens the quiz creation panel, subject to the same block as the other panels.
        if (canShowPanel()) {
            showCreateQuizDialog();
        } else {
            showPanelBlockedTip();
        }
    }

    public void onLiveAction() {
        if (canShowPanel()) {
            showPlayerSelector();
        } else {
            showPanelBlockedTip();
        }
    }

    public void onVoteAction() {
        if (canShowPanel()) {
            showCreateUserVoteDialog();
        } else {
            showPanelBlockedTip();
        }
    }

    public void showCoHostSubstitute() {
        // The listener is set on the dialog returned, new or existing, so a substitute request
        // always opens the list.
        getOrShowCoHostDialog().setOnSubstituteWantedListener((guid, name) -> showSubstituteList(guid, name));
    }

    public void switchCamera() {
        // frontCamera ^= true flips the flag and passes the new value; the mirror change gets one
        // retry.
        if (agoraService != null && agoraService.switchCamera()) {
            setMirrorMode(frontCamera ^= true, 1);
        }
    }

    @Override
    public void onCoHostApproved() {
    }

    @Override
    public void showAudienceInfo(AudienceEntity newCoHost, String coHostAction) {
        // Only a co-host whose video surface already exists is announced and placed; stored info
        // that was not updated is left alone.
        if (agoraService != null && agoraService.getSurfaceById(newCoHost.id) != null) {
            if (agoraService.updateCoHostInfo(newCoHost.id, newCoHost)) {
                ChatTxtEntity entity = MessageUtils.getCoHostTextMsg(this, newCoHost, 1);
                addChatMessage(entity);
                if (!promoteOrRemoveCoHost(true, newCoHost.id)) {
                    addCoHostFromAudience(newCoHost);
                }
                refreshCoHostViews();
            }
        }
    }

    public void onChannelLeft(String leftChannelId) {
    }

    @Override
    public void onLeaveLiveResult(LeaveLiveEntity entity) {
        if (entity != null) {
            onLeftLive(entity, true);
        } else {
            finish();
        }
    }

    public void onReportSuccess() {
    }

    public void registerPeer() {
        PeerMessages.register(this);
    }

    @Override
    public void showContact(ContactEntity entity, boolean fromModerate) {
        if (miniProfileDialog == null) {
            miniProfileDialog = new MiniProfileDialog(this);
        }
        if (!isFinishing() && broadcast != null) {
            miniProfileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (fromModerate) {
                        showAudienceDialog();
                    }
                }
            });
            miniProfileDialog.setData(entity, 3).showDialog();
        }
    }

    @Override
    public void showVoteResults(UserVoteListEntity entity) {
        voteTotalTv.setText(getString(R.string.vote_submitted, entity.total_num));
        disposeCountdown();
        countdownSeconds = 16;
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::voteCountdownTick);
    }

    public void onGiftSendSuccess() {
    }

    @Override
    public void showLiveRestricted() {
    }

    public void onRejoinSuccess() {
    }

    @Override
    public void showJoinError(String msg) {
        new CommonDialog.Builder(this)
                .setTitle(getString(R.string.broad_title))
                .setDesc(msg)
                .setConfirmText(getString(R.string.ok_txt))
                .show();
    }

    public void onLiveClosed(String msg) {
        new CommonDialog.Builder(this)
                .setTitleRes(R.string.broad_title)
                .setDesc(msg)
                .setConfirmTextRes(R.string.yes_lets_go)
                .setConfirmClick(this::handleLeaveConfirmed)
                .show();
    }

    @Override
    public void onModeratorChanged(ModeratorEntry entry, String modAction, String duration, String userName) {
        if (ModerationActions.KICK.equals(modAction)) {
            if (miniProfileDialog != null && entry.user_id.equals(miniProfileDialog.getGuid())) {
                miniProfileDialog.dismiss();
            }
        } else if (ModerationActions.BAN.equals(modAction)) {
            if (miniProfileDialog != null && entry.user_id.equals(miniProfileDialog.getGuid())) {
                miniProfileDialog.dismiss();
            }
        } else if (ModerationActions.MUTE.equals(modAction)
                || ModerationActions.UNMUTE.equals(modAction)) {
            if (miniProfileDialog != null && entry.user_id.equals(miniProfileDialog.getGuid())) {
                miniProfileDialog.updateMute(modAction);
            }
        } else if (ModerationActions.BLOCK.equals(modAction)
                || ModerationActions.UNBLOCK.equals(modAction)) {
            if (miniProfileDialog != null && entry.user_id.equals(miniProfileDialog.getGuid())) {
                miniProfileDialog.updateBlock(modAction);
            }
            new BlockSuccessDialog(this, userName, ModerationActions.BLOCK.equals(modAction) ? 0 : 1).show();
        } else if (ModerationActions.ADD_MODERATOR.equals(modAction)) {
            if (miniProfileDialog != null && entry.user_id.equals(miniProfileDialog.getGuid())) {
                miniProfileDialog.updateModerator(1);
            }
        } else if (ModerationActions.REMOVE_MODERATOR.equals(modAction)) {
            if (miniProfileDialog != null && entry.user_id.equals(miniProfileDialog.getGuid())) {
                miniProfileDialog.updateModerator(0);
            }
        }
    }

    @Override
    public void showAudienceInfoError(String channelId) {
        if (!isFinishing() && this.channelId.equals(channelId)) {
            startWaitTimer();
        }
    }

    @Override
    public void onBroadcastStarted(BroadCastJoinEntity entity) {
        broadcast = entity;
        agoraService.setLiveData(broadcast);
        roomViewModel.setBroadcast(broadcast);
        channelId = broadcast.channel_id;
        ImageLoaderKt.loadSmallAvatar(avatarHostImg, this, currentUser.avatar_small);
        avatarHostImg.setOnClickListener(v -> {
            postChatRoomEvent(currentUser.guid);
        });
        hostNameTv.setText(currentUser.username);
        // With no start time from the server, now is used, so the timer starts at the current
        // moment.
        if (broadcast.live_start_time == 0) {
            broadcast.live_start_time = MessageIdGenerator.INSTANCE.currentTime();
        }
        timeLongTv.setBase(broadcast.live_start_time);
        timeLongTv.start();
        timeLongTv.setVisibility(View.VISIBLE);
        liveRedLayout.setVisibility(View.VISIBLE);
        setAudienceCount(entity.audience_count);
        if (liveType != 4) {
            agoraService.joinRtc(broadcast.channel_key, broadcast.channel_id);
        }
        presenter.loadCoHostEvent(channelId);
        coHostManager.setTimerValue(3);
        coHostManager.setJoinEntity(broadcast);
        handleTriviaStart();
        initCommerceViewModel();
        restoreBattle();
    }

    @Override
    public void onJoined(BroadCastJoinEntity entity) {
        broadcast = entity;
        if (roomViewModel != null) {
            roomViewModel.setBroadcast(broadcast);
        }
        if (liveType == 1) {
            pendingCount = entity.rtmp;
            initLiveEngine();
        }
        // A join without a channel id cannot continue, so the screen closes after a short notice.
        if (channelId != null) {
            onBroadcastStarted(broadcast);
        } else {
            showToast("Data Error!");
            finish();
        }
        mainHandler.postDelayed(this::sendShareUrl, 1000);
    }

    @Override
    void onFootHostChanged(FootHost host) {
        refreshAvatars();
        if (coHostManager != null) {
            coHostManager.setFootHost(host);
        }
    }

    @Override
    public void showQuiz(QuizListEntity entity) {
        disposeCountdown();
        countdownSeconds = 16;
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> quizCountdownTick(entity, aLong));
    }

    @Override
    public void onQuizCreated(QuizListEntity entity) {
        quizId = entity.quiz_id;
        showQuizStart(entity);
    }

    @Override
    public void onCoHostCancelled() {
    }

    @Override
    protected boolean shouldAutoHiddenKeyBroad() {
        return false;
    }

}
