package constants;

/**
 * Keys of the intent extras the screens pass one another, the OneSignal tag keys, request codes,
 * the page size of the paged lists and the special result codes of the backend.
 * <p>
 * Some screens name the same key differently from the screen at the other end; those names are
 * declared as the same value below, next to the name of the reading side.
 */
public final class IntentExtras {

    /* Paged lists: the page size sent with each page request. */
    public static final int PAGE_SIZE = 20;
    public static final int pageSize = PAGE_SIZE;
    public static final int DEFAULT_PAGE_SIZE = PAGE_SIZE;

    /* OneSignal tags: the user's guid and notification type. */
    public static final String ONE_SIGNAL_KEY = "guid";
    public static final String KEY_GUID = ONE_SIGNAL_KEY;
    public static final String pushTag = ONE_SIGNAL_KEY;
    public static final String NOTIFY_TYPE_KEY = "notify_type";
    public static final String KEY_NOTIFY_TYPE = NOTIFY_TYPE_KEY;

    /* Profile field editors: the current value in, the new value out. */
    public static final String EXTRA_VALUE = "value";
    public static final String EXTRA_INITIAL_VALUE = EXTRA_VALUE;
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_RESULT = EXTRA_IMAGE_PATH;
    public static final String USER_INFO = "user_info";
    public static final String KEY_USER_INFO = USER_INFO;
    public static final String USERNAME = "username";

    /* Live creation and editing. */
    public static final String EXTRA_ENTITY = "entity";
    public static final String ENTITY = EXTRA_ENTITY;
    public static final String LIVE_ENTITY = EXTRA_ENTITY;
    public static final String BROADCAST_JOIN_ENTITY = EXTRA_ENTITY;
    public static final String EXTRA_LIVE_EDIT_RESULT = EXTRA_ENTITY;
    public static final String EXTRA_LIVE_INFO = "live_info";
    public static final String LIVE_PREVIEW_ENTITY = EXTRA_LIVE_INFO;
    /** 1 for a paid live, 0 for a free one. */
    public static final String EXTRA_IS_CHARGE = "is_charge";
    public static final String LIVE_CREATE_TYPE = EXTRA_IS_CHARGE;
    public static final int REQUEST_LIVE_EDIT = 1001;
    public static final int REQUEST_EDIT_LIVE = REQUEST_LIVE_EDIT;
    public static final int REQUEST_IMAGE = 1002;
    public static final int REQUEST_PICK_IMAGE = REQUEST_IMAGE;
    public static final int REQUEST_VIDEO = 1003;
    public static final int REQUEST_PICK_VIDEO = REQUEST_VIDEO;

    /* End-of-live screen. */
    public static final String LIVE_ENDED = "live_ended";
    public static final String LIVE_END_AS_HOST = LIVE_ENDED;
    public static final String RULES_LIVE = "rules_live";
    public static final String LIVE_END_NOTICE = RULES_LIVE;
    public static final String RULES_OFFENSIVE = "rules_offensive";
    public static final String LIVE_END_REPORT = RULES_OFFENSIVE;
    public static final String TIME = "time";
    public static final String LIVE_END_TITLE = TIME;
    public static final String VIEWERS = "viewers";
    public static final String LIVE_END_CONTENT = VIEWERS;

    /* Sign-in flow and home. */
    public static final String SHOW_RULES = "show_rules";
    public static final String SHOW_BACK_BUTTON = SHOW_RULES;
    public static final String EXTRA_SHOW_GIFT_TIPS = "show_gift_tips";
    public static final String EXTRA_EDIT_FINISHED = EXTRA_SHOW_GIFT_TIPS;
    public static final String FROM_LOGIN = "from_login";
    public static final String INVITE_USER_ID = "invite_user_id";
    public static final String HELP_URL = "https://help.example/create-live";

    /* Backend result codes that callers handle themselves. */
    public static final int CODE_INTERCEPT = 10002;
    public static final int CODE_COHOST_LIMIT = 10003;
    public static final int CODE_LIVE_RESTRICTED = 10004;
    public static final int SPECIAL_ERROR_CODE = 10005;
    public static final int errorCode = 10006;
    public static final int ORDER_POPUP_CODE = 10007;

    private IntentExtras() {
    }
}
