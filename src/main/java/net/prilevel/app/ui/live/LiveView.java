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
 * the live-room callbacks: status, stream events, votes and quizzes, co-host, moderator and
 * audience updates.
 */
public interface LiveView extends LoadingView {
	void showLiveStarted();

	/**
	 * viewersCount and timeLine arrive together, so the count and elapsed time are always
	 * refreshed in one call.
	 */
	void showStatus(int viewersCount, String timeLine);

	void showHostName(String hostName);

	void onLiveEnded();

	void onLeave(LeaveLiveEntity leaveLivePop);

	void onAudienceLeft(LeaveLiveEntity leaveLivePop, boolean dontSendR);

	void showNotice(String enterRoomNoticeText);

	void clearStatus();

	void showCoverImage(String url);

	void showAvatar(String avatarUrl);

	void showVoteResult(UserVoteListEntity userVoteListEntity);

	void showQuizResult(QuizListEntity correctList);

	void showTitle(String title);

	/**
	 * Carries the session, stream and target ids with the moderator entry so the view can reply
	 * without looking them up.
	 */
	void showModerator(ModeratorEntry moderatorEntry, String sessionInfoId, String streamId, String toID);

	void showAudienceJoin(AudienceEntity audienceEntity, String streamId);

	void showNetworkError();

	void onCoHostEvent(CoHostEventEntity event);

	void onContactUpdated(ContactEntity contactEntity, boolean isHost);

	void onBroadcastJoined(BroadCastJoinEntity broadCastJoinEntity);

	void onBroadcastUpdated(BroadCastJoinEntity broadCastJoinEntity);

	void showQuizList(QuizListEntity quizListEntity);

	void hideQuiz();

	void hideVote();

	void hideFollowButton();

	void resetLayout();

	void hideLoading2();
}
