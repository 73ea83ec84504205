/*
 * Wraps one SQLite database behind synchronized methods that copy app model objects to and from
 * tables for anthologies, poems, recitation records, configs, splash, banner and hot-poem data,
 * message comments, collects and friend records. Each write method maps object fields to column
 * names with ContentValues or positional SQL. Each read method walks a Cursor and rebuilds objects
 * or maps from the same column names, so a column renamed on one side must be renamed on the
 * other. All methods share the one handle opened in the constructor and lock on the instance, so
 * calls on one DBManager run one at a time. Calls belong between construction and release, while
 * the handle is open.
 */
package me.calveren.poems.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringDef;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import me.calveren.poems.app.RecordInfo;
import me.calveren.poems.app.entity.GoodFriendRecordContent;
import me.calveren.poems.app.entity.GoodFriendRecordInfo;
import me.calveren.poems.app.entity.UserCollectRecordInfo;
import me.calveren.poems.app.model.Anthology;
import me.calveren.poems.app.model.AnthologyObject;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.model.User;
import me.calveren.poems.app.network.wrapper.MessageComment;
import me.calveren.poems.app.network.wrapper.MessagePoem;
import me.calveren.poems.app.network.wrapper.MessageRecord;

public class DBManager {
    /**
     * Lists column names as string constants. Every value listed is a column that insertPoems
     * writes to the poems table.
     */
    @StringDef(value = {"id", "author", "content_id", "create_time", "publish_time", "recommender"})
    @interface QueryArgs {
    }

    /**
     * Used only in the constructor, to obtain the writable database handle.
     */
    private DBHelper dbHelper;
    /**
     * Single writable handle used by every method below. It stays open until release brings the
     * count back to zero.
     */
    private SQLiteDatabase database;
    /**
     * Counts open uses of this instance. The constructor raises it, and release lowers it and
     * closes the database at zero.
     */
    private AtomicInteger referenceCount = new AtomicInteger();

