/*
 * Base for real-time message payloads; its type value defaults to -1.
 */
package net.prilevel.app.entry.rtm;

import java.io.Serializable;

public class BaseRtmInnerMsg implements Serializable {

    public int type = -1;

    public BaseRtmInnerMsg () {

    }
}
