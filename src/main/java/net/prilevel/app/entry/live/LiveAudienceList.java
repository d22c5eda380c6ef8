/*
 * Paged audience list that also carries a moderator count, an offline user count and a since_id
 * value.
 */
package net.prilevel.app.entry.live;

import net.prilevel.app.entry.AudienceEntity;
import net.prilevel.app.entry.BaseDataPager;

public class LiveAudienceList extends BaseDataPager<AudienceEntity> {
	public int moderator_num;
	public String since_id;
	public int offline_user_count;
}