    public DBManager(Context context) {
        dbHelper = new DBHelper(context);
        // 线程安全的自增
        if (referenceCount.incrementAndGet() == 1) {
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * 向anthologys表中插入集锦
     */
    public synchronized void insertAnthologies(AnthologyObject data) {
        // Each anthology becomes one row. With CONFLICT_REPLACE, a row that clashes on a unique
        // key is deleted and this one inserted, so saving the same anthology again updates it.
        for (Anthology anthology: data.anthologies) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", anthology._id);
            contentValues.put("title", anthology.title);
            contentValues.put("href", anthology.href);
            contentValues.put("cover", anthology.cover);
            contentValues.put("desc", anthology.desc);
            // links is stored as a JSON string made by Gson. queryAnthologies does not read this
            // column back.
            contentValues.put("links", new Gson().toJson(anthology.links));

            database.insertWithOnConflict("anthologys",
                    null,
                    contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * 查询所有集锦
     */
    public synchronized List<Anthology> queryAnthologies() {
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        String sql = "select * from anthologys";
        Cursor cursor = database.rawQuery(sql, null);
        List<Anthology> anthologies = new ArrayList<Anthology>();

        while (cursor.moveToNext()) {
            Anthology anthology = new Anthology();
            // Fields are read by column name, so these names must match those insertAnthologies
            // writes. An empty table yields an empty list, not null.
            anthology.setId(cursor.getString(cursor.getColumnIndex("id")));
            anthology.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            anthology.setHref(cursor.getString(cursor.getColumnIndex("href")));
            anthology.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            anthology.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
            anthologies.add(anthology);
        }

        cursor.close();
        return anthologies;
    }

    /**
     * 将诗词插入到poems表中
     */
    // 加入synchronized关键字，使DBManager在多线程中相互等待访问，使线程共享安全
    public synchronized void insertPoems(List<Poem> poems) {
        // Each poem goes through its own insertWithOnConflict call, with no surrounding
        // transaction, so every row is committed on its own.
        for (Poem poem: poems) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", poem._id);
            contentValues.put("subject", poem.subject);
            contentValues.put("author", poem.author);
            contentValues.put("author_desc", poem.author_desc);
            contentValues.put("translator", poem.translator);
            contentValues.put("body", poem.body);
            contentValues.put("create_time", poem.create_time);
            contentValues.put("publish_time", poem.publish_time);
            contentValues.put("content_id", poem.content_id);
            // recommender and links are objects stored as JSON text. The query methods parse
            // recommender back into a User but leave links unread.
            contentValues.put("recommender", new Gson().toJson(poem.recommender));
            contentValues.put("anthology", poem.anthology);
            contentValues.put("href", poem.href);
            contentValues.put("links", new Gson().toJson(poem.links));

            database.insertWithOnConflict("poems",
                    null,
                    contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Writes the same columns with the same conflict rule as insertPoems, so a poem whose key
     * already exists is replaced.
     */
    public synchronized void replacePoems(List<Poem> poems) {
        for (Poem poem: poems) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", poem._id);
            contentValues.put("subject", poem.subject);
            contentValues.put("author", poem.author);
            contentValues.put("author_desc", poem.author_desc);
            contentValues.put("translator", poem.translator);
            contentValues.put("body", poem.body);
            contentValues.put("create_time", poem.create_time);
            contentValues.put("publish_time", poem.publish_time);
            contentValues.put("content_id", poem.content_id);
            contentValues.put("recommender", new Gson().toJson(poem.recommender));
            contentValues.put("anthology", poem.anthology);
            contentValues.put("href", poem.href);
            contentValues.put("links", new Gson().toJson(poem.links));

            database.insertWithOnConflict("poems",
                    null,
                    contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }



    /**
     * Keeps one num per user_id in the table named by tableName. That name is spliced into the SQL
     * text, so it must be an existing table with user_id and num columns.
     */
    public synchronized void saveUserNum(String user_id, String num,String tableName){
        // "".equals(null) is false, so a null user_id falls through to the null check. Either case
        // returns without writing.
        if("".equals(user_id)||user_id==null){
            return;
        }
        if("".equals(num)||num==null){
            // A missing count is stored as "0" rather than null.
            num = "0";
        }
        String sql = "select * from "+tableName+" where user_id= ?";
        Cursor cursor = database.rawQuery(sql,new String[]{user_id});
        // With no row for this user yet, one is inserted. Otherwise num is updated inside a
        // transaction. An SQLException there is printed, and the transaction ends without commit,
        // which keeps the old value.
        if(cursor.getCount()==0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id",user_id);
            contentValues.put("num", num);
            database.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }else{
            try {
                database.beginTransaction();
                String updateSql = "update "+tableName+" set num= ? where user_id= ?";
                database.execSQL(updateSql, new Object[]{num, user_id});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
        // Closing after both branches releases the lookup cursor whether the row was inserted or
        // updated.
        cursor.close();
    }
    /**
     * Reads the num stored by saveUserNum for user_id and posts it to handler as a Message, with
     * msgWhat as its what and the num String as its obj.
     */
    public synchronized void sendUserNumToHandler(String user_id,String tableName,int msgWhat,Handler handler){
        if("".equals(user_id)||user_id==null){
            return;
        }
        String sql = "select * from "+tableName+" where user_id= ?" ;
        Cursor cursor = database.rawQuery(sql, new String[]{user_id});
        // No row means no message is sent, so the receiver may never hear back. An empty or null
        // user_id has the same result.
        if(cursor.getCount()==0){
            cursor.close();
            return;
        }else{
            String num = "0";
            // If several rows share the user_id, the loop leaves num holding the last one
            // returned. With one row it is that row's value.
            while (cursor.moveToNext()) {
                num = cursor.getString(cursor.getColumnIndex("num"));
            }
            cursor.close();
            // Message.obtain takes a Message from the pool. sendMessage queues it on the handler's
            // thread, so the value arrives there after this method returns.
            Message msg = Message.obtain();
            msg.what=msgWhat;
            msg.obj=num;
            handler.sendMessage(msg);
        }

    }

    public synchronized List<MessageComment> queryMessageComments(){

        // Newest first by the createtime column, ordered by SQLite's comparison of the stored
        // values.
        String sql = "select * from messageComment order by createtime desc";
        Cursor cursor = database.rawQuery(sql, null);
        List<MessageComment> messageComments = new ArrayList<MessageComment>();
        while (cursor.moveToNext()) {
            // Empty MessagePoem and MessageRecord objects are attached first, so the getPoem and
            // getRecord calls below have objects to write into.
            MessageComment messageComment=new MessageComment();
            MessageRecord record=new MessageRecord();
            messageComment.setPoem(new MessagePoem());
            messageComment.setRecord(record);
            messageComment.setComment_id(cursor.getString(cursor.getColumnIndex("comment_id")));
            messageComment.setSender_avatar(cursor.getString(cursor.getColumnIndex("sender_avatar")));
            messageComment.setReceiver_name(cursor.getString(cursor.getColumnIndex("receiver_name")));
            messageComment.setSender_name(cursor.getString(cursor.getColumnIndex("sender_name")));
            messageComment.setContent(cursor.getString(cursor.getColumnIndex("content")));
            messageComment.setReceiver_id(cursor.getString(cursor.getColumnIndex("receiver_id")));
            messageComment.setSender_id(cursor.getString(cursor.getColumnIndex("sender_id")));
            messageComment.setRecord_id(cursor.getString(cursor.getColumnIndex("record_id")));
            messageComment.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
            messageComment.getRecord().setUser_id(cursor.getString(cursor.getColumnIndex("record_user_id")));
            // record_user_id fills both the record's user_id and its user's user_id, and
            // record_user_name fills that user's name.
            messageComment.getRecord().getUser().setUser_id(cursor.getString(cursor.getColumnIndex("record_user_id")));
            messageComment.getRecord().getUser().setUsername(cursor.getString(cursor.getColumnIndex("record_user_name")));
            messageComment.getRecord().setRecord_name(cursor.getString(cursor.getColumnIndex("record_name")));
            messageComment.getPoem().setId(cursor.getString(cursor.getColumnIndex("poem_id")));
            messageComment.getPoem().setSubject(cursor.getString(cursor.getColumnIndex("poem_name")));
            messageComment.getPoem().setAuthor(cursor.getString(cursor.getColumnIndex("poet")));
            messageComments.add(messageComment);
        }
        cursor.close();
        return messageComments;
    }

    public synchronized List<UserCollectRecordInfo> queryUserCollects(){

        String sql = "select * from userCollect";
        Cursor cursor = database.rawQuery(sql, null);
        List<UserCollectRecordInfo> userCollectRecordInfos = new ArrayList<UserCollectRecordInfo>();
        while (cursor.moveToNext()) {
            UserCollectRecordInfo userCollectRecordInfo=new UserCollectRecordInfo();
            // Column names in this table are camelCase, and they must match those
            // replaceUserCollects writes.
            userCollectRecordInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            userCollectRecordInfo.setUserAvatar(cursor.getString(cursor.getColumnIndex("userAvatar")));
            userCollectRecordInfo.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
            userCollectRecordInfo.setPoemName(cursor.getString(cursor.getColumnIndex("poemName")));
            userCollectRecordInfo.setPoemId(cursor.getString(cursor.getColumnIndex("poemId")));
            userCollectRecordInfo.setPoet(cursor.getString(cursor.getColumnIndex("poet")));
            userCollectRecordInfo.setMonth(cursor.getString(cursor.getColumnIndex("month")));
            userCollectRecordInfo.setDay(cursor.getString(cursor.getColumnIndex("day")));
            userCollectRecordInfo.setTime(cursor.getString(cursor.getColumnIndex("time")));
            userCollectRecordInfos.add(userCollectRecordInfo);
        }
        // Reversing puts the rows SQLite returned last at the front. With no ORDER BY, those are
        // normally the most recently inserted collects.
        Collections.reverse(userCollectRecordInfos);
        cursor.close();
        return userCollectRecordInfos;
    }

    /**
     * The column names do not match the fields they fill. For example, server_record_id goes to
     * poemId, isLike to replyCount and favour_num to level. The pairs mirror
     * replaceGoodFriendRecords exactly, so change both sides together.
     */
    public synchronized List<GoodFriendRecordInfo> queryGoodFriendRecords(){
        // The largest time comes first. time is read as a long, matching the value
        // replaceGoodFriendRecords puts.
        String sql = "select * from goodfriendRecordInfo order by time desc";
        Cursor cursor = database.rawQuery(sql, null);
        List<GoodFriendRecordInfo> gf = new ArrayList<GoodFriendRecordInfo>();
        while (cursor.moveToNext()) {
            GoodFriendRecordInfo info = new GoodFriendRecordInfo();
            User user = new User();
            GoodFriendRecordContent content = new GoodFriendRecordContent();
            info.setUser(user);
            info.setContent(content);

            // _id holds the record id, and it is the key updateGoodFriendLike uses to find a row.
            info.setRecordId(cursor.getString(cursor.getColumnIndex("_id")));
            info.getUser().setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
            info.getUser().setUsername(cursor.getString(cursor.getColumnIndex("username")));
            info.getUser().setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            info.setRecordPath(cursor.getString(cursor.getColumnIndex("record_name")));
            info.setCreateTime(cursor.getLong(cursor.getColumnIndex("time")));
            info.getContent().setContentId(cursor.getString(cursor.getColumnIndex("poem_id")));
            info.getContent().setPoemName(cursor.getString(cursor.getColumnIndex("poem_name")));
            info.getContent().setPoet(cursor.getString(cursor.getColumnIndex("poet")));
            info.setPoemId(cursor.getString(cursor.getColumnIndex("server_record_id")));
            info.setViewCount(cursor.getInt(cursor.getColumnIndex("comment_count")));
            info.setReplyCount(cursor.getInt(cursor.getColumnIndex("isLike")));
            info.setLevel(cursor.getInt(cursor.getColumnIndex("favour_num")));
            gf.add(info);
        }
        cursor.close();
        return gf;
    }
    /**
     * Changes only the isLike and favour_num columns of the row whose _id equals record_id. If no
     * row matches, nothing changes and no error is raised.
     */
    public synchronized void updateGoodFriendLike(String record_id,String isLike, String favour_num){

        database.beginTransaction();
        try {
            String updateSql="update goodfriendRecordInfo SET isLike = ? , favour_num = ? where _id = ?";
            database.execSQL(updateSql, new Object[]{isLike, favour_num, record_id});
            // On an SQLException the commit is skipped. The finally block still ends the
            // transaction, so the update is rolled back.
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            database.endTransaction();
        }

    }


    /**
     * Replaces the whole friend-record table with gf. Every old row is deleted first, then each
     * item is inserted.
     */
    public synchronized void replaceGoodFriendRecords(List<GoodFriendRecordInfo> gf){
        try {
            database.execSQL("delete from goodfriendRecordInfo");
            // Resets this table's autoincrement counter kept in sqlite_sequence. Any SQLException
            // from these two statements is printed, and the inserts below still run.
            database.execSQL("update sqlite_sequence SET seq = 0 where name ='goodfriendRecordInfo'");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A null list leaves the table empty after the delete above.
        if(gf!=null){
            for(GoodFriendRecordInfo info:gf) {
                ContentValues goodFriendValues = new ContentValues();
                goodFriendValues.put("_id",info.getRecordId());
                goodFriendValues.put("user_id",info.getUser().getUser_id());
                goodFriendValues.put("username",info.getUser().getUsername());
                goodFriendValues.put("avatar",info.getUser().getAvatar());
                goodFriendValues.put("record_name",info.getRecordPath());
                goodFriendValues.put("time",info.getCreateTime());
                goodFriendValues.put("poem_id",info.getContent().getContentId());
                goodFriendValues.put("poem_name",info.getContent().getPoemName());
                goodFriendValues.put("poet",info.getContent().getPoet());
                goodFriendValues.put("server_record_id",info.getPoemId());
                goodFriendValues.put("comment_count",info.getViewCount());
                goodFriendValues.put("isLike",info.getReplyCount());
                goodFriendValues.put("favour_num",info.getLevel());
                // Each row gets its own transaction, so a failed insert is printed and skipped
                // while the other rows are kept.
                database.beginTransaction();
                try {
                    database.insertWithOnConflict("goodfriendRecordInfo", null, goodFriendValues, SQLiteDatabase.CONFLICT_REPLACE);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }

        }
    }


    /**
     * Uses the same clear-then-insert pattern as replaceGoodFriendRecords, for the userCollect
     * table.
     */
    public synchronized void replaceUserCollects(List<UserCollectRecordInfo> userCollectRecordInfos){
        try {
            database.execSQL("delete from userCollect");
            database.execSQL("update sqlite_sequence SET seq = 0 where name ='userCollect'");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A null list leaves the table empty. The column names here must match those
        // queryUserCollects reads.
        if(userCollectRecordInfos!=null){
            for(UserCollectRecordInfo info:userCollectRecordInfos) {
                ContentValues userCollectValues = new ContentValues();
                userCollectValues.put("userId",info.getUserId());
                userCollectValues.put("userAvatar",info.getUserAvatar());
                userCollectValues.put("userName",info.getUserName());
                userCollectValues.put("poemName",info.getPoemName());
                userCollectValues.put("poemId",info.getPoemId());
                userCollectValues.put("poet",info.getPoet());
                userCollectValues.put("month",info.getMonth());
                userCollectValues.put("day",info.getDay());
                userCollectValues.put("time",info.getTime());
                database.beginTransaction();
                try {
                    database.insertWithOnConflict("userCollect", null, userCollectValues, SQLiteDatabase.CONFLICT_REPLACE);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }

        }
    }
    public synchronized void replaceMessageComments(List<MessageComment> messageComments){
        try {
            database.execSQL("delete from messageComment");
            database.execSQL("update sqlite_sequence SET seq = 0 where name ='messageComment'");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A null or empty list leaves the table cleared by the delete above.
        if(messageComments!=null&&messageComments.size()!=0){
            for(MessageComment messageComment:messageComments){
                ContentValues messageCommentValues = new ContentValues();
                messageCommentValues.put("comment_id",messageComment.getComment_id());
                messageCommentValues.put("sender_avatar",messageComment.getSender_avatar());
                messageCommentValues.put("receiver_name",messageComment.getReceiver_name());
                messageCommentValues.put("sender_name",messageComment.getSender_name());
                messageCommentValues.put("content",messageComment.getContent());
                messageCommentValues.put("receiver_id",messageComment.getReceiver_id());
                messageCommentValues.put("sender_id",messageComment.getSender_id());
                messageCommentValues.put("record_id",messageComment.getRecord_id());
                messageCommentValues.put("createtime",messageComment.getCreatetime());
                // Nested values are flattened into columns. Record user, poem and record name come
                // from the attached MessageRecord and MessagePoem, which each comment must carry.
                messageCommentValues.put("record_user_id",messageComment.getRecord().getUser().getUser_id());
                messageCommentValues.put("record_user_name",messageComment.getRecord().getUser().getUsername());
                messageCommentValues.put("poem_id",messageComment.getPoem().getId());
                messageCommentValues.put("poem_name",messageComment.getPoem().getSubject());
                messageCommentValues.put("poet",messageComment.getPoem().getAuthor());
                messageCommentValues.put("record_name",messageComment.getRecord().getRecord_name());
                // One transaction per row, so a failed insert is printed and only that comment is
                // lost.
                database.beginTransaction();
                try {
                    database.insertWithOnConflict("messageComment", null, messageCommentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }

        }
    }
    /**
     * 从poems表中按指定列查找诗词
     */
    public synchronized List<Poem> queryPoemsByColumn(String column, String value) {
        // column is placed into the SQL text and only value is bound. So column must name a poems
        // column, for example author or content_id. Results come newest publish_time first.
        String sql = "select * from poems where " + column + " = ? order by publish_time desc";

        Cursor cursor = database.rawQuery(sql, new String[] {value});
        List<Poem> poems = new ArrayList<>();

        while (cursor.moveToNext()) {
            Poem poem = new Poem();


            // 不考虑links
            poem.setId(cursor.getString(cursor.getColumnIndex("id")));
            // subject fills the title setter. The column names must match those written by
            // insertPoems.
            poem.setTitle(cursor.getString(cursor.getColumnIndex("subject")));
            poem.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
            poem.setAuthorDesc(cursor.getString(cursor.getColumnIndex("author_desc")));
            poem.setTranslator(cursor.getString(cursor.getColumnIndex("translator")));
            poem.setBody(cursor.getString(cursor.getColumnIndex("body")));
            // Times are read as long and content_id as int.
            poem.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
            poem.setPublishTime(cursor.getLong(cursor.getColumnIndex("publish_time")));
            poem.setContentId(cursor.getInt(cursor.getColumnIndex("content_id")));
            // recommender was stored as JSON by insertPoems and is parsed back into a User here.
            // Gson returns null for a null column, and a new Gson is built for every row.
            poem.setRecommender(new GsonBuilder().create().fromJson(cursor.getString(cursor.getColumnIndex("recommender")),
                    User.class));
            poem.setAnthology(cursor.getString(cursor.getColumnIndex("anthology")));
            poem.setHref(cursor.getString(cursor.getColumnIndex("href")));

            poems.add(poem);
        }

        cursor.close();
        return poems;
    }

    /**
     * 查询诗词
     */
    public synchronized List<Poem> queryPoemsByPublishTime() {
        // Uses the same row-to-Poem mapping as queryPoemsByColumn, but over every poem, newest
        // publish_time first.
        String sql = "select * from poems order by publish_time desc";

        Cursor cursor = database.rawQuery(sql, null);
        List<Poem> poems = new ArrayList<>();

        while (cursor.moveToNext()) {
            Poem poem = new Poem();

            // 不考虑links
            poem.setId(cursor.getString(cursor.getColumnIndex("id")));
            poem.setTitle(cursor.getString(cursor.getColumnIndex("subject")));
            poem.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
            poem.setAuthorDesc(cursor.getString(cursor.getColumnIndex("author_desc")));
            poem.setTranslator(cursor.getString(cursor.getColumnIndex("translator")));
            poem.setBody(cursor.getString(cursor.getColumnIndex("body")));
            poem.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
            poem.setPublishTime(cursor.getLong(cursor.getColumnIndex("publish_time")));
            poem.setContentId(cursor.getInt(cursor.getColumnIndex("content_id")));
            poem.setRecommender(new GsonBuilder().create().fromJson(cursor.getString(cursor.getColumnIndex("recommender")),
                    User.class));
            poem.setAnthology(cursor.getString(cursor.getColumnIndex("anthology")));
            poem.setHref(cursor.getString(cursor.getColumnIndex("href")));

            poems.add(poem);
        }

        cursor.close();
        return poems;
    }


    // ---------------------------------------------------------------------------------------------

    /**
     * 向records表中插入朗诵记录数据
     */
    public synchronized void insertRecord(RecordInfo record) {
        // Values go in by position after a null id, so this order must follow the records table's
        // columns. Note that userId is bound eighth, after shareUrl, not first.
        database.execSQL("INSERT INTO records VALUES(null,?, ?, ?, ?, ?, ?, ?,?,?,?)", new Object[]{record.contentId,
                record.recordId, record.recordName, record.recordPath, record.date, record.duration, record.shareUrl,record.userId,record.author,record.subject});
    }

    /**
     * Runs one SQL statement as given, with no bound arguments, through the shared handle.
     */
    public synchronized void execRawSql(String sql){
        database.execSQL(sql);
    }

    /**
     * 更新录音名称
     * @param record 待更新名称的录音Model
     * @param name 录音名称
     */
    public synchronized void updateRecordName(RecordInfo record, String name) {
        // Only record_name changes. Rows are matched on both poem_id and record_id, with the int
        // fields turned into strings for binding.
        ContentValues contentValues = new ContentValues();
        contentValues.put("record_name", name);

        // If no row matches, update changes nothing and raises no error.
        database.update("records", contentValues, "poem_id = ? AND record_id = ?",
                new String[] { String.valueOf(record.contentId), String.valueOf(record.recordId) });
    }

    /**
     * 更新录音的分享路径
     * @param poemId 诗词id
     * @param recordId 录音id
     * @param sharedPath 录音分享路径
     */
    public synchronized void updateRecordSharedPath(String poemId, String recordId, String sharedPath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("shared_path", sharedPath);
        // Matches on the same poem_id and record_id pair that querySharedPath reads, so the stored
        // path is what that query returns.
        database.update("records", contentValues, "poem_id = ? AND record_id = ?",
                new String[] { poemId, recordId });
    }

    /**
     * 删除录音
     * @param poemId 诗词id
     * @param recordId 录音id
     */
    public synchronized void deleteRecord(String poemId, String recordId) {
        // Removes every row for this poem and record id pair. deleteRecordById removes by the
        // row's own id instead.
        database.delete("records", "poem_id = ? AND record_id = ?", new String[]{ poemId, recordId});
    }

    /**
     * 查询用户某首诗词的朗诵(最新)
     */
    public synchronized RecordInfo queryLastRecord(int poem_id,String user_id) {
        // Concatenating poem_id with an empty string binds the int as text.
        Cursor cursor = database.rawQuery("select * from records where poem_id = ? and user_id = ?", new String[] { poem_id + "" ,user_id});
        RecordInfo record = new RecordInfo();
        // With no ORDER BY, the last row is the last one SQLite returns, normally the most
        // recently inserted. Field userId is not filled here. Returns null when the user has no
        // recording of this poem.
        if(cursor.moveToLast()) {
            // Each column is read by name. record_date and record_length fill date and duration.
            record.id = cursor.getInt(cursor.getColumnIndex("id"));
            record.contentId = cursor.getInt(cursor.getColumnIndex("poem_id"));
            record.recordId = cursor.getInt(cursor.getColumnIndex("record_id"));
            record.recordName = cursor.getString(cursor.getColumnIndex("record_name"));
            record.recordPath = cursor.getString(cursor.getColumnIndex("record_path"));
            record.date = cursor.getString(cursor.getColumnIndex("record_date"));
            record.duration = cursor.getString(cursor.getColumnIndex("record_length"));
            record.shareUrl = cursor.getString(cursor.getColumnIndex("shared_path"));
            record.author = cursor.getString(cursor.getColumnIndex("poem_author"));
            record.subject = cursor.getString(cursor.getColumnIndex("poem_name"));
            cursor.close();
        } else {
            cursor.close();
            return null;
        }

        return record;
    }

    /**
     * 查询某首诗词的所有录音
     */
    public synchronized List<RecordInfo> queryRecordsByPoem(int poemId) {
        List<RecordInfo> records = new ArrayList<>();
        // Unlike queryLastRecord and queryRecordById, this fills userId. It returns every user's
        // recordings of the poem in SQLite's return order.
        Cursor cursor = database.rawQuery("select * from records where poem_id = ?", new String[] { poemId + "" });
        while(cursor.moveToNext()) {
            RecordInfo record = new RecordInfo();
            record.id = cursor.getInt(cursor.getColumnIndex("id"));
            record.userId = cursor.getString(cursor.getColumnIndex("user_id"));
            record.contentId = cursor.getInt(cursor.getColumnIndex("poem_id"));
            record.recordId = cursor.getInt(cursor.getColumnIndex("record_id"));
            record.recordName = cursor.getString(cursor.getColumnIndex("record_name"));
            record.recordPath = cursor.getString(cursor.getColumnIndex("record_path"));
            record.date = cursor.getString(cursor.getColumnIndex("record_date"));
            record.duration = cursor.getString(cursor.getColumnIndex("record_length"));
            record.shareUrl = cursor.getString(cursor.getColumnIndex("shared_path"));
            record.author = cursor.getString(cursor.getColumnIndex("poem_author"));
            record.subject = cursor.getString(cursor.getColumnIndex("poem_name"));
            records.add(record);
        }
        cursor.close();
        return records;
    }
    /**
     * 查询所有录音
     */
    public synchronized List<RecordInfo> queryAllRecords() {
        List<RecordInfo> records = new ArrayList<>();
        // Returns every record row in SQLite's return order. An empty table gives an empty list.
        Cursor cursor = database.rawQuery("select * from records", null);
        while(cursor.moveToNext()) {
            RecordInfo record = new RecordInfo();
            record.id = cursor.getInt(cursor.getColumnIndex("id"));
            record.userId = cursor.getString(cursor.getColumnIndex("user_id"));
            record.contentId = cursor.getInt(cursor.getColumnIndex("poem_id"));
            record.recordId = cursor.getInt(cursor.getColumnIndex("record_id"));
            record.recordName = cursor.getString(cursor.getColumnIndex("record_name"));
            record.recordPath = cursor.getString(cursor.getColumnIndex("record_path"));
            record.date = cursor.getString(cursor.getColumnIndex("record_date"));
            record.duration = cursor.getString(cursor.getColumnIndex("record_length"));
            record.shareUrl = cursor.getString(cursor.getColumnIndex("shared_path"));
            record.author = cursor.getString(cursor.getColumnIndex("poem_author"));
            record.subject = cursor.getString(cursor.getColumnIndex("poem_name"));
            records.add(record);
        }
        cursor.close();
        return records;
    }

    /**
     * 查询某个录音的分享路径(服务器分享路径)
     * @param poemId 诗id
     * @param recordId 录音id
     * @return 该录音分享路径
     */
    public synchronized String querySharedPath(String poemId, String recordId) {
        // Only the first matching row is read. With no match the result is the empty string set
        // below, while a row whose shared_path is null yields null.
        Cursor cursor = database.rawQuery("select * from records where poem_id = ? and record_id = ?",
                new String[] { poemId, recordId });
        String sharedPath = "";
        if(cursor.moveToFirst()) {
            sharedPath = cursor.getString(cursor.getColumnIndex("shared_path"));
        }
        cursor.close();
        return sharedPath;
    }

    // 根据诗id和录音id查询录音本地路径
    public synchronized String queryRecordPath(int poemId, int recordId) {
        Cursor cursor = database.rawQuery("select * from records where poem_id = ? and record_id = ?",
                new String[] { String.valueOf(poemId), String.valueOf(recordId) });
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex("record_path"));
        cursor.close();
        return path;
    }
    // 根据诗id和录音id查询录音记录中的诗id
    public synchronized String queryRecordPoemId(int poemId, String  recordId) {
        Cursor cursor = database.rawQuery("select * from records where poem_id = ? and record_id = ?",
                new String[] { String.valueOf(poemId), recordId });
        cursor.moveToFirst();
        String id = cursor.getString(cursor.getColumnIndex("poem_id"));
        cursor.close();
        return id;
    }

    /**
     * Lowers the count raised in the constructor. The database is closed only when it reaches
     * zero, and after that no other method here can use the handle.
     */
    public synchronized void release() {
        if (referenceCount.decrementAndGet() == 0) {
            database.close();
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * 向配置表中插入配置信息
     * @param optiontype 配置类型
     * @param option 配置项
     * @param value 配置值
     */
    public synchronized void insertConfig(String optiontype, String option, String value) {
        // Appends a row with a null id, so two calls with the same type and option store two rows.
        // replaceConfig avoids that.
        database.execSQL("INSERT INTO configs VALUES(null,?,?,?)", new String[]{optiontype, option, value});
    }
    /**
     * 替换设置中的值
     * @param optiontype 配置类型
     * @param option 配置项
     * @param value 配置值
     */
    public synchronized void replaceConfig(String optiontype, String option, String value) {
        // Deletes any rows for this type and option, then inserts one, so a successful call leaves
        // one row for the pair. The two statements are not wrapped in a single transaction.
        database.delete("configs", "optionType = ? and option = ?", new String[]{optiontype, option});
        database.execSQL("INSERT INTO configs VALUES(null,?,?,?)", new String[]{optiontype, option, value});
    }

    /**
     * 查询配置
     * @param optiontype 配置的类型
     * @param option 配置的某一选项
     * @return 该选项对应的值
     */
    public synchronized Map<String, Object> queryConfig(String optiontype, String option) {
        Map<String, Object> map = new HashMap<>();
        // If several rows match, each pass overwrites the map, so the last row returned wins. No
        // match gives an empty map.
        Cursor cursor = database.rawQuery("SELECT * FROM configs WHERE optionType = ? AND option = ?", new String[] {optiontype, option});
        while(cursor.moveToNext()) {
            // Map keys are fixed: optionType, option and value.
            map.put("optionType", cursor.getString(cursor.getColumnIndex("optiontype")));
            map.put("option", cursor.getString(cursor.getColumnIndex("option")));
            map.put("value", cursor.getString(cursor.getColumnIndex("value")));
        }
        cursor.close();
        return map;
    }

    /**
     * 查询配置
     * @param optiontype 配置的类型
     * @return 该选项对应的值
     */
    public synchronized Map<String, Object> queryConfigByType(String optiontype) {
        Map<String, Object> map = new HashMap<>();
        Cursor cursor = database.rawQuery("SELECT * FROM configs WHERE optionType = ?", new String[] {optiontype});
        // Only the first row of this type is read, so with several options under one type the
        // result follows SQLite's row order. No match gives an empty map.
        if(cursor.moveToFirst()) {
            map.put("optionType", cursor.getString(cursor.getColumnIndex("optiontype")));
            map.put("option", cursor.getString(cursor.getColumnIndex("option")));
            map.put("value", cursor.getString(cursor.getColumnIndex("value")));
        }
        cursor.close();
        return map;
    }

    // ---------------------------------------------------------------------------------------------

    // 删除某个id值存放的对象
    public synchronized boolean deleteRecordById(String id) {
        database.execSQL("DELETE FROM records WHERE id = ?", new String[]{ id});
        return false;
    }

    /**
     * Returns null when no row has this id. Field userId is not filled here.
     */
    public synchronized RecordInfo queryRecordById(String id) {
        // id is already a String, so the concatenation changes nothing for a real id, but a null
        // id becomes the text "null".
        Cursor cursor = database.rawQuery("select * from records where id = ?", new String[] { id + "" });
        RecordInfo record = null;
        if(cursor.moveToFirst()) {
             record = new RecordInfo();
            record.id = cursor.getInt(cursor.getColumnIndex("id"));
            record.contentId = cursor.getInt(cursor.getColumnIndex("poem_id"));
            record.recordId = cursor.getInt(cursor.getColumnIndex("record_id"));
            record.recordName = cursor.getString(cursor.getColumnIndex("record_name"));
            record.recordPath = cursor.getString(cursor.getColumnIndex("record_path"));
            record.date = cursor.getString(cursor.getColumnIndex("record_date"));
            record.duration = cursor.getString(cursor.getColumnIndex("record_length"));
            record.shareUrl = cursor.getString(cursor.getColumnIndex("shared_path"));
            record.author = cursor.getString(cursor.getColumnIndex("poem_author"));
            record.subject = cursor.getString(cursor.getColumnIndex("poem_name"));
        }
        cursor.close();
        return record;
    }
    
    // ---------------------------------------------------------------------------------------------

    // 开屏页面数据查询保存
    public synchronized void replaceSplash(String start_time, String end_time, String image_url, String link_url,
                                           int duration, int display_times, int shown_times,
                                           String click_action, String action_data) {
        // The fixed id 1 keeps the splash table to one row: REPLACE deletes the old row with that
        // id and inserts the new one. Values are positional, so their order must follow the
        // table's columns.
        database.execSQL("REPLACE INTO splash VALUES(1,?,?,?,?,?,?,?,?,?)", new Object[]{
                start_time, end_time, image_url, link_url, duration, display_times, shown_times,
                click_action, action_data});
    }

    public synchronized Map<String, Object> querySplash() {
        Map<String,Object> map = new HashMap<>();

        Cursor cursor = database.rawQuery("SELECT * FROM splash where id = 1",null);
        // An empty map means nothing was saved. shown_times uses
        // getColumnIndexOrThrow, so a missing column throws instead of giving -1.
        if (cursor.moveToFirst()) {
            // Map keys are camelCase forms of the column names.
            map.put("startTime", cursor.getString(cursor.getColumnIndex("start_time")));
            map.put("endTime",cursor.getString(cursor.getColumnIndex("end_time")));
            map.put("linkUrl", cursor.getString(cursor.getColumnIndex("link_url")));
            // replaceSplash writes duration as an int, but it is read back here as a String.
            map.put("duration", cursor.getString(cursor.getColumnIndex("duration")));
            map.put("imageUrl", cursor.getString(cursor.getColumnIndex("image_url")));
            map.put("displayTimes", cursor.getInt(cursor.getColumnIndex("display_times")));
            map.put("shownTimes", cursor.getInt(cursor.getColumnIndexOrThrow("shown_times")));
            map.put("clickAction", cursor.getString(cursor.getColumnIndex("click_action")));
            map.put("actionData", cursor.getString(cursor.getColumnIndex("action_data")));
        }
        cursor.close();
        return map;
    }

    // 热门页面诗词保存
    public synchronized boolean replaceHotPoems(List<Map<String,String>> hotPoems) {

        // The stored list is read before the table is cleared, so it can be used to mark which
        // incoming poems are new.
        List<Map<String,String>> local_poems = queryHotPoems();
        Boolean isNew = false;

        // For each incoming poem, isNew ends up "false" if any stored poem has the same linkUrl
        // and "true" otherwise. Example: stored [B] and incoming [A, B] give A "true" and B
        // "false". An empty stored list skips the inner loop, so no isNew key is set.
        for (int i=0;i<hotPoems.size();i++) {
            for (int j = 0; j < local_poems.size(); j++) {
                // equals is called on the incoming linkUrl, so each incoming map needs a linkUrl
                // value.
                if(hotPoems.get(i).get("linkUrl").equals(local_poems.get(j).get("linkUrl"))){
                    hotPoems.get(i).put("isNew","false");
                    break;
                }else{
                    hotPoems.get(i).put("isNew","true");
                }
            }
        }

        String sql1 = "DELETE FROM hotpoem";
        database.execSQL(sql1);
        for (int i = 0;i<hotPoems.size();i++) {
            Map<String,String> poem = hotPoems.get(i);
            String is_new ;
            // With no stored poems, every row is saved with is_new "false", yet the method still
            // returns true.
            if(local_poems.size()==0){
                is_new = "false";
                isNew = true;
            }else{
                is_new = poem.get("isNew");
                // Otherwise the return value becomes true when at least one incoming poem was not
                // in the stored list.
                if(poem.get("isNew").equals("true")){
                    isNew = true;
                }
            }

            String sql = "REPLACE INTO hotpoem VALUES(?,?,?,?,?,?,?,?)";
            // The loop index i is the first column, so rows keep the incoming order. The other
            // values are positional and must follow the hotpoem columns.
            database.execSQL(sql, new Object[]{
                    i,poem.get("name"), poem.get("author"), poem.get("intro"), poem.get("linkUrl"), poem.get("mp3Url"),
                    poem.get("contentId"),is_new
            });
        }
        return isNew;
    }

    /**
     * Column names become the camelCase keys that replaceHotPoems compares and writes. For
     * example, link_url becomes linkUrl.
     */
    public synchronized List<Map<String,String>> queryHotPoems() {

        List<Map<String, String>> poems = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM hotpoem", null);
        while(cursor.moveToNext()) {
            Map<String,String> map = new HashMap<>();
            map.put("name", cursor.getString(cursor.getColumnIndex("name")));
            map.put("author", cursor.getString(cursor.getColumnIndex("author")));
            map.put("intro", cursor.getString(cursor.getColumnIndex("intro")));
            map.put("linkUrl", cursor.getString(cursor.getColumnIndex("link_url")));
            map.put("mp3Url", cursor.getString(cursor.getColumnIndex("mp3_url")));
            map.put("contentId", cursor.getString(cursor.getColumnIndex("content_id")));
            map.put("isNew", cursor.getString(cursor.getColumnIndex("is_new")));
            poems.add(map);
        }
        cursor.close();
        return poems;
    }

    /**
     * image comes back as a byte array from the blob column. The keys match those replaceBanners
     * reads, so a list read here can be written back unchanged.
     */
    public synchronized List<Map<String,Object>> queryBanners() {
        List<Map<String, Object>> banners = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM banner", null);
        while(cursor.moveToNext()) {
            Map<String,Object> map = new HashMap<>();
            map.put("startTime", cursor.getString(cursor.getColumnIndex("start_time")));
            map.put("endTime", cursor.getString(cursor.getColumnIndex("end_time")));
            map.put("imageUrl", cursor.getString(cursor.getColumnIndex("image_url")));
            map.put("linkUrl", cursor.getString(cursor.getColumnIndex("link_url")));
            map.put("clickAction", cursor.getString(cursor.getColumnIndex("click_action")));
            map.put("image", cursor.getBlob(cursor.getColumnIndex("image")));
            map.put("action_data", cursor.getString(cursor.getColumnIndex("action_data")));
            banners.add(map);
        }
        cursor.close();
        return banners;
    }

    public synchronized void replaceBanners(List<Map<String,Object>> banners) {
        // Clears all banners first, so the table ends up holding only the given list.
        String sql = "DELETE FROM banner";
        database.execSQL(sql);
        for (int i = 0; i<banners.size(); i++) {
            Map<String,Object> banner = banners.get(i);
            sql = "REPLACE INTO banner VALUES(?,?,?,?,?,?,?,?)";
            // Values are positional, with the loop index first, so their order must follow the
            // banner table's columns.
            database.execSQL(sql, new Object[]{
                    i, banner.get("startTime"), banner.get("endTime"), banner.get("imageUrl"),
                    banner.get("linkUrl"), banner.get("clickAction"), banner.get("image"),
                    banner.get("action_data") });
        }
    }

    /**
     * Saves the action only when it differs from the stored one, and returns whether it did.
     * Example: a stored linkUrl x and a new link_url y give true and a rewrite, while identical
     * values give false and no write. No stored row also gives true.
     */
    public synchronized boolean updateHotPoemAction(String click_action, String link_url, String start_time,String end_time) {
        boolean isChanged = false;
        Map<String, String> action = queryHotPoemAction();
        // equals is called on the arguments, so none of the four may be null.
        if(action==null || action.size()<=0 || !click_action.equals(action.get("clickAction")) ||
                !link_url.equals(action.get("linkUrl")) || !start_time.equals(action.get("startTime")) ||
                !end_time.equals(action.get("endTime"))){
            isChanged = true;
            // The fixed id 1 keeps a single action row, which REPLACE overwrites.
            database.execSQL("REPLACE INTO hotpoemaction VALUES(1,?,?,?,?)", new Object[]{
                    click_action, link_url, start_time,end_time });
        }
        return isChanged;
    }

    /**
     * Returns null, not an empty map, when no action row exists. updateHotPoemAction checks for
     * both cases.
     */
    public synchronized Map<String, String> queryHotPoemAction() {
        Map<String,String> map = null;

        Cursor cursor = database.rawQuery("SELECT * FROM hotpoemaction where id=1", null);
        if(cursor.moveToFirst()) {
            map = new HashMap<>();
            map.put("clickAction", cursor.getString(cursor.getColumnIndex("click_action")));
            map.put("linkUrl", cursor.getString(cursor.getColumnIndex("link_url")));
            map.put("startTime", cursor.getString(cursor.getColumnIndex("start_time")));
            map.put("endTime", cursor.getString(cursor.getColumnIndex("end_time")));
        }
        cursor.close();
        return map;
    }
}
