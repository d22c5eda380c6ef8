// Stands in for Google Play's purchase screen, which can't be had here: it answers at once with what
// BillingService decided when it opened the screen: the purchase and its signature if this purchase
// is paid, else that the user cancelled (response code 1).
package playstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        if (getIntent().hasExtra("INAPP_PURCHASE_DATA")) {
            setResult(RESULT_OK, answer.putExtras(getIntent()).putExtra("RESPONSE_CODE", 0));
        } else {
            setResult(RESULT_CANCELED, answer.putExtra("RESPONSE_CODE", 1));
        }
        finish();
    }
}
