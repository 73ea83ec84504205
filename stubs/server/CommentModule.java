/*
 * Stand-in for the app's backend (not the real service): the comment module on port 8001. Replies
 * are {head: {code}, data}; code 200 means done. Record ids here have no ".mp3".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Routes each request by its method and path segments to one of several actions: comment counts,
 * posting, deleting and listing comments, storing notify bodies, or a user's unread count,
 * messages and friend feed. Every action reads and writes the shared Store. Every reply goes out
 * with HTTP status 200, and the outcome is carried only in head.code as set by reply, so a 400 or
 * 404 here is a body field, not a status. Listing a user's messages stamps messagesReadAt with the
 * current time, so a later uptodate_count counts only comments whose createtime is after that
 * call. Before any listing, the stamp defaults to 0, so every comment counts as unread.
 */
final class CommentModule implements HttpHandler {
    private final Store store;

    CommentModule(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        if (method.equals("POST") && path.length == 2 && path[0].equals("comments") && path[1].equals("counts")) {
            JsonArray counts = new JsonArray();
            JsonObject body = StandInServer.jsonBody(exchange);
            if (body.has("record_ids"))
                for (JsonElement id : body.getAsJsonArray("record_ids"))
                    counts.add(store.commentCount(id.getAsString()));
            reply(exchange, 200, counts);
        } else if (method.equals("POST") && path.length == 1 && path[0].equals("comments")) {
            postComment(exchange);
        } else if (method.equals("DELETE") && path.length == 2 && path[0].equals("comments")) {
            boolean removed = store.comments.removeIf(c -> Store.text(c, "comment_id").equals(path[1]));
            reply(exchange, removed ? 200 : 404, null);
        } else if (method.equals("GET") && path.length == 3 && path[0].equals("records") && path[2].equals("comments")) {
            JsonArray list = new JsonArray();
            String key = path[1].replace(".mp3", "");
            for (JsonObject comment : store.comments)
                if (Store.text(comment, "record_id").equals(key))
                    list.add(comment.deepCopy());
            reply(exchange, 200, list);
        } else if (method.equals("POST") && path.length == 1 && path[0].equals("notify")) {
            store.notifications.add(StandInServer.jsonBody(exchange));
            reply(exchange, 200, null);
        } else if (method.equals("GET") && path.length == 3 && path[0].equals("users")) {
            String uid = path[1];
            switch (path[2]) {
                case "uptodate_count": {
                    long readAt = store.messagesReadAt.getOrDefault(uid, 0L);
                    int unread = 0;
                    for (JsonObject comment : store.messagesOf(uid))
                        if (Long.parseLong(Store.text(comment, "createtime")) > readAt)
                            unread++;
                    JsonArray data = new JsonArray();
                    data.add(unread);
                    reply(exchange, 200, data);
                    return;
                }
                case "messages":
                    reply(exchange, 200, messages(uid));
                    return;
                case "friend_records":
                    reply(exchange, 200, friendRecords(uid));
                    return;
                default:
                    reply(exchange, 404, null);
            }
        } else {
            reply(exchange, 404, null);
        }
    }

    private void reply(HttpExchange exchange, int code, JsonElement data) throws IOException {
        JsonObject head = new JsonObject();
        head.addProperty("code", code);
        JsonObject reply = new JsonObject();
        reply.add("head", head);
        if (data != null)
            reply.add("data", data);
        StandInServer.json(exchange, 200, reply);
    }

    private void postComment(HttpExchange exchange) throws IOException {
        JsonObject comment = StandInServer.jsonBody(exchange);
        String recordId = Store.text(comment, "record_id").replace(".mp3", "");
        if (recordId.isEmpty() || Store.text(comment, "content").isEmpty() || store.record(recordId) == null) {
            reply(exchange, 400, null);
            return;
        }
        String id = store.newId();
        comment.addProperty("record_id", recordId);
        comment.addProperty("comment_id", id);
        comment.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        store.comments.add(comment);
        JsonObject data = new JsonObject();
        data.addProperty("comment_id", id);
        reply(exchange, 200, data);
    }

    /** Newest first, each with its record's owner and poem; they count as read from now on. */
    private JsonArray messages(String uid) {
        List<JsonObject> list = store.messagesOf(uid);
        JsonArray data = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject comment = list.get(i);
            JsonObject message = comment.deepCopy();
            JsonObject record = store.record(Store.text(comment, "record_id"));
            JsonObject recordView = new JsonObject();
            JsonObject poem = new JsonObject();
            if (record != null) {
                JsonObject owner = store.userInfo(Store.text(record, "user_id"));
                recordView.addProperty("user_id", Store.text(owner, "user_id"));
                recordView.addProperty("username", Store.text(owner, "username"));
                recordView.addProperty("record_name", Store.text(record, "record_name"));
                poem.addProperty("id", Store.text(record, "content_id"));
                poem.addProperty("subject", Store.text(record.getAsJsonObject("content"), "subject"));
                poem.addProperty("author", Store.text(record.getAsJsonObject("content"), "author"));
            }
            message.add("record", recordView);
            message.add("poem", poem);
            data.add(message);
        }
        store.messagesReadAt.put(uid, System.currentTimeMillis());
        return data;
    }

    /** The visible records of the users uid follows, newest first, with like and comment counts. */
    private JsonArray friendRecords(String uid) {
        JsonArray data = new JsonArray();
        for (JsonObject record : store.friendRecords(uid)) {
            String id = Store.text(record, "server_record_id");
            JsonObject owner = store.userInfo(Store.text(record, "user_id"));
            Map<String, Long> likes = store.likesOf(id);
            JsonObject item = new JsonObject();
            item.addProperty("record_id", id);
            item.addProperty("server_record_id", id);
            item.addProperty("user_id", Store.text(owner, "user_id"));
            item.addProperty("username", Store.text(owner, "username"));
            item.addProperty("avatar", Store.text(owner, "avatar"));
            item.addProperty("record_name", Store.text(record, "record_name"));
            item.addProperty("time", record.get("time").getAsLong());
            item.addProperty("content_id", Store.text(record, "content_id"));
            item.addProperty("subject", Store.text(record.getAsJsonObject("content"), "subject"));
            item.addProperty("author", Store.text(record.getAsJsonObject("content"), "author"));
            item.addProperty("comment_count", store.commentCount(id));
            item.addProperty("like_count", likes.size());
            item.addProperty("isLiked", likes.containsKey(uid));
            data.add(item);
        }
        return data;
    }
}
