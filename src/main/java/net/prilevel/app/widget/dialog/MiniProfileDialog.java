/*
 * Shows a bottom-anchored, full-width profile card for one contact and turns taps on its controls
 * into LiveActionEvent posts on the default EventBus, most of them after a CommonDialog
 * confirmation. The constructor inflates the layout and wires every listener once. setData then
 * fills the views and sets their visibility from the contact's guid, the viewer role and the
 * contact's query_role. The update methods let the caller write new relation, mute or role values
 * into the stored ContactEntity and refresh the matching labels. Listeners read profileOwner only
 * when tapped, so they act on whatever contact setData last stored.
 */
package net.prilevel.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ScreenUtils;
import app.common.UserSession;

import constants.ModerationActions;

import net.prilevel.app.R;
import net.prilevel.app.entry.ContactEntity;
import net.prilevel.app.ui.me.profie.ProfileActivity;
import net.prilevel.app.widget.FrescoImageView;

import org.greenrobot.eventbus.EventBus;

import events.LiveActionEvent;

public class MiniProfileDialog extends Dialog {
    private FrescoImageView avatarImg;
    private TextView fullNameTv;
    private TextView usernameTv;
    private TextView bioTv;
    private TextView moderatorTv;
    private View followLayout;
    private TextView followTv;
    private ImageView followImg;

    private LinearLayout bottomButtonsLayout;
    private TextView muteTv;
    private TextView blockTv;
    private TextView kickTv;

    private View suspendView;

    private ContactEntity profileOwner;
    /**
     * Viewer role code; setData overwrites it. Until then the default 4 matches the branch in
     * setData that hides every moderation control.
     */
    private int watcherRole = 4;
    private Context context;

    public MiniProfileDialog(Context context) {
        this(context, R.style.BottomDialogStyle);
    }


