/*
 * Stand-in for the app's backend (not the real service): the actions endpoint, POST /actions with
 * {uid, action, data}. Each action reads or changes the Store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Actions {
    private final Store store;

    Actions(Store store) {
        this.store = store;
    }

    JsonElement handle(JsonObject request) {
        String uid = Store.text(request, "uid");
        String action = Store.text(request, "action");
        JsonElement data = request.get("data");
        JsonObject args = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        switch (action) {
            case "get_records_by_uid":
                return rows(store.recordsOf(Store.text(args, "target_uid"), true));
            case "get_friend_recent_record":
                return page(store.friendRecords(uid), args);
            case "get_poem_friend_record": {
                List<JsonObject> ofPoem = new ArrayList<>();
                for (JsonObject record : store.friendRecords(uid))
                    if (Store.text(record, "content_id").equals(Store.text(args, "content_id")))
                        ofPoem.add(record);
                return page(ofPoem, args);
            }
            case "get_hot_record_list":
                return store.config.has("hot_records") ? store.config.get("hot_records").deepCopy() : new JsonArray();
            case "get_records_info": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement id : array(args, "record_id_list")) {
                    JsonObject record = store.record(id.getAsString());
                    if (record != null)
                        found.add(record);
                }
                return rows(found);
            }
            case "get_record_info_list": {
                JsonArray reply = new JsonArray();
                for (JsonElement id : array(args, "record_id_list")) {
                    Map<String, Long> likes = store.likesOf(id.getAsString());
                    JsonObject info = new JsonObject();
                    info.addProperty("key", id.getAsString());
                    info.addProperty("isLiked", likes.containsKey(uid));
                    info.addProperty("value", likes.size());
                    reply.add(info);
                }
                return reply;
            }
            case "like_record":
                return like(uid, args);
            case "get_user_likes":
                return userLikes(uid);
            case "get_user_like_count": {
                JsonObject reply = ok();
                reply.addProperty("count", userLikes(uid).size());
                return reply;
            }
            case "get_userinfo_list": {
                JsonArray reply = new JsonArray();
                for (JsonElement id : array(args, "uid_list")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("key", id.getAsString());
                    row.add("value", store.userInfo(id.getAsString()));
                    reply.add(row);
                }
                return reply;
            }
            case "get_user_profile":
                return profile(uid);
            case "follow_friend": {
                String target = Store.text(args, "target_uid");
                if (target.isEmpty() || target.equals(uid))
                    return StandInServer.error("no target");
                if (Store.text(args, "type").equals("follow"))
                    store.following(uid).add(target);
                else
                    store.following(uid).remove(target);
                return ok();
            }
            case "get_user_config": {
                JsonObject reply = ok();
                JsonElement config = store.userConfigs.get(configKey(uid, args));
                reply.add("config", config == null ? JsonNull.INSTANCE : config.deepCopy());
                return reply;
            }
            case "set_user_config":
                store.userConfigs.put(configKey(uid, args), args.has("config") ? args.get("config") : JsonNull.INSTANCE);
                return ok();
            case "delete_record": {
                JsonObject record = store.record(Store.text(args, "record_id"));
                if (record == null || !Store.text(record, "user_id").equals(uid))
                    return StandInServer.error("not your record");
                String id = Store.text(record, "server_record_id");
                store.records.remove(id);
                store.likes.remove(id);
                store.comments.removeIf(c -> Store.text(c, "record_id").equals(id.replace(".mp3", "")));
                return ok();
            }
            case "hide_record": {
                JsonObject record = store.record(Store.text(args, "record_id"));
                if (record == null || !Store.text(record, "user_id").equals(uid))
                    return StandInServer.error("not your record");
                record.addProperty("hide", Store.text(args, "type").equals("hide"));
                JsonObject reply = ok();
                reply.addProperty("hide", record.get("hide").getAsBoolean());
                return reply;
            }
            case "upload_contacts":
                store.contacts.put(uid, data != null && data.isJsonArray() ? data.getAsJsonArray() : new JsonArray());
                return ok();
            case "upload_weibo_relationship":
                store.weiboRelationships.put(uid, args);
                return ok();
            case "get_poem_follow_in_contacts":
                return contactFriends(uid);
            case "get_poem_follow_in_weibo_follow":
                return weiboFriends(uid);
            case "report_record": {
                JsonObject report = args.deepCopy();
                report.addProperty("uid", uid);
                store.reports.add(report);
                return ok();
            }
            default:
                return StandInServer.error("unknown action: " + action);
        }
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("ok", true);
        return reply;
    }

    private static JsonArray array(JsonObject args, String key) {
        return args.has(key) && args.get(key).isJsonArray() ? args.getAsJsonArray(key) : new JsonArray();
    }

    private static String configKey(String uid, JsonObject args) {
        return uid + "|" + Store.text(args, "type") + "|" + Store.text(args, "tag");
    }

    /** [{id, key, value: record}] */
    private static JsonArray rows(List<JsonObject> records) {
        JsonArray reply = new JsonArray();
        for (JsonObject record : records) {
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.text(record, "server_record_id"));
            row.addProperty("key", Store.text(record, "user_id"));
            row.add("value", record.deepCopy());
            reply.add(row);
        }
        return reply;
    }

    /** The records from row_start, at most row_num of them. */
    private static JsonArray page(List<JsonObject> records, JsonObject args) {
        int start = args.has("row_start") ? args.get("row_start").getAsInt() : 0;
        int count = args.has("row_num") ? args.get("row_num").getAsInt() : records.size();
        JsonArray reply = new JsonArray();
        for (int i = Math.max(0, start); i < records.size() && i < start + count; i++)
            reply.add(records.get(i).deepCopy());
        return reply;
    }

    /** "like" likes the record; any other type ("unlike", "unlike999") takes the like back. */
    private JsonObject like(String uid, JsonObject args) {
        JsonObject record = store.record(Store.text(args, "record_id"));
        if (record == null || uid.isEmpty() || uid.equals("none"))
            return StandInServer.error("no such record");
        Map<String, Long> likes = store.likesOf(Store.text(record, "server_record_id"));
        if (Store.text(args, "type").equals("like"))
            likes.putIfAbsent(uid, System.currentTimeMillis());
        else
            likes.remove(uid);
        JsonObject reply = ok();
        reply.addProperty("like_count", likes.size());
        reply.addProperty("isLiked", likes.containsKey(uid));
        return reply;
    }

    /** The records the user likes, in the order liked, with owner and poem. */
    private JsonArray userLikes(String uid) {
        List<long[]> order = new ArrayList<>();
        List<JsonObject> liked = new ArrayList<>();
        for (Map.Entry<String, Map<String, Long>> e : store.likes.entrySet()) {
            JsonObject record = store.records.get(e.getKey());
            Long time = e.getValue().get(uid);
            if (record != null && time != null) {
                order.add(new long[]{time, liked.size()});
                liked.add(record);
            }
        }
        order.sort((a, b) -> Long.compare(a[0], b[0]));
        JsonArray reply = new JsonArray();
        for (long[] o : order) {
            JsonObject record = liked.get((int) o[1]);
            JsonObject owner = store.userInfo(Store.text(record, "user_id"));
            JsonObject item = new JsonObject();
            item.addProperty("record_id", Store.text(record, "server_record_id"));
            item.addProperty("user_id", Store.text(owner, "user_id"));
            item.addProperty("username", Store.text(owner, "username"));
            item.addProperty("avatar", Store.text(owner, "avatar"));
            item.addProperty("content_id", Store.text(record, "content_id"));
            item.addProperty("subject", Store.text(record.getAsJsonObject("content"), "subject"));
            item.addProperty("author", Store.text(record.getAsJsonObject("content"), "author"));
            item.addProperty("time", o[0]);
            reply.add(item);
        }
        return reply;
    }

    /** follow_list: the users uid follows; followee_list: the users who follow uid. */
    private JsonObject profile(String uid) {
        JsonArray followList = new JsonArray();
        for (String id : store.following(uid))
            followList.add(store.profileEntry(id));
        JsonArray followeeList = new JsonArray();
        for (String id : store.followers(uid))
            followeeList.add(store.profileEntry(id));
        JsonObject reply = new JsonObject();
        reply.add("follow_list", followList);
        reply.add("followee_list", followeeList);
        return reply;
    }

    private JsonObject friendEntry(String uid, String userId) {
        JsonObject entry = new JsonObject();
        entry.add("userinfo", store.profileEntry(userId));
        entry.addProperty("is_followed", String.valueOf(store.following(uid).contains(userId)));
        return entry;
    }

    /** Registered users whose number is in uid's uploaded contacts. */
    private JsonArray contactFriends(String uid) {
        Set<String> numbers = new HashSet<>();
        for (JsonElement contact : store.contacts.getOrDefault(uid, new JsonArray()))
            numbers.add(Store.text(contact.getAsJsonObject(), "number").replace("-", "").replace(" ", ""));
        JsonArray reply = new JsonArray();
        for (JsonObject user : store.users.values()) {
            String id = Store.text(user, "user_id");
            if (!id.equals(uid) && numbers.contains(Store.text(user, "mobile_number")))
                reply.add(friendEntry(uid, id));
        }
        return reply;
    }

    /** Registered users whose own Weibo id is among the Weibo users uid follows. */
    private JsonArray weiboFriends(String uid) {
        JsonObject mine = store.weiboRelationships.get(uid);
        Set<String> followed = new HashSet<>();
        if (mine != null && mine.has("follow"))
            for (JsonElement f : mine.getAsJsonArray("follow"))
                followed.add(Store.text(f.getAsJsonObject(), "fid"));
        JsonArray reply = new JsonArray();
        for (Map.Entry<String, JsonObject> e : store.weiboRelationships.entrySet()) {
            String fid = Store.text(e.getValue().getAsJsonObject("myself"), "fid");
            if (!e.getKey().equals(uid) && followed.contains(fid)) {
                JsonObject entry = friendEntry(uid, e.getKey());
                entry.addProperty("weibo_fid", fid);
                reply.add(entry);
            }
        }
        return reply;
    }
}
