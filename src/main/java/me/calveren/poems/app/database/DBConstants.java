/*
 * Names the SQLite tables and columns of the schema that DBHelper builds, as string constants, so
 * queries and content values spell them the same way each time. Each constant with an Alt suffix
 * holds the same string as its unsuffixed partner, so either name refers to the same column.
 */
package me.calveren.poems.app.database;

public class DBConstants {
    /**
     * anthology, href and links are columns of the poems table.
     */
    public static final String anthologyKey = "anthology";
    public static final String hrefKey = "href";
    public static final String linksKey = "links";

    /**
     * Columns of the messageComment table; createtime here has no underscore, unlike create_time
     * in the poems table.
     */
    public static final String commentIdKey = "comment_id";
    public static final String senderAvatarKey = "sender_avatar";
    public static final String receiverNameKey = "receiver_name";
    public static final String senderNameKey = "sender_name";
    public static final String contentKey = "content";
    public static final String receiverIdKey = "receiver_id";
    public static final String senderIdKey = "sender_id";
    public static final String recordIdKey = "record_id";
    public static final String createtimeKey = "createtime";
    public static final String recordUserIdKey = "record_user_id";
    public static final String recordUserNameKey = "record_user_name";
    public static final String poemIdKey = "poem_id";
    public static final String poemNameKey = "poem_name";
    public static final String poetKey = "poet";
    public static final String recordNameKey = "record_name";

    /**
     * Columns of goodfriendRecordInfo, where _id is a separate TEXT column beside the table's own
     * autoincrement integer id.
     */
    public static final String underscoreIdKey = "_id";
    public static final String userIdKey = "user_id";
    public static final String usernameKey = "username";
    public static final String avatarKey = "avatar";
    public static final String recordNameAltKey = "record_name";
    public static final String timeKey = "time";
    public static final String poemIdAltKey = "poem_id";
    public static final String poemNameAltKey = "poem_name";
    public static final String messageCommentTable = "messageComment";

    /**
     * These also belong to goodfriendRecordInfo; isLike keeps the camelCase spelling the table
     * uses.
     */
    public static final String poetAltKey = "poet";
    public static final String serverRecordIdKey = "server_record_id";
    public static final String commentCountKey = "comment_count";
    public static final String favourNumKey = "favour_num";
    public static final String isLikeKey = "isLike";

    /**
     * user_id and num are the two data columns shared by all five homePage tables.
     */
    public static final String userIdAltKey = "user_id";
    public static final String numKey = "num";

    public static final String userCollectTable = "userCollect";
    public static final String goodFriendRecordInfoTable = "goodfriendRecordInfo";
    public static final String homePageFolloweeTable = "homePageFollowee";
    public static final String homePageFollowTable = "homePageFollow";
    public static final String homePageCollectTable = "homePageCollect";
    public static final String homePageMessageTable = "homePageMessage";
    public static final String homePageWorksTable = "homePageWorks";

    public static final String anthologysTable = "anthologys";
    public static final String poemsTable = "poems";

    /**
     * Columns of the anthologys table, then, from subjectKey on, those of the poems table; id
     * appears twice because both tables key their rows by a TEXT id.
     */
    public static final String idKey = "id";
    public static final String titleKey = "title";
    public static final String hrefAltKey = "href";
    public static final String coverKey = "cover";
    public static final String descKey = "desc";
    public static final String linksAltKey = "links";
    public static final String idAltKey = "id";
    public static final String subjectKey = "subject";
    public static final String authorKey = "author";
    public static final String authorDescKey = "author_desc";
    public static final String translatorKey = "translator";
    public static final String bodyKey = "body";
    public static final String createTimeKey = "create_time";
    public static final String publishTimeKey = "publish_time";
    public static final String contentIdKey = "content_id";
    public static final String recommenderKey = "recommender";
}
