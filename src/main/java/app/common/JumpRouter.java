/*
 * Routes a jump entity to an action by its openWindow value: "live" opens the live audience
 * screen, "audiolive" shows a content-unavailable toast, and "jeepney" cancels any toast on
 * screen. Any other value does nothing, and a null entity or null openWindow is only logged.
 */
package app.common;

import logging.Logger;

import net.prilevel.app.agora.AgoraService;
import net.prilevel.app.base.BaseActivity;
import net.prilevel.app.entry.JumpEntity;

public class JumpRouter {

    public static void openJumpTarget(final BaseActivity activity, final JumpEntity jumpEntity) {
        if (jumpEntity != null && jumpEntity.openWindow != null) {
            switch (jumpEntity.openWindow) {
                case "jeepney": {
                    cancelJump(activity, jumpEntity);
                    break;
                }
                case "live": {
                    jumpLive(activity, jumpEntity);
                    break;
                }
                case "audiolive": {
                    launchLiveRadio(activity, jumpEntity);
                    break;
                }
            }
        } else {
            Logger.d("branch_io", "openWindow == null");
        }
    }

    private static void jumpLive(BaseActivity activity, JumpEntity j) {
        // Checking here makes the jump silent while a session is running, so the toast that
        // openLiveAudience would show in that case never appears.
        boolean resumeLive = (AgoraService.isWorking);
        if (!resumeLive) {
            Navigator.openLiveAudience(activity, 0, j.channelId);
        }
    }

    private static void cancelJump(BaseActivity activity, JumpEntity j) {
        Navigator.hideEmptyMessage(activity, j.channelId);
    }

    private static void launchLiveRadio(BaseActivity activity, JumpEntity j) {
        Navigator.showEmptyMessage(activity, j.channelId);
    }

}
