/*
 * Sends app events to the Embrace SDK. Each static method copies its arguments into a new HashMap
 * of named properties and passes that map, with a fixed event name, to Embrace.getInstance().
 * Failures go through logError; progress and purchase events go through logInfo. The methods keep
 * no state of their own and need no call order, and each call produces at most one log entry. A
 * null ErrorInfo, Purchase, TriviaEntity or OrderResult throws NullPointerException before
 * anything is logged, because its getters or fields are read while the map is built.
 */
package app.common;

import com.android.billingclient.api.Purchase;

import io.agora.rtm.ErrorInfo;
import io.embrace.android.embracesdk.Embrace;

import java.util.HashMap;
import java.util.Map;

import net.prilevel.app.entry.commerce.OrderResult;
import net.prilevel.app.entry.trivia.TriviaEntity;

public class AnalyticsLogger {

  /**
   * The RTM error code and description are read from info, and content is logged unchanged next to
   * them.
   */
  public static void sendTxtError(String channel, ErrorInfo info, String content) {
    Map<String, Object> props = new HashMap<>();
    props.put("channel", channel);
    props.put("code", info.getErrorCode());
    props.put("des", info.getErrorDescription());
    props.put("content", content);
    Embrace.getInstance().logError("send_txt_error", props);
  }

  /**
   * uid and streamId are stored under rtc_msg_id and rtc_msg_code, not under their own names, so
   * queries on this event must use those keys.
   */
  public static void streamMsg(String channel, int uid, int streamId) {
    Map<String, Object> props = new HashMap<>();
    props.put("channel", channel);
    props.put("rtc_msg_id", uid);
    props.put("rtc_msg_code", streamId);
    Embrace.getInstance().logInfo("stream_msg", props);
  }

  /**
   * Logged at info level; all five integers are passed through unchanged under their own names.
   */
  public static void streamMsgError(int uid, int streamId, int error, int missed, int cached) {
    Map<String, Object> props = new HashMap<>();
    props.put("uid", uid);
    props.put("streamId", streamId);
    props.put("error", error);
    props.put("missed", missed);
    props.put("cached", cached);
    Embrace.getInstance().logInfo("stream_msg_error", props);
  }

  /**
   * Only question_id is read from body, and secondsPassed is stored under the key type.
   */
  public static void triviaShow(TriviaEntity body, int secondsPassed, String channel) {
    Map<String, Object> props = new HashMap<>();
    props.put("questionId", body.question_id);
    props.put("channel", channel);
    props.put("type", secondsPassed);
    Embrace.getInstance().logInfo("trivia_show", props);
  }

  /**
   * A null msg is stored as a null value, which HashMap accepts.
   */
  public static void smsError(String msg) {
    Map<String, Object> props = new HashMap<>();
    props.put("sms_error_msg", msg);
    Embrace.getInstance().logError("sms_error", props);
  }

  public static void triviaAnswer(String channel, int questionId, int optionId) {
    Map<String, Object> props = new HashMap<>();
    props.put("channel", channel);
    props.put("questionId", questionId);
    props.put("optionId", optionId);
    Embrace.getInstance().logInfo("trivia_answer", props);
  }

  /**
   * The only event with no properties; it uses the single-argument logInfo.
   */
  public static void rtmTokenExpired() {
    Embrace.getInstance().logInfo("rtm_token_expired");
  }

  /**
   * accept becomes 1 or 0 under agree, so true logs agree=1.
   */
  public static void triviaTerm(String channel, boolean accept) {
    Map<String, Object> props = new HashMap<>();
    props.put("channel", channel);
    props.put("agree", accept ? 1 : 0);
    Embrace.getInstance().logInfo("trivia_term", props);
  }

  /**
   * Records the clock-sync state of MessageIdGenerator next to the device clock so the two can be
   * compared in one entry. synced is 1 or 0, syncedNtp and syncedTime come straight from the
   * generator, and nativeTime is System.currentTimeMillis(). The secondsPassed argument is stored
   * under remains.
   */
  public static void lessTime(long secondsPassed) {
    Map<String, Object> props = new HashMap<>();
    props.put("remains", secondsPassed);
    MessageIdGenerator messageIdGenerator = MessageIdGenerator.INSTANCE;
    props.put("synced", messageIdGenerator.isSynced() ? 1 : 0);
    props.put("syncedNtp", messageIdGenerator.getSyncedNtp());
    props.put("nativeTime", System.currentTimeMillis());
    props.put("syncedTime", messageIdGenerator.getSyncedTime());
    Embrace.getInstance().logInfo("less_time", props);
  }

