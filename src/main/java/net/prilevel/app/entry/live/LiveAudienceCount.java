/*
 * Audience count and like count for a live stream, with likes defaulting to zero.
 */
package net.prilevel.app.entry.live;

import java.io.Serializable;

public class LiveAudienceCount implements Serializable {
	public int audience_count;
	public int like_num = 0;
}
