/*
 * Wrapper that holds the list of ExploreFollowEntry items.
 */
package net.prilevel.app.entry;

import java.util.List;

public class ExploreFollowResult {

    public List<ExploreFollowEntry> list;
}
