/*
 * Gson target for a JSON response listing anthologies, with their poems carried in a separate
 * linked section rather than nested inside each anthology.
 */
package me.calveren.poems.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AnthologyObject{

    public List<Anthology> anthologies;
    public Linked linked;

    public class Poems {
        public String href;
        public String type;
    }

    public class Linked {
        public ArrayList<Poem> poems;
    }

    public class Links {
        @SerializedName("anthologies.poems")
        public Poems anthologiesPoems;
    }

}
