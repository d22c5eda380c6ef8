package billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * What BillingManager reports to a screen through its handle: the outcomes of the calls made
 * through that handle (isSelf true), the loss of the connection, and store updates that no open
 * purchase flow caused (isSelf false). A screen overrides what it needs.
 */
public class BillingListener {
    public void onSetupSuccess(boolean isSelf) {
    }

    public void onQuerySuccess(String skuType, List<SkuDetails> list, boolean isSelf) {
    }

    public void onPurchaseSuccess(List<Purchase> list, boolean isSelf) {
    }

    public void onConsumeSuccess(String purchaseToken, boolean isSelf) {
    }

    /**
     * The store answered the step named by tag with a response code other than OK.
     */
    public void onFail(BillingManager.Tag tag, int responseCode, boolean isSelf) {
    }

    /**
     * The step named by tag could not be made: the store is not connected, or a product is unknown.
     */
    public void onError(BillingManager.Tag tag, boolean isSelf) {
    }

    public void onCancel(boolean isSelf) {
    }

    public void onDisconnected() {
    }
}
