/*
 * Holds no data itself. Gson fills the nested Records by matching its public field names to the
 * reply's keys, so a renamed field stays unset.
 */
package me.calveren.poems.app.model;

/**
 * Holder of the record entries the poem service links to a poem (PoemObject.linked.records).
 */
public class RecordObject {

    public static class Records {
        public String server_record_id;
        public String record_name;
        public long time;
        public int length;
        public String platform;
        public String user_id;
    }
}
