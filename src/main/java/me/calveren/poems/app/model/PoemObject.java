/*
 * Gson target for a JSON response listing poems, whose related records arrive in a separate linked
 * section typed with RecordObject's nested Records class.
 */
package me.calveren.poems.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PoemObject{

    public Links links;
    public List<Poem> poems;
    public Linked linked;

    public class Records {
        public String href;
        public String type;
    }

    public class Links {
        @SerializedName("poems.records")
        public Records poemsRecords;
    }

    public class Linked {
        public ArrayList<RecordObject.Records> records;
    }

}
