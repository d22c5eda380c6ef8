package net.prilevel.app.agora;

import net.prilevel.app.R;
import net.prilevel.app.app.App;

public class ConstantApp {
    /**
     * The app id of the video and messaging services, from the agora_app_id string resource. Read
     * on first use, once the application has started.
     */
    public static final String APP_ID = App.getInstance().getString(R.string.agora_app_id);

    /**
     * Video sizes as "height:width:frameRate"; the pref_profile_index preference picks one, 1 by
     * default.
     */
    public static final String[] VIDEO_PROFILES = {"320:240:15", "640:360:15", "960:540:15", "1280:720:15"};
}
