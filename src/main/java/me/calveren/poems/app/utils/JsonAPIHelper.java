/*
 * Declares the content API as a Retrofit interface: each call returns at once, and the parsed
 * AnthologyObject or PoemObject, or the failure, arrives later in the given callback.
 */
package me.calveren.poems.app.utils;

import me.calveren.poems.app.model.AnthologyObject;
import me.calveren.poems.app.model.PoemObject;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The content API (anthologies, poems and their records), served on port 3005.
 */
public class JsonAPIHelper {

    public interface Anthology {

        @GET("/anthologies")
        void getAnthologies(Callback<AnthologyObject> callback);

        /**
         * One anthology, with its poems in linked.poems when include is "poems".
         */
        @GET("/anthologies/{id}")
        void getPoems(@Path("id") String anthologyId, @Query("include") String include,
                      Callback<AnthologyObject> callback);

        /**
         * Poems published in a range, given as "startMillis,stopMillis".
         */
        @GET("/poems")
        void getDatePoems(@Query("publish_time") String range, Callback<PoemObject> callback);

        /**
         * The poem with its default play list in linked.records.
         */
        @GET("/poems/{content_id}?include=records")
        void getPlayListDefault(@Path("content_id") int contentId, Callback<PoemObject> callback);
    }
}
