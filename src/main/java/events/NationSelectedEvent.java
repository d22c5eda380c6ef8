package events;

import net.prilevel.app.entry.NationInfoEntity;

/** A country picked in the country list; type tells the screens that opened the list apart. */
public class NationSelectedEvent {
    public NationInfoEntity nation;
    public int type;

    public NationSelectedEvent(NationInfoEntity nation, int type) {
        this.nation = nation;
        this.type = type;
    }
}
