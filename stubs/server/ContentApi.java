/*
 * Stand-in for the app's backend (not the real service): the content API on port 3005, serving the
 * operator's anthologies and dated poems from data/content.json, and each poem's play list from the
 * stored records.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answers the anthology, poem-list and single-poem paths from the Store, putting results under the
 * anthologies, poems, linked and links keys of one JSON object. Success goes out with HTTP status
 * 200; an unknown path or anthology gets an error object with 404. Poems are always drawn through
 * published(), so a poem whose publish_time is later than now appears on no path until that time
 * passes. The publish_time query takes "start,stop" in milliseconds, and both ends are inclusive;
 * without it, every published poem matches.
 */
final class ContentApi implements HttpHandler {
    private final Store store;

    ContentApi(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = StandInServer.query(exchange.getRequestURI().getRawQuery());
        JsonObject reply = new JsonObject();
        if (path.length == 1 && path[0].equals("anthologies")) {
            JsonArray list = new JsonArray();
            for (JsonObject anthology : store.anthologies)
                list.add(anthology.deepCopy());
            reply.add("anthologies", list);
        } else if (path.length == 2 && path[0].equals("anthologies")) {
            JsonArray list = new JsonArray();
            for (JsonObject anthology : store.anthologies)
                if (Store.text(anthology, "_id").equals(path[1]))
                    list.add(anthology.deepCopy());
            if (list.size() == 0) {
                StandInServer.json(exchange, 404, StandInServer.error("no such anthology"));
                return;
            }
            reply.add("anthologies", list);
            if ("poems".equals(query.get("include"))) {
                JsonArray poems = new JsonArray();
                for (JsonObject poem : published())
                    if (Store.text(poem, "anthology").equals(path[1]))
                        poems.add(poem.deepCopy());
                JsonObject linked = new JsonObject();
                linked.add("poems", poems);
                reply.add("linked", linked);
            }
        } else if (path.length == 1 && path[0].equals("poems")) {
            String[] range = query.getOrDefault("publish_time", "0," + Long.MAX_VALUE).split(",");
            long start = Long.parseLong(range[0].trim());
            long stop = Long.parseLong(range[1].trim());
            JsonArray poems = new JsonArray();
            for (JsonObject poem : published()) {
                long time = poem.get("publish_time").getAsLong();
                if (time >= start && time <= stop)
                    poems.add(poem.deepCopy());
            }
            reply.add("poems", poems);
        } else if (path.length == 2 && path[0].equals("poems")) {
            poemWithRecords(reply, path[1], "records".equals(query.get("include")));
        } else {
            StandInServer.json(exchange, 404, StandInServer.error("no such path"));
            return;
        }
        StandInServer.json(exchange, 200, reply);
    }

    /** The dated poems whose time has come, newest first. */
    private List<JsonObject> published() {
        List<JsonObject> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonObject poem : store.poems)
            if (poem.get("publish_time").getAsLong() <= now)
                list.add(poem);
        list.sort((a, b) -> Long.compare(b.get("publish_time").getAsLong(), a.get("publish_time").getAsLong()));
        return list;
    }

    /** The poem and, when asked for, its play list: its visible records, most liked first. */
    private void poemWithRecords(JsonObject reply, String contentId, boolean include) {
        JsonArray poems = new JsonArray();
        for (JsonObject poem : published())
            if (Store.text(poem, "content_id").equals(contentId))
                poems.add(poem.deepCopy());
        reply.add("poems", poems);
        if (!include)
            return;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : store.records.values())
            if (Store.text(record, "content_id").equals(contentId) && Store.visible(record))
                list.add(record);
        list.sort((a, b) -> store.likesOf(Store.text(b, "server_record_id")).size()
                - store.likesOf(Store.text(a, "server_record_id")).size());
        JsonArray records = new JsonArray();
        for (JsonObject record : list) {
            JsonObject item = new JsonObject();
            item.addProperty("server_record_id", Store.text(record, "server_record_id"));
            item.addProperty("record_name", Store.text(record, "record_name"));
            item.addProperty("time", record.get("time").getAsLong());
            item.addProperty("length", record.get("length").getAsLong());
            item.addProperty("platform", Store.text(record, "platform"));
            item.addProperty("user_id", Store.text(record, "user_id"));
            records.add(item);
        }
        JsonObject link = new JsonObject();
        link.addProperty("href", "http://www.appservice.example:3005/records/{poems.records}");
        link.addProperty("type", "records");
        JsonObject links = new JsonObject();
        links.add("poems.records", link);
        reply.add("links", links);
        JsonObject linked = new JsonObject();
        linked.add("records", records);
        reply.add("linked", linked);
    }
}
