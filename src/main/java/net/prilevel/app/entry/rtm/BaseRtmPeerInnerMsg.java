/*
 * Base for peer messages; Gson writes the channel id as channel_id and reads it from either
 * channel_id or channelId.
 */
package net.prilevel.app.entry.rtm;

import com.google.gson.annotations.SerializedName;

public class BaseRtmPeerInnerMsg {

    @SerializedName(value = "channel_id", alternate = {"channelId"})
    public String channel_id;

}
