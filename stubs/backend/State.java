// Stands in for the app's backend, which can't be had here: what it keeps between requests.
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Accounts and tokens, codes sent by SMS, uploaded files, settings, gifts and lives. */
public class State {
    /** An account: the fields of UserInfoEntity, whom it follows, which lives it is reminded of and holds tickets for, its moderators. */
    public static class Account {
        public final JsonObject info = new JsonObject();
        public final Set<String> following = new LinkedHashSet<>();
        public final Set<String> reminders = new LinkedHashSet<>();
        /** The paid lives whose ticket this account bought (order/google-pay-ticket). */
        public final Set<String> tickets = new LinkedHashSet<>();
        /** The coins this account bought, the newest last (order/gold-list). */
        public final List<JsonObject> recharges = new ArrayList<>();
        /** The users this account made its standing moderators (moderator/add). */
        public final Set<String> moderators = new LinkedHashSet<>();
        /** Live shopping (CommerceArea): the addresses and cards this account saved, the orders it placed. */
        public final List<JsonObject> addresses = new ArrayList<>();
        public final List<JsonObject> cards = new ArrayList<>();
        public final List<JsonObject> orders = new ArrayList<>();
        /** The users this host blocked from its lives, and the links it pinned in them, the newest first (ModerationArea, LinkArea). */
        public final Set<String> blocked = new LinkedHashSet<>();
        public final List<JsonObject> shareLinks = new ArrayList<>();

        public String guid() {
            return info.get("guid").getAsString();
        }
    }

    /** What goes on in a live's room beyond who is in it (CoHostArea, QuizArea, ModerationArea). */
    public static class Room {
        /** Requests to join the stage by guid: apply_time (seconds), apply_status 1 once invited, who invited (moderator_id), whose place it takes (old_co_host). */
        public final Map<String, JsonObject> applications = new LinkedHashMap<>();
        public final Set<String> coHosts = new LinkedHashSet<>();
        public int version;
        /** The latest quiz and poll, open until closed, and each user's pick in them. */
        public JsonObject quiz;
        public JsonObject vote;
        public final Map<String, Integer> quizAnswers = new HashMap<>();
        public final Map<String, Integer> voteAnswers = new HashMap<>();
        /** Muted users and when their mute ends (0: until unmuted), and the users put out of the live. */
        public final Map<String, Long> muted = new HashMap<>();
        public final Set<String> kicked = new HashSet<>();
        /** The paid battle running in the live, or null (BattleArea). */
        public JsonObject battle;
        /** The trivia game (TriviaArea): where it stands, and its players by guid (join time, answers, out and why). */
        public JsonObject trivia;
        public final Map<String, JsonObject> triviaPlayers = new LinkedHashMap<>();
    }

    /** A file someone uploaded, served back at baseUrl + "media/" + name. */
    public static class Upload {
        public final String contentType;
        public final byte[] bytes;

