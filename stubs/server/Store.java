/*
 * Stand-in for the app's backend (not the real service): the state behind StandInServer. What the
 * app sends is kept here in memory (uploaded files under the files directory); the operator's
 * content is read from the data directory (config.json, content.json, seed.json, images/).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    final File dataDir;
    final File filesDir;

    /**
     * The config view's value: splash, menu_hot_poem, hot_records, star_list, banners (the view
     * adds example_records).
     */
    final JsonObject config;
    final List<JsonObject> anthologies = new ArrayList<>();
    /** Dated poems (content_id from 102), as the content API serves them. */
    final List<JsonObject> poems = new ArrayList<>();
    /** content_id to {subject, author}, for the "content" of stored records. */
    final Map<Integer, JsonObject> catalogue = new HashMap<>();

    /** user_id to {user_id, user_name, email, mobile_number, avatar, auth_type, password}. */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** server_record_id to the record document, oldest first. */
    final Map<String, JsonObject> records = new LinkedHashMap<>();
    /** server_record_id to (user_id to the time of the like), in order of liking. */
    final Map<String, Map<String, Long>> likes = new HashMap<>();
    /** user_id to the users it follows. */
    final Map<String, Set<String>> follows = new HashMap<>();
    final List<JsonObject> comments = new ArrayList<>();
    /** user_id to the time its messages were last fetched. */
    final Map<String, Long> messagesReadAt = new HashMap<>();
    final Map<String, JsonElement> userConfigs = new HashMap<>();
    final Map<String, JsonArray> contacts = new HashMap<>();
    final Map<String, JsonObject> weiboRelationships = new HashMap<>();
    /** mobile number to the last validation code sent for it. */
    final Map<String, String> validationCodes = new HashMap<>();
    /** "partner/order" to trade_state; an order not listed is unpaid. */
    final Map<String, String> tradeStates = new HashMap<>();
    /** Push notices the app asked for (nothing delivers them). */
    final List<JsonObject> notifications = new ArrayList<>();
    /** Reports of records the app sent (report_record), kept for the operator. */
    final List<JsonObject> reports = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();

    Store(File dataDir, File filesDir) throws IOException {
        this.dataDir = dataDir;
        this.filesDir = filesDir;
        new File(filesDir, "avatars").mkdirs();
        new File(filesDir, "media").mkdirs();
        config = read("config.json").getAsJsonObject();
        JsonObject content = read("content.json").getAsJsonObject();
        for (JsonElement a : content.getAsJsonArray("anthologies"))
            anthologies.add(a.getAsJsonObject());
        for (JsonElement p : content.getAsJsonArray("poems")) {
            JsonObject poem = p.getAsJsonObject();
            poems.add(poem);
            addToCatalogue(poem);
        }
        // The app's own poem list (rows[].value), when it is beside the server's working directory.
        File bundled = new File(System.getProperty("standin.poemjson", "src/main/res/raw/poemjson.json"));
        if (bundled.isFile()) {
            for (JsonElement row : JsonParser.parseString(Files.readString(bundled.toPath(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("rows"))
                addToCatalogue(row.getAsJsonObject().getAsJsonObject("value"));
        }
        JsonObject seed = read("seed.json").getAsJsonObject();
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            users.put(user.get("user_id").getAsString(), user);
        }
        for (JsonElement r : seed.getAsJsonArray("records")) {
            JsonObject record = r.getAsJsonObject();
            record.add("content", content(record.get("content_id").getAsInt()));
            records.put(record.get("server_record_id").getAsString(), record);
        }
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath(), StandardCharsets.UTF_8));
    }

    private void addToCatalogue(JsonObject poem) {
        JsonObject entry = new JsonObject();
        entry.addProperty("author", poem.get("author").getAsString());
        entry.addProperty("subject", poem.get("subject").getAsString());
        catalogue.put(poem.get("content_id").getAsInt(), entry);
    }

    JsonObject content(int contentId) {
        JsonObject entry = catalogue.get(contentId);
        if (entry != null)
            return entry.deepCopy();
        entry = new JsonObject();
        entry.addProperty("author", "");
        entry.addProperty("subject", "");
        return entry;
    }

    String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String newValidationCode(String mobileNumber) {
        String code = String.format("%06d", random.nextInt(1000000));
        validationCodes.put(mobileNumber, code);
        return code;
    }

    JsonObject userByMobile(String mobileNumber) {
        for (JsonObject user : users.values())
            if (mobileNumber.equals(text(user, "mobile_number")))
                return user;
        return null;
    }

    /** The user as the user API returns it: everything but the password. */
    JsonObject userView(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("password");
        return view;
    }

    /** {user_id, username, avatar}; empty names for an unknown id. */
    JsonObject userInfo(String userId) {
        JsonObject user = users.get(userId);
        JsonObject info = new JsonObject();
        info.addProperty("user_id", userId);
        info.addProperty("username", user == null ? "" : text(user, "user_name"));
        info.addProperty("avatar", user == null ? "" : text(user, "avatar"));
        return info;
    }

    /**
     * The config's example_records, element content_id - 1 for each kids poem 1..101: the poem's
     * default recording, the one the content API's play list puts first (visible, most liked,
     * oldest on a tie), or {} when the poem has none.
     */
    JsonArray exampleRecords() {
        JsonArray list = new JsonArray();
        for (int contentId = 1; contentId <= 101; contentId++) {
            JsonObject best = null;
            for (JsonObject record : records.values())
                if (text(record, "content_id").equals(contentId + "") && visible(record) && (best == null
                        || likesOf(text(record, "server_record_id")).size() > likesOf(text(best, "server_record_id")).size()))
                    best = record;
            JsonObject example = new JsonObject();
            if (best != null) {
                example.addProperty("content_id", contentId);
                example.addProperty("filename", text(best, "server_record_id"));
                example.addProperty("user_id", text(best, "user_id"));
                example.addProperty("user_name", text(userInfo(text(best, "user_id")), "username"));
                example.addProperty("time", best.get("time").getAsLong());
                example.addProperty("length", best.get("length").getAsLong());
                example.addProperty("platform", text(best, "platform"));
            }
            list.add(example);
        }
        return list;
    }

    JsonObject profileEntry(String userId) {
        JsonObject entry = userInfo(userId);
        JsonObject user = users.get(userId);
        entry.addProperty("mobile_number", user == null ? "" : text(user, "mobile_number"));
        entry.addProperty("record_count", recordsOf(userId, true).size());
        return entry;
    }

    Set<String> following(String userId) {
        return follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    List<String> followers(String userId) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet())
            if (e.getValue().contains(userId))
                result.add(e.getKey());
        return result;
    }

    static boolean visible(JsonObject record) {
        return !(record.has("hide") && record.get("hide").getAsBoolean())
                && (!record.has("disabled") || record.get("disabled").isJsonNull());
    }

    /** The user's records, newest first; hidden ones only when asked for. */
    List<JsonObject> recordsOf(String userId, boolean withHidden) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : records.values())
            if (userId.equals(text(record, "user_id")) && (withHidden || visible(record)))
                result.add(record);
        result.sort(NEWEST_FIRST);
        return result;
    }

    /** The visible records of the users the user follows, newest first. */
    List<JsonObject> friendRecords(String userId) {
        Set<String> friends = following(userId);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : records.values())
            if (friends.contains(text(record, "user_id")) && visible(record))
                result.add(record);
        result.sort(NEWEST_FIRST);
        return result;
    }

    static final Comparator<JsonObject> NEWEST_FIRST =
            (a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());

    /** A record by its id, with or without the ".mp3" the comment module leaves out. */
    JsonObject record(String recordId) {
        JsonObject record = records.get(recordId);
        return record != null ? record : records.get(recordId + ".mp3");
    }

    Map<String, Long> likesOf(String recordId) {
        return likes.computeIfAbsent(recordId, k -> new LinkedHashMap<>());
    }

    int commentCount(String recordId) {
        String key = recordId.replace(".mp3", "");
        int n = 0;
        for (JsonObject comment : comments)
            if (key.equals(text(comment, "record_id")))
                n++;
        return n;
    }

    /** The comments on the user's records and the replies to the user, not the user's own. */
    List<JsonObject> messagesOf(String userId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject comment : comments) {
            if (userId.equals(text(comment, "sender_id")))
                continue;
            JsonObject record = record(text(comment, "record_id"));
            boolean onMine = record != null && userId.equals(text(record, "user_id"));
            if (onMine || userId.equals(text(comment, "receiver_id")))
                result.add(comment);
        }
        return result;
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
