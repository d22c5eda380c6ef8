package net.prilevel.app.ui.live;

import net.prilevel.app.base.LoadingView;
import net.prilevel.app.entry.AudienceEntity;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.CoHostEventEntity;
import net.prilevel.app.entry.ContactEntity;
import net.prilevel.app.entry.LeaveLiveEntity;
import net.prilevel.app.entry.ModeratorEntry;
import net.prilevel.app.entry.QuizListEntity;
import net.prilevel.app.entry.UserVoteListEntity;

/**
 * Screen side of LivePresenter, the view type given to BasePresenter. Beyond LoadingView it adds
 * the live-room callbacks: joining and leaving, votes and quizzes, co-host, moderator and
 * audience updates.
 */
public interface LiveView extends LoadingView {
	void showToast(CharSequence msg);

	void showError(String msg);

	void showMessage(String msg);

	/**
	 * status is the user's relation to userId after a follow or unfollow: 5 following, 0 not.
	 */
	void updateFollowState(int status, String userId);

	void onJoined(BroadCastJoinEntity broadCastJoinEntity);

	void onBroadcastStarted(BroadCastJoinEntity broadCastJoinEntity);

	void showJoinError(String msg);

	void showLiveRestricted();

	void onLeftLive(LeaveLiveEntity leaveLiveEntity, boolean finish);

	void onLeaveLiveResult(LeaveLiveEntity leaveLiveEntity);

	void showQuiz(QuizListEntity quizListEntity);

	void onQuizCreated(QuizListEntity quizListEntity);

	void showVoteResults(UserVoteListEntity userVoteListEntity);

	/**
	 * Carries the op, the channel and the user's name with the moderator entry so the view can
	 * reply without looking them up.
	 */
	void onModeratorChanged(ModeratorEntry moderatorEntry, String op, String channelId, String name);

	void showAudienceInfo(AudienceEntity audienceEntity, String channelId);

	/**
	 * channelId is the room whose co-host info could not be had yet (empty when no retry is
	 * wanted).
	 */
	void showAudienceInfoError(String channelId);

	void onCoHostEventLoaded(CoHostEventEntity event);

	void showContact(ContactEntity contactEntity, boolean showing);

	void showCoHostLimitReached();

	void onCoHostUpdated();

	/**
	 * Answers to the screen's own requests that only some screens send; the others ignore them.
	 */
	default void onQuizAnswered() {
	}

	default void onVoteSubmitted() {
	}

	default void onCoHostCancelled() {
	}

	/** The request to join the stage went out. */
	default void onLiveEnded() {
	}

	default void onCoHostApproved() {
	}

	default void showCoHostPending() {
	}

	default void showCoHostApply() {
	}

	default void onCoHostLeft() {
	}
}