        Upload(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String baseUrl;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Accounts by how they sign in: "phone:+55 11999", "google:...", "facebook:...". */
    public final Map<String, Account> logins = new HashMap<>();
    public final Map<String, Account> tokens = new HashMap<>();
    /** Tokens a later login replaced, and whose they were. */
    public final Map<String, Account> replacedTokens = new HashMap<>();
    /** The last code sent by SMS to each "country_code cellphone", with its request id. */
    public final Map<String, String[]> smsCodes = new HashMap<>();
    public final Map<String, Upload> uploads = new HashMap<>();
    /** Upload slots handed out by user/get-presigned-url and not yet filled. */
    public final Set<String> uploadSlots = new LinkedHashSet<>();
    public final List<JsonObject> feedbackLogs = new ArrayList<>();
    public final List<JsonObject> gifts = new ArrayList<>();
    public int giftVersion = 1;
    /** The release the version check announces: type 2 means none, 1 an optional update, 0 a required one. */
    public final JsonObject release = new JsonObject();
    /** Lives by channel_id, in the order they were created. */
    public final Map<String, JsonObject> lives = new LinkedHashMap<>();
    /** The store's purchase tokens already credited or redeemed for a ticket. */
    public final Set<String> redeemedPurchases = new HashSet<>();
    /** Goods hosts sell, by goodsId (CommerceArea), and each live's goods by channel_id and goodsId. */
    public final Map<String, JsonObject> goods = new LinkedHashMap<>();
    public final Map<String, Map<String, JsonObject>> liveGoods = new HashMap<>();
    /** Live categories, and the changes to paid lives that wait for their hosts to confirm them (BroadcastArea). */
    public final List<JsonObject> categories = new ArrayList<>();
    public final Map<String, JsonObject> pendingEdits = new HashMap<>();
    /** Each account's payout accounts (BankingInfoList) by guid, and the mails the backend sent {to, subject, text}. */
    public final Map<String, JsonObject> collectionAccounts = new HashMap<>();
    public final List<JsonObject> mails = new ArrayList<>();
    /** Who is in each live's room now, and who was and has left, by channel_id (guids in joining order). */
    public final Map<String, Set<String>> inRoom = new HashMap<>();
    public final Map<String, Set<String>> leftRoom = new HashMap<>();
    /** Users reported in lives: user/report's fields, with the reporter's guid as user_id. */
    public final List<JsonObject> reports = new ArrayList<>();
    /** The gifts a host offers in its lives (gift/exclusive-gift), by the host's guid; none listed means all. */
    public final Map<String, List<String>> exclusiveGifts = new HashMap<>();
    /** The short links Branch made (v1/url), by id: what Branch sent for each. */
    public final Map<String, JsonObject> links = new HashMap<>();
    /** Each live's room, by channel_id (made on first use). */
    public final Map<String, Room> rooms = new HashMap<>();
    /** How long a battle's tiebreaker lasts. */
    public long tiebreakMillis = 60_000;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    State(String baseUrl) {
        this.baseUrl = baseUrl;
        release.addProperty("type", 2);
        addGift("Rose", 1, "1");
        addGift("Heart", 1, "5");
        addGift("Rocket", 2, "100");
    }

    /** Adds a gift to the catalog: its picture and animation (a one-second solid square) are uploads, and the catalog's version goes up. */
    public JsonObject addGift(String name, int fileType, String coin) {
        JsonObject gift = new JsonObject();
        String guid = "g" + nextId++;
        gift.addProperty("guid", guid);
        gift.addProperty("name", name);
        gift.addProperty("type", 1);
        gift.addProperty("file_type", fileType);
        gift.addProperty("repeat", 0);
        gift.addProperty("coin", coin);
        gift.addProperty("image", keep(guid + ".png", "image/png", new byte[0]));
        gift.addProperty("json_url", keep(guid + ".json", "application/json",
                ("{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":100,\"h\":100,\"nm\":\"" + name
                        + "\",\"layers\":[{\"ty\":1,\"ind\":1,\"ip\":0,\"op\":30,\"st\":0,\"sw\":100,\"sh\":100,"
                        + "\"sc\":\"#e91e63\",\"ks\":{}}]}").getBytes()));
        gifts.add(gift);
        giftVersion++;
        return gift;
    }

    /** Keeps a file and gives the URL it is served back at. */
    public String keep(String name, String contentType, byte[] bytes) {
        uploads.put(name, new Upload(contentType, bytes));
        return baseUrl + "media/" + name;
    }

    public Room room(String channelId) {
        return rooms.computeIfAbsent(channelId, id -> new Room());
    }

    public Account accountByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The account that signs in this way, made on its first sign-in. */
    public Account account(String login) {
        Account account = logins.get(login);
        if (account == null) {
            account = new Account();
            int id = nextId++;
            account.info.addProperty("id", id);
            account.info.addProperty("guid", "u" + id + newSecret().substring(0, 8));
            account.info.addProperty("username", "");
            account.info.addProperty("first_name", "");
            account.info.addProperty("last_name", "");
            account.info.addProperty("email", "");
            account.info.addProperty("avatar", "");
            account.info.addProperty("avatar_small", "");
            account.info.addProperty("intro", "");
            account.info.addProperty("date_of_birth", 0);
            account.info.addProperty("gender", 2);
            account.info.addProperty("type", 0);
            account.info.addProperty("stream_server", "");
            account.info.addProperty("stream_key", "");
            account.info.addProperty("notify_type", 1);
            account.info.addProperty("gift_message", 1);
            account.info.addProperty("login_count", 0);
            account.info.addProperty("username_change", 0);
            account.info.addProperty("following_number", 0);
            account.info.addProperty("follower_number", 0);
            account.info.addProperty("u_coin", "0");
            account.info.addProperty("u_diamond", "0");
            account.info.addProperty("receive_diamond", "0");
            account.info.addProperty("cellphone", "");
            account.info.addProperty("instagram", "");
            account.info.addProperty("youtube", "");
            account.info.addProperty("spotify", "");
            account.info.addProperty("oauth_provider", login.substring(0, login.indexOf(':')));
            logins.put(login, account);
            accounts.put(account.guid(), account);
        }
        return account;
    }

    /** Signs the account in: a new token, which replaces the one it had. */
    public JsonObject signIn(Account account) {
        if (account.info.has("token")) {
            String old = account.info.get("token").getAsString();
            tokens.remove(old);
            replacedTokens.put(old, account);
        }
        String token = newSecret();
        tokens.put(token, account);
        account.info.addProperty("token", token);
        account.info.addProperty("rtm_token", newSecret());
        account.info.addProperty("login_count", account.info.get("login_count").getAsInt() + 1);
        return account.info;
    }

    /** How the viewer stands to the other user: 1 both follow, 5 the viewer follows, 4 the other follows the viewer. */
    public int relation(Account viewer, Account other) {
        if (viewer == null) {
            return 0;
        }
        boolean follows = viewer.following.contains(other.guid());
        boolean followed = other.following.contains(viewer.guid());
        return follows && followed ? 1 : follows ? 5 : followed ? 4 : 0;
    }

    /** The user as others see it: no tokens or phone, and the relation to the viewer. */
    public JsonObject publicInfo(Account user, Account viewer) {
        JsonObject info = user.info.deepCopy();
        for (String secret : new String[]{"token", "rtm_token", "cellphone", "country_code", "stream_key"}) {
            info.remove(secret);
        }
        info.addProperty("relation_status", relation(viewer, user));
        return info;
    }

    public String newSecret() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    public String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    public int nextId() {
        return nextId++;
    }
}
