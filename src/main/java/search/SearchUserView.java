package search;

import net.prilevel.app.base.LoadingView;
import net.prilevel.app.entry.BaseDataPager;
import net.prilevel.app.entry.user.BaseUserInfo;

/**
 * Screen side of the people search: the users found, a follow change, or a message.
 */
public interface SearchUserView extends LoadingView {
    void showSearchResult(BaseDataPager<BaseUserInfo> baseDataPager);

    /**
     * The relation to the user in the row at position after a follow or unfollow.
     */
    void updateRelationStatus(int relationStatus, int position);

    void showToast2(String message);
}
