package constants;

/**
 * The moderation operations ("moderators_op") sent to the backend and carried by the room's
 * moderation messages. The host screen uses the short names and the audience screen the OP_ names;
 * both screens share the mini profile, so a name of either kind stands for the same operation.
 */
public final class ModerationActions {

    public static final String MUTE = "mute";
    public static final String UNMUTE = "unmute";
    public static final String BLOCK = "block";
    public static final String UNBLOCK = "unblock";
    /** Removes the user from the live. */
    public static final String KICK = "kick";
    /** Suspends the user. */
    public static final String BAN = "ban";
    public static final String ADD_MODERATOR = "add_mod";
    public static final String REMOVE_MODERATOR = "remove_mod";

    public static final String OP_MUTE = MUTE;
    public static final String OP_UNMUTE = UNMUTE;
    public static final String OP_BLOCK = BLOCK;
    public static final String OP_UNBLOCK = UNBLOCK;
    public static final String OP_KICK = KICK;
    public static final String OP_REMOVE = BAN;
    public static final String OP_ADD_MOD = ADD_MODERATOR;
    public static final String OP_REMOVE_MOD = REMOVE_MODERATOR;
    /** Blocking or unblocking an audience member from the block confirmation. */
    public static final String OP_ENABLE = BLOCK;
    public static final String OP_DISABLE = UNBLOCK;
    /** Undoes an add or a removal of a moderator that the backend refused. */
    public static final String OP_REVERT_ADD = REMOVE_MODERATOR;
    public static final String OP_REVERT_REMOVE = ADD_MODERATOR;

    private ModerationActions() {
    }
}
