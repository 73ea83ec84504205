/*
 * createCommentModule turns the CommentModule interface into a working client for the given
 * endpoint, using retrofit's RestAdapter. Every method is asynchronous: it returns at once, and
 * retrofit later calls success with the parsed reply or failure with the error. Bodies and replies
 * pass through retrofit's Gson converter. The two JsonObject replies are left as raw JSON trees
 * for the caller to read.
 */
package me.calveren.poems.app.network;

import com.google.gson.JsonObject;

import me.calveren.poems.app.model.Comment;
import me.calveren.poems.app.model.PostNotify;
import me.calveren.poems.app.model.RecordIdArray;
import me.calveren.poems.app.network.wrapper.CommentCountWrap;
import me.calveren.poems.app.network.wrapper.CommentWrap;
import me.calveren.poems.app.network.wrapper.PostWrap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The comment module (port 8001): comments of records, their counts, the comment notices and the
 * friends' records.
 */
public class RetroHelper {

    /**
     * Each call builds a new RestAdapter, so clients share no state. A caller may keep the
     * returned module and reuse it for several calls.
     */
    public static CommentModule createCommentModule(String endpoint) {
        return new RestAdapter.Builder().setEndpoint(endpoint).build().create(CommentModule.class);
    }

    public interface CommentModule {

        /**
         * One count per record id, in the order sent.
         */
        @POST("/comments/counts")
        void getCommentCounts(@Body RecordIdArray recordIds, Callback<CommentCountWrap> callback);

        @POST("/comments")
        void postComment(@Body Comment comment, Callback<PostWrap> callback);

        /**
         * The id fills the {comment_id} path segment, URL-encoded by retrofit. The reply is read
         * as a CommentWrap, whose head gives the outcome.
         */
        @DELETE("/comments/{comment_id}")
        void deleteComment(@Path("comment_id") String commentId, Callback<CommentWrap> callback);

        /**
         * The comments of one record, oldest first.
         */
        @GET("/records/{record_id}/comments")
        void getComments(@Path("record_id") String recordId, Callback<CommentWrap> callback);

        @POST("/notify")
        void postNotify(@Body PostNotify notify, Callback<CommentWrap> callback);

        /**
         * The number of comments on the user's records not yet fetched as messages.
         */
        @GET("/users/{uid}/uptodate_count")
        void getUptodateCommentCounts(@Path("uid") String userId, Callback<CommentCountWrap> callback);

        /**
         * The recent records of the users the user follows, each with its owner, poem, like and
         * comment counts.
         */
        @GET("/users/{uid}/friend_records")
        void getGoodFriendRecordsInfo(@Path("uid") String userId, Callback<JsonObject> callback);

        /**
         * The comments on the user's records and the replies to the user, newest first.
         */
        @GET("/users/{uid}/messages")
        void getAllUptodateMessageInfo(@Path("uid") String userId, Callback<JsonObject> callback);
    }
}