  /**
   * msg is stored under where and item under guid.
   */
  public static void buyFail(String item, int code, String msg) {
    Map<String, Object> props = new HashMap<>();
    props.put("fail_code", code);
    props.put("guid", item);
    props.put("where", msg);
    Embrace.getInstance().logError("buy_fail", props);
  }

  /**
   * responseText is stored under error_code even though it is text, and id is stored under guid.
   */
  public static void purchaseError(String id, String responseText) {
    Map<String, Object> props = new HashMap<>();
    props.put("error_code", responseText);
    props.put("guid", id);
    Embrace.getInstance().logError("purchase_error", props);
  }

  public static void purchaseFail(String id, int code) {
    Map<String, Object> props = new HashMap<>();
    props.put("fail_code", code);
    props.put("guid", id);
    Embrace.getInstance().logError("purchase_fail", props);
  }

  /**
   * code goes under ex and error goes under msg.
   */
  public static void fbError(String error, String code) {
    Map<String, Object> props = new HashMap<>();
    props.put("msg", error);
    props.put("ex", code);
    Embrace.getInstance().logError("fb_error", props);
  }

  /**
   * String concatenation binds tighter than the conditional, so -1 + "" is the string "-1". A null
   * msg therefore logs msg="-1", and the stored value is always a String.
   */
  public static void globalMsg(String msg) {
    Map<String, Object> props = new HashMap<>();
    props.put("msg", msg != null ? msg : -1 + "");
    Embrace.getInstance().logInfo("global_msg", props);
  }

  public static void googleError(int code, String msg) {
    Map<String, Object> props = new HashMap<>();
    props.put("statusCode", code);
    props.put("statusMessage", msg);
    Embrace.getInstance().logError("google_error", props);
  }

  /**
   * Passes a null property map, not an empty one, together with false as the third argument.
   */
  public static void ntpError() {
    Embrace.getInstance().logError("ntp_error", null, false);
  }

  /**
   * The whole order is flattened with OrderResult.toString(), so what appears in the log depends
   * on that method.
   */
  public static void commerceOrder(String channel, OrderResult msg) {
    Map<String, Object> props = new HashMap<>();
    props.put("channel", channel);
    props.put("order", msg.toString());
    Embrace.getInstance().logInfo("commerce_order", props);
  }

  public static void rtmPaidBattle(String channel, String battleId) {
    Map<String, Object> props = new HashMap<>();
    props.put("channel", channel);
    props.put("battleId", battleId);
    Embrace.getInstance().logInfo("rtm_paid_battle", props);
  }

  /**
   * Each argument is added only when it is non-null. With both null, an empty map is still sent,
   * so the click itself is always logged.
   */
  public static void purchaseClick(String ticketId, String name) {
    Map<String, Object> props = new HashMap<>();
    if (ticketId != null) {
      props.put("ticket_id", ticketId);
    }
    if (name != null) {
      props.put("product_id", name);
    }
    Embrace.getInstance().logInfo("purchase_click", props);
  }

  /**
   * Records the order id and the raw purchase JSON from the billing Purchase, keyed by the
   * caller's item under guid.
   */
  public static void purchaseConsumeSuccess(String item, Purchase purchase) {
    Map<String, Object> props = new HashMap<>();
    props.put("order_id", purchase.getOrderId());
    props.put("guid", item);
    props.put("json", purchase.getOriginalJson());
    Embrace.getInstance().logInfo("purchase_consume_success", props);
  }

  /**
   * Unlike purchaseConsumeSuccess, this event also includes the purchase signature.
   */
  public static void purchaseSuccess(String item, Purchase purchase) {
    Map<String, Object> props = new HashMap<>();
    props.put("order_id", purchase.getOrderId());
    props.put("json", purchase.getOriginalJson());
    props.put("signature", purchase.getSignature());
    props.put("guid", item);
    Embrace.getInstance().logInfo("purchase_success", props);
  }

  /**
   * Logs only the order id and item, without the purchase JSON.
   */
  public static void logPurchaseVerified(String item, Purchase purchase) {
    Map<String, Object> props = new HashMap<>();
    props.put("order_id", purchase.getOrderId());
    props.put("guid", item);
    Embrace.getInstance().logInfo("purchase_verified", props);
  }

  /**
   * A null ticketId is left out of the map, as in purchaseClick.
   */
  public static void logTicketPurchase(Purchase purchase, String ticketId) {
    // order_id and json are always present; only ticket_id depends on its argument.
    Map<String, Object> props = new HashMap<>();
    props.put("order_id", purchase.getOrderId());
    props.put("json", purchase.getOriginalJson());
    if (ticketId != null) {
      props.put("ticket_id", ticketId);
    }
    Embrace.getInstance().logInfo("ticket_purchase", props);
  }