    /**
     * Builds the whole view tree here, so the view fields are non-null for every later method
     * call.
     */
    public MiniProfileDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_mini_profile, null);
        suspendView = view.findViewById(R.id.view_suspend);
        fullNameTv = view.findViewById(R.id.tv_name);
        usernameTv = view.findViewById(R.id.tv_username);
        avatarImg = view.findViewById(R.id.img_avatar);
        bioTv = view.findViewById(R.id.tv_bio);
        moderatorTv = view.findViewById(R.id.tv_moderator);
        followImg = view.findViewById(R.id.img_follow);
        followTv = view.findViewById(R.id.tv_follow);
        followLayout = view.findViewById(R.id.layout_follow);

        bottomButtonsLayout = view.findViewById(R.id.buttons_layout);
        blockTv = view.findViewById(R.id.tv_block);
        muteTv = view.findViewById(R.id.tv_mute);
        kickTv = view.findViewById(R.id.tv_kick);

        // Suspending always asks for confirmation first, then posts event code 6 with the current
        // contact.
        suspendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonDialog.Builder(context)
                        .setTitleRes(R.string.suspend_user_title)
                        .setCancelTextRes(R.string.bt_cancel)
                        .setConfirmTextRes(R.string.bt_confirm)
                        .setConfirmClick(v1 -> {liveActionEvent(6, profileOwner); return null;})
                        .show();
            }
        });
        // Dismisses before starting ProfileActivity, passing the contact's guid under the "guid"
        // extra.
        avatarImg.setOnClickListener(v -> {
            MiniProfileDialog.this.dismiss();
            Intent intent = new Intent(getContext(), ProfileActivity.class);
            intent.putExtra("guid", profileOwner.guid);
            getContext().startActivity(intent);
        });
        followLayout.setOnClickListener(v -> {
            // Requests the opposite of the state updateFollow displays: status 1 or 5 sends 0,
            // anything else sends 1 (e.g. 5 gives 0, 2 gives 1). Local state is not changed here;
            // the caller is expected to report the result through updateFollow.
            int futureRelationship = profileOwner.relation_status == 1 || profileOwner.relation_status == 5 ? 0 : 1;
            EventBus.getDefault().post(new LiveActionEvent(1, futureRelationship, profileOwner.guid));
        });

        blockTv.setOnClickListener(v -> {
            // Status 2 is the state whose label reads unblock, so that direction posts code 3 at
            // once. Blocking asks first; both paths post the same code.
            if(profileOwner.relation_status == 2) {
                liveActionEvent(3, profileOwner);
            } else {
                new CommonDialog.Builder(context)
                        .setDescRes(R.string.block_user_title)
                        .setCancelTextRes(R.string.bt_cancel)
                        .setConfirmTextRes(R.string.bt_confirm)
                        .setConfirmClick(v1 -> {liveActionEvent(3, profileOwner); return null;})
                        .show();
            }
        });
        kickTv.setOnClickListener(v -> {
            new CommonDialog.Builder(context)
                    .setDescRes(R.string.kick_user_title)
                    .setCancelTextRes(R.string.bt_cancel)
                    .setConfirmTextRes(R.string.bt_confirm)
                    .setConfirmClick(v1 -> {liveActionEvent(7, profileOwner); return null;})
                    .show();
        });
        muteTv.setOnClickListener(v -> {
            // Same pattern as block: any nonzero mute_status posts code 8 directly, while muting
            // (status 0) goes through a confirmation.
            if(profileOwner.mute_status != 0) {
                liveActionEvent(8, profileOwner);
            } else {
                new CommonDialog.Builder(context)
                        .setDescRes(R.string.mute_user_title)
                        .setCancelTextRes(R.string.bt_cancel)
                        .setConfirmTextRes(R.string.bt_confirm)
                        .setConfirmClick(v1 -> {liveActionEvent(8, profileOwner); return null;})
                        .show();
            }
        });
        moderatorTv.setOnClickListener(v -> {
            // query_role 1 picks the remove texts and any other value the add texts, but both
            // confirmations post the same code 9.
            boolean isModerator = profileOwner.query_role == 1;
            String name = profileOwner.first_name + " " + profileOwner.last_name;
            CommonDialog.Builder builder = new CommonDialog.Builder(getContext())
                    .setTitleRes(isModerator ? R.string.dialog_remove_moderator_title : R.string.dialog_add_moderator_title);
            // The contact's full name fills the format placeholder of the chosen message resource.
            String message = String.format(getContext().getString(isModerator ? R.string.dialog_remove_moderator_msg : R.string.dialog_add_moderator_msg), name);
            builder.setDesc(message)
                    .setConfirmTextRes(R.string.dialog_moderation_op_sure)
                    .setCancelTextRes(R.string.bt_cancel)
                    .setConfirmClick(v1 -> {liveActionEvent(9, profileOwner); return null;})
                    .show();
        });

        setContentView(view);
        // The window is null-checked before it is sized to the screen width and pinned to the
        // bottom edge.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ScreenUtils.getScreenWidth(context);
            attributes.dimAmount = 0;//背景透明
            window.setAttributes(attributes);
            window.setGravity(Gravity.BOTTOM);
        }
    }


    /**
     * Every action goes out as type code plus the whole contact entity; the receiver decides what
     * each code means.
     */
    private void liveActionEvent(int type, ContactEntity profileOwner) {
        EventBus.getDefault().post(new LiveActionEvent(type, profileOwner));
    }

    /**
     * Returns an empty string instead of null when no contact is set, so callers can compare guids
     * without a null check.
     */
    public String getGuid() {
        return profileOwner != null ? profileOwner.guid : "";
    }

    /**
     * profileOwner and watcherRole are stored before the null check, so setData(null, role) clears
     * the contact and returns without touching the views. Returns this for chaining with
     * showDialog.
     */
    public MiniProfileDialog setData(ContactEntity data, int currentWatcherRole) {
        profileOwner = data;
        watcherRole = currentWatcherRole;
        if(data == null) return this;

        fullNameTv.setText(data.first_name + " " + data.last_name);
        usernameTv.setText("@" + data.username);
        avatarImg.setImageUri2(data.avatar_small, data.avatar);
        if(!TextUtils.isEmpty(data.intro)) {
            bioTv.setText(data.intro);
            bioTv.setVisibility(View.VISIBLE);
        } else {
            bioTv.setVisibility(View.GONE);
        }

        // On the signed-in user's own card, the follow, moderator, suspend and bottom controls are
        // all hidden and nothing else is set up.
        if (data.guid.equals(UserSession.getUserInfo(context).guid)) {
            moderatorTv.setVisibility(View.GONE);
            followLayout.setVisibility(View.GONE);
            bottomButtonsLayout.setVisibility(View.GONE);
            suspendView.setVisibility(View.GONE);
            return this;
        }

        updateFollow(data.relation_status);
        followLayout.setVisibility(View.VISIBLE);
        // A role-4 viewer, or a contact whose query_role is 2, sees only the follow control, and
        // the mute and block labels are left untouched.
        if (currentWatcherRole == 4 || data.query_role == 2) {
            moderatorTv.setVisibility(View.GONE);
            bottomButtonsLayout.setVisibility(View.GONE);
            suspendView.setVisibility(View.GONE);
            return this;
        }
        // Labels describe the action a tap performs, so a muted contact (mute_status above 0)
        // shows unmute and relation_status 2 shows unblock.
        muteTv.setText(data.mute_status > 0 ? context.getResources().getString(R.string.audience_unmute) : context.getResources().getString(R.string.audience_mute));
        blockTv.setText(data.relation_status == 2 ? context.getResources().getString(R.string.audience_unblock) : context.getResources().getString(R.string.audience_block));
        doUpdateModerator();
        return this;
    }
    /**
     * Visibility is set only for viewer roles 3, 1 and 2. For any other role, or for a query_role
     * a branch doesn't list, views keep their previous visibility, and the label text is still
     * refreshed.
     */
    private void doUpdateModerator() {
        moderatorTv.setText(profileOwner.query_role == 1 ? context.getResources().getString(R.string.remove_moderator) : context.getResources().getString(R.string.add_new_moderator));
        // Role 3 always shows the moderator toggle. The bottom buttons are hidden for query_role 1
        // and shown for query_role 4.
        if(watcherRole == 3) {
            moderatorTv.setVisibility(View.VISIBLE);
            if(profileOwner.query_role == 1) {
                bottomButtonsLayout.setVisibility(View.GONE);
            } else if(profileOwner.query_role == 4) {
                bottomButtonsLayout.setVisibility(View.VISIBLE);
            }
        }
        else if(watcherRole == 1) {
            // Role 1 never sees block. For a contact with query_role 4 it sees mute, kick and the
            // moderator toggle; for query_role 1 or 3 it sees neither the bottom buttons nor the
            // toggle.
            blockTv.setVisibility(View.GONE);
            if(profileOwner.query_role == 1 || profileOwner.query_role == 3) {
                bottomButtonsLayout.setVisibility(View.GONE);
                moderatorTv.setVisibility(View.GONE);
            } else if(profileOwner.query_role == 4) {
                bottomButtonsLayout.setVisibility(View.VISIBLE);
                moderatorTv.setVisibility(View.VISIBLE);
            }
        }
        else if(watcherRole == 2) {
            // Role 2 is the only branch that makes suspend visible, and it hides both block and
            // the moderator toggle. The bottom buttons are shown unless the contact's query_role
            // is 3.
            suspendView.setVisibility(View.VISIBLE);
            moderatorTv.setVisibility(View.GONE);
            blockTv.setVisibility(View.GONE);
            if(profileOwner.query_role == 3) {
                bottomButtonsLayout.setVisibility(View.GONE);
            } else if(profileOwner.query_role == 1 || profileOwner.query_role == 4) {
                bottomButtonsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Guards against calling show on a dialog that is already displayed.
     */
    public void showDialog() {
        if(!isShowing()) show();
    }

    public void updateFollow(int status) {
        // The null checks make this a no-op before setData has stored a contact. Writing the
        // status back means the next follow tap toggles from the new value.
        if(followTv == null || followImg == null ||profileOwner == null) return;
        profileOwner.relation_status = status;
        if (status == 1 || status == 5) {
            followTv.setVisibility(View.GONE);
            followImg.setImageResource(R.drawable.ic_followed);
        } else {
            followTv.setVisibility(View.VISIBLE);
            followImg.setImageResource(R.drawable.ic_follow_add);
        }
    }
    public void updateBlock(String actionType) {
        // Any action string other than BLOCK resets the relation to 0, not just an unblock action.
        profileOwner.relation_status = ModerationActions.BLOCK.equals(actionType) ? 2 : 0;
        blockTv.setText(profileOwner.relation_status == 2 ? context.getResources().getString(R.string.audience_unblock) : context.getResources().getString(R.string.audience_block));
    }
    public void updateMute(String actionType) {
        // Stores 1 for MUTE and 0 for anything else, then sets the label the same way setData
        // does.
        profileOwner.mute_status = ModerationActions.MUTE.equals(actionType) ? 1 : 0;
        muteTv.setText(profileOwner.mute_status == 1 ? context.getResources().getString(R.string.audience_unmute) : context.getResources().getString(R.string.audience_mute));
    }
    public void updateModerator(int role) {
        // Every role other than 1 collapses to 4 (e.g. 3 becomes 4). An unchanged role returns
        // early, so the visibility is recomputed only on a real change.
        int newRole = role == 1 ? 1 : 4;
        if(newRole == profileOwner.query_role) return;
        profileOwner.query_role = newRole;
        doUpdateModerator();
    }
}
