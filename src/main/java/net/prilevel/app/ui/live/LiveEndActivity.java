/*
 * Shows the screen after a live session ends. Using the launch intent's extras, it shows one of
 * these: a rules notice, an ended or not-ready message, or the session's time and viewer count.
 * initViews() reads the extras from getIntent() and calls one of five display methods. Each
 * display method toggles centerLayout against endTv, so only one of the two areas is visible.
 * onNewIntent runs initViews() again.
 */
package net.prilevel.app.ui.live;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.gyf.immersionbar.ImmersionBar;

import app.common.Navigator;

import constants.IntentExtras;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity;

public class LiveEndActivity extends BaseActivity {
	@BindView(R.id.center_layout)
	LinearLayout centerLayout;
	@BindView(R.id.viewers_tv)
	TextView viewersTv;
	@BindView(R.id.time_tv)
	TextView timeTv;
	@BindView(R.id.end_tv)
	TextView endTv;

	@Override
	protected int createLayout() {
		return R.layout.activity_live_end;
	}

	/**
	 * Finds the fixed phrase in the localized notice and turns only that range into a link. If a
	 * translation lacks the exact phrase, indexOf returns -1, the span step is skipped and the
	 * notice shows as plain text. Example: the phrase is 14 characters, so if it starts at index
	 * 40 the link covers 40 to 54.
	 */
	private void showRulesNotice() {
		centerLayout.setVisibility(View.GONE);
		String hearAbout = getString(R.string.rules_notice_text);
		String boldText = "regras da casa";
		int startIndex = hearAbout.indexOf(boldText);
		int endIndex = startIndex + boldText.length();

		SpannableStringBuilder styledText = new SpannableStringBuilder(hearAbout);
		if (startIndex != -1) {
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Navigator.openWebView(LiveEndActivity.this, "https://docs.example/house-rules", "");

				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.parseColor("#1868FB")); // set the text color
					ds.setUnderlineText(false);               // remove underline
				}
			};

			// Apply the ClickableSpan
			styledText.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		}

		endTv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		endTv.setText(styledText);
		// LinkMovementMethod is what lets the ClickableSpan receive taps; without it the phrase is
		// colored but does nothing.
		endTv.setMovementMethod(LinkMovementMethod.getInstance());
		endTv.setVisibility(View.VISIBLE);
	}

	/**
	 * Same steps as showRulesNotice but with the offensive-content notice string. The link is
	 * added only if that string also contains the phrase.
	 */
	private void showRulesNoticeAlt() {
		centerLayout.setVisibility(View.GONE);
		String hearAbout = getString(R.string.rules_notice_text_ofensive);
		String boldText = "regras da casa";
		int startIndex = hearAbout.indexOf(boldText);
		int endIndex = startIndex + boldText.length();

		SpannableStringBuilder styledText = new SpannableStringBuilder(hearAbout);
		if (startIndex != -1) {
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Navigator.openWebView(LiveEndActivity.this, "https://docs.example/house-rules", "");

				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.parseColor("#1868FB")); // set the text color
					ds.setUnderlineText(false);               // remove underline
				}
			};

			// Apply the ClickableSpan
			styledText.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		}

		endTv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		endTv.setText(styledText);
		endTv.setMovementMethod(LinkMovementMethod.getInstance());
		endTv.setVisibility(View.VISIBLE);
	}

	private void showEndedMessage() {
		centerLayout.setVisibility(View.GONE);
		endTv.setText(R.string.live_end);
		endTv.setVisibility(View.VISIBLE);
	}

	private void showUnavailableMessage() {
		centerLayout.setVisibility(View.GONE);
		endTv.setText(R.string.live_un_ready);
		endTv.setVisibility(View.VISIBLE);
	}

	/**
	 * The only branch that shows centerLayout. It hides endTv so no earlier message stays on
	 * screen.
	 */
	private void showStats(String time, String viewers) {
		centerLayout.setVisibility(View.VISIBLE);
		endTv.setVisibility(View.GONE);

		timeTv.setText(time);
		viewersTv.setText(viewers);
	}

	/**
	 * statusBarView has ImmersionBar size the top_view spacer to the status bar height.
	 */
	@Override
	public void initStatusBar() {
		ImmersionBar.with(this)
			.statusBarView(R.id.top_view)
			.init();
	}

	@Override
	public void initViews() {
		// The order of checks sets priority: the offensive notice wins over the live rules notice,
		// which wins over the ended flag. Stats appear only when both labels are non-empty; for
		// example, viewers "12" with an empty time shows the not-ready message. With no extras at
		// all, the ended message is shown.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			final boolean isEnded = extras.getBoolean(IntentExtras.LIVE_ENDED, false);
			final boolean rulesLive = extras.getBoolean(IntentExtras.RULES_LIVE, false);
			final boolean rulesOfensive = extras.getBoolean(IntentExtras.RULES_OFFENSIVE, false);
			final String viewersLabel = extras.getString(IntentExtras.VIEWERS, "");
			final String timeLabel = extras.getString(IntentExtras.TIME, "");
			if (rulesOfensive) {
				showRulesNoticeAlt();
			} else if (rulesLive) {
				showRulesNotice();
			} else if (isEnded) {
				showEndedMessage();
			} else if (TextUtils.isEmpty(viewersLabel) || TextUtils.isEmpty(timeLabel)) {
				showUnavailableMessage();
			} else {
				showStats(timeLabel, viewersLabel);
			}
		} else {
			showEndedMessage();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initViews();
	}
}