  /**
   * Logged as an error for every state and reason; message is stored under channel.
   */
  public static void rtcConnect(int state, int reason, String message) {
    Map<String, Object> props = new HashMap<>();
    props.put("state", state);
    props.put("reason", reason);
    props.put("channel", message);
    Embrace.getInstance().logError("rtc_connect", props);
  }

  /**
   * msg is stored under channel.
   */
  public static void rtcError(int code, String msg) {
    Map<String, Object> props = new HashMap<>();
    props.put("code", code);
    props.put("channel", msg);
    Embrace.getInstance().logError("rtc_error", props);
  }

  public static void rtcJoinError(String channel, int uid, int code) {
    Map<String, Object> props = new HashMap<>();
    props.put("channel", channel);
    props.put("uid", uid);
    props.put("code", code);
    Embrace.getInstance().logError("rtc_join_error", props);
  }

  public static void rtcUserOffline(String channel, int uid, int reason) {
    Map<String, Object> props = new HashMap<>();
    props.put("channel", channel);
    props.put("uid", uid);
    props.put("reason", reason);
    Embrace.getInstance().logError("rtc_user_offline", props);
  }

  /**
   * The log level depends on the state. States 1 and 5 go to logError, and every other state goes
   * to logInfo whatever the reason. For example, state 1 with reason 2 gives an error entry, and
   * state 3 with reason 6 gives an info entry.
   */
  public static void rtmConnect(int state, int reason) {
    Map<String, Object> props = new HashMap<>();
    props.put("state", state);
    props.put("reason", reason);
    if (state == 1 || state == 5) {
      // State 1 or 5 combined with reason 6 sends nothing at all, neither an error nor an info
      // entry.
      if (reason != 6) {
        // reason 6 is not reported as an error
        Embrace.getInstance().logError("rtm_connect", props);
      }
    } else {
      Embrace.getInstance().logInfo("rtm_connect", props);
    }
  }

  /**
   * Same shape as sendTxtError and rtmLoginError: the code and description are read from info.
   */
  public static void rtmJoinError(String channel, ErrorInfo info) {
    Map<String, Object> props = new HashMap<>();
    props.put("channel", channel);
    props.put("code", info.getErrorCode());
    props.put("des", info.getErrorDescription());
    Embrace.getInstance().logError("rtm_join_error", props);
  }

  /**
   * The channel argument is stored under guid, not channel, as in the rtmLogin, rtmNoLogin,
   * rtmNoReadyLogin and rtmReadyLogin events.
   */
  public static void rtmJoinStart(String channel) {
    Map<String, Object> props = new HashMap<>();
    props.put("guid", channel);
    Embrace.getInstance().logInfo("rtm_join_start", props);
  }

  /**
   * Here channel and guid are separate keys, unlike rtmJoinStart, where the channel goes under
   * guid.
   */
  public static void rtmJoinSuccess(String channel, String guid) {
    Map<String, Object> props = new HashMap<>();
    props.put("channel", channel);
    props.put("guid", guid);
    Embrace.getInstance().logInfo("rtm_join_success", props);
  }

  /**
   * channel is stored under guid.
   */
  public static void rtmLoginError(String channel, ErrorInfo info) {
    Map<String, Object> props = new HashMap<>();
    props.put("guid", channel);
    props.put("code", info.getErrorCode());
    props.put("des", info.getErrorDescription());
    Embrace.getInstance().logError("rtm_login_error", props);
  }

  public static void rtmLoginStart(String channel) {
    Map<String, Object> props = new HashMap<>();
    props.put("guid", channel);
    Embrace.getInstance().logInfo("rtm_login_start", props);
  }

  public static void rtmLoginSuccess(String channel) {
    Map<String, Object> props = new HashMap<>();
    props.put("guid", channel);
    Embrace.getInstance().logInfo("rtm_login_success", props);
  }

  /**
   * Logged as an error, while rtmReadyLogin, with the same single guid property, is logged as
   * info.
   */
  public static void rtmNoLogin(String channel) {
    Map<String, Object> props = new HashMap<>();
    props.put("guid", channel);
    Embrace.getInstance().logError("rtm_no_login", props);
  }

  public static void rtmNoReadyLogin(String channel) {
    Map<String, Object> props = new HashMap<>();
    props.put("guid", channel);
    Embrace.getInstance().logError("rtm_no_ready_login", props);
  }

  public static void rtmReadyLogin(String channel) {
    Map<String, Object> props = new HashMap<>();
    props.put("guid", channel);
    Embrace.getInstance().logInfo("rtm_ready_login", props);
  }
}
