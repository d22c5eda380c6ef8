package events;

import net.prilevel.app.entry.AudienceEntity;

/**
 * A confirmed block (type 0) or unblock (type 1) of an audience member in a channel.
 */
public class BlockEvent {
    private final int type;
    private final AudienceEntity audience;
    private final String channel;

    public BlockEvent(int type, AudienceEntity audience, String channel) {
        this.type = type;
        this.audience = audience;
        this.channel = channel;
    }

    public int getType() {
        return type;
    }

    public AudienceEntity getAudience() {
        return audience;
    }

    public String getChannel() {
        return channel;
    }
}
