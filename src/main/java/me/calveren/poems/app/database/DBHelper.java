/*
 * Creates and migrates the app's SQLite database file poems.db at schema version 9 through the
 * framework's SQLiteOpenHelper callbacks. When the device has no database yet, onCreate builds
 * every table in its current layout in one pass; when the stored version is lower, onUpgrade runs
 * one numbered step per version until it reaches 9. A schema change therefore needs both an edit
 * to onCreate and a new upgrade case with a higher version number in the constructor. The Context
 * kept by the constructor is used only by the version-4 step, to read a saved user id.
 */
package me.calveren.poems.app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * File name of the database in the app's database directory; a different name opens a
     * separate, empty database instead of the existing one.
     */
    private static final String databaseName = "poems.db";

    /**
     * This class assigns it only in the version-4 upgrade step; until then it is null.
     */
    public SharedPreferences preferences;
    /**
     * Kept so onUpgrade can open the poems SharedPreferences file.
     */
    private Context context_;

    /**
     * Version 9 is compared by the framework with the version stored in the file when the database
     * is first opened, through getReadableDatabase or getWritableDatabase, not here; the null
     * factory argument selects the default cursor factory.
     */
    public DBHelper(Context context) {
        super(context, databaseName, null, 9);
        this.context_ = context;
    }

    /**
     * Called by the framework only for a database that has no schema yet; it builds the version-9
     * layout directly, so none of the onUpgrade steps run on a fresh install. IF NOT EXISTS turns
     * each statement into a no-op when its table is already there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is a TEXT primary key in both anthologys and poems, so inserting a second row with an
        // existing id fails unless the insert asks for a conflict strategy such as replace.
        db.execSQL("CREATE TABLE IF NOT EXISTS anthologys(" +
                "id TEXT PRIMARY KEY," +
                "title TEXT," +
                "href TEXT," +
                "cover TEXT," +
                "desc TEXT," +
                "links TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS poems" +
                "(id TEXT PRIMARY KEY," +
                "subject TEXT," +
                "author TEXT," +
                "author_desc TEXT," +
                "translator TEXT," +
                "body TEXT," +
                "create_time INTEGER," +
                "publish_time INTEGER," +
                "content_id INTEGER," +
                "recommender TEXT," +
                "anthology TEXT," +
                "href TEXT," +
                "links TEXT)");
        // user_id, poem_author and poem_name are part of the layout here because an upgraded
        // database gains them in steps 4 and 7.
        db.execSQL("CREATE TABLE IF NOT EXISTS records(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "poem_id INTEGER, " +
                "record_id INTEGER, " +
                "record_name TEXT, " +
                "record_path TEXT, " +
                "record_date TEXT, " +
                "record_length TEXT," +
                "shared_path TEXT," +
                "user_id TEXT," +
                "poem_author TEXT," +
                "poem_name TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS configs(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "optiontype TEXT," +
                "option TEXT," +
                "value TEXT" +
                ")");
        // Same layout as the table that upgrade step 5 recreates: display_times, shown_times and
        // action_data are present and there is no image column, unlike the splash table made in
        // step 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS splash(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "start_time TEXT,"+
                "end_time TEXT,"+
                "image_url TEXT,"+
                "link_url TEXT,"+
                "duration INTEGER," +
                "display_times INTEGER," +
                "shown_times INTEGER,"+
                "click_action TEXT,"+
                "action_data TEXT)");
        // is_new is declared TEXT here, while upgrade step 2 adds it without a type and fills
        // existing rows with 'false'.
        db.execSQL("CREATE TABLE IF NOT EXISTS hotpoem(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "author TEXT," +
                "intro TEXT," +
                "link_url TEXT" +
                ",mp3_url TEXT," +
                "content_id Text," +
                "is_new TEXT)");
        // Holds both the image BLOB from step 1 and the action_data column from step 5.
        db.execSQL("CREATE TABLE IF NOT EXISTS banner(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "start_time TEXT,"+
                "end_time TEXT,"+
                "image_url TEXT,"+
                "link_url TEXT,"+
                "click_action TEXT,"+
                "image BLOB, " +
                "action_data TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS hotpoemaction(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "click_action TEXT," +
                "link_url TEXT," +
                "start_time TEXT," +
                "end_time TEXT)");

        // This and the six tables after it are the ones upgrade step 8 creates; messageComment,
        // goodfriendRecordInfo and the homePage tables use the column strings in DBConstants,
        // while userCollect uses camelCase names that match the fields of UserCollectRecordInfo.
        db.execSQL("CREATE TABLE IF NOT EXISTS messageComment(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "comment_id TEXT," +
                "sender_avatar TEXT," +
                "receiver_name TEXT," +
                "sender_name TEXT," +
                "content TEXT," +
                "receiver_id TEXT," +
                "sender_id TEXT," +
                "record_id TEXT," +
                "createtime TEXT," +
                "record_user_id TEXT," +
                "record_user_name TEXT," +
                "poem_id TEXT," +
                "poem_name TEXT," +
                "poet TEXT," +
                "record_name TEXT" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS userCollect(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId TEXT," +
                "userAvatar TEXT," +
                "userName TEXT," +
                "poemName TEXT," +
                "poemId TEXT," +
                "poet TEXT," +
                "month TEXT," +
                "day TEXT," +
                "time TEXT" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS goodfriendRecordInfo(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_id TEXT," +
                "user_id TEXT," +
                "avatar TEXT," +
                "username TEXT," +
                "record_name TEXT," +
                "time TEXT," +
                "poem_id TEXT," +
                "poem_name TEXT," +
                "poet TEXT," +
                "server_record_id TEXT," +
                "comment_count TEXT," +
                "isLike TEXT," +
                "favour_num TEXT" +
                ")");
        // The five homePage tables share one shape: an autoincrement id, a user_id and a num
        // stored as TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS homePageFollowee(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "num TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS homePageFollow(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "num TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS homePageCollect(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "num TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS homePageMessage(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "num TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS homePageWorks(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "num TEXT" +
                ")");
    }

    /**
     * Step i turns version i into version i+1, so the loop stops before newVersion. Example:
     * oldVersion 6 and newVersion 9 run steps 6, 7 and 8, which create anthologys and poems, add
     * two records columns, then create messageComment, userCollect, goodfriendRecordInfo and the
     * homePage tables. The framework runs this callback inside a transaction, so a statement that
     * throws rolls back the whole upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // apply each schema step between the old and the new version in turn
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 1:
                    // Step 1 adds the four content tables; the splash and banner tables made here
                    // carry an image BLOB, and splash is replaced again in step 5.
                    db.execSQL("CREATE TABLE IF NOT EXISTS splash(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "start_time TEXT,"+
                            "end_time TEXT,"+
                            "image_url TEXT,"+
                            "link_url TEXT,"+
                            "duration INTEGER," +
                            "image BLOB,"+
                            "click_action TEXT)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS hotpoem(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "name TEXT," +
                            "author TEXT," +
                            "intro TEXT," +
                            "link_url TEXT" +
                            ",mp3_url TEXT," +
                            "content_id TEXT)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS banner(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "start_time TEXT,"+
                            "end_time TEXT,"+
                            "image_url TEXT,"+
                            "link_url TEXT,"+
                            "click_action TEXT,"+
                            "image BLOB)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS hotpoemaction(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "click_action TEXT," +
                            "link_url TEXT," +
                            "start_time TEXT," +
                            "end_time TEXT)");
                    break;
                case 2:
                    // ADD COLUMN without a type gives a column with no declared type; existing
                    // rows hold NULL there until the next statement sets them to the string
                    // 'false'.
                    db.execSQL("alter table " + "hotpoem" + " add " + "column " + "is_new");
                    db.execSQL("update " + "hotpoem" + " set " + "is_new = 'false'");
                    break;
                case 4:
                    // Reads the saved user id from the poems SharedPreferences file; when no id
                    // was saved, the string 'none' is used instead.
                    preferences = context_.getSharedPreferences("poems", Context.MODE_PRIVATE);
                    String userId = preferences.getString("user_id", "none");

                    db.execSQL("alter table " + "records" + " add " + "column " + "user_id");
                    // Every existing records row is tagged with that one id, passed as a bound
                    // argument rather than concatenated into the SQL.
                    db.execSQL("update " + "records" + " set " + "user_id = ?", new String[]{userId});
                    break;
                case 5:
                    // DROP TABLE has no IF EXISTS, so this step needs splash to exist; its rows
                    // are discarded and the table comes back without the image column and with
                    // display_times, shown_times and action_data.
                    db.execSQL("DROP TABLE " + "splash");
                    db.execSQL("CREATE TABLE splash(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "start_time TEXT,"+
                            "end_time TEXT,"+
                            "image_url TEXT,"+
                            "link_url TEXT,"+
                            "duration INTEGER," +
                            "display_times INTEGER," +
                            "shown_times INTEGER,"+
                            "click_action TEXT,"+
                            "action_data TEXT)");
                    db.execSQL("alter table " + "banner" + " add " + "column " + "action_data");
                    // Existing banner rows get an empty string rather than NULL for action_data.
                    db.execSQL("update " + "banner" + " set " + "action_data = ?", new String[]{""});
                    break;
                case 6:
                    // Same anthologys and poems layouts as onCreate; the newline characters in the
                    // SQL are only whitespace.
                    db.execSQL("CREATE TABLE IF NOT EXISTS anthologys \n" +
                            "(id TEXT PRIMARY KEY,\n" +
                            "title TEXT,\n" +
                            "href TEXT,\n" +
                            "cover TEXT,\n" +
                            "desc TEXT,\n" +
                            "links TEXT)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS poems\n" +
                            "(id TEXT PRIMARY KEY,\n" +
                            "subject TEXT,\n" +
                            "author TEXT,\n" +
                            "author_desc TEXT,\n" +
                            "translator TEXT,\n" +
                            "body TEXT,\n" +
                            "create_time INTEGER,\n" +
                            "publish_time INTEGER,\n" +
                            "content_id INTEGER,\n" +
                            "recommender TEXT,\n" +
                            "anthology TEXT,\n" +
                            "href TEXT,\n" +
                            "links TEXT)");
                    break;
                case 7:
                    // Columns are added one per statement because SQLite's ALTER TABLE adds a
                    // single column at a time; each is then filled with an empty string for
                    // existing rows.
                    db.execSQL("alter table " + "records" + " add " + "column " + "poem_author");
                    db.execSQL("update " + "records" + " set " + "poem_author = ?", new String[]{""});
                    db.execSQL("alter table " + "records" + " add " + "column " + "poem_name");
                    db.execSQL("update " + "records" + " set " + "poem_name = ?", new String[]{""});
                    break;
                case 8:
                    // Creates the seven tables with the same layouts as onCreate; IF NOT EXISTS
                    // leaves any table that is already present untouched.
                    db.execSQL("CREATE TABLE IF NOT EXISTS messageComment(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "comment_id TEXT," +
                            "sender_avatar TEXT," +
                            "receiver_name TEXT," +
                            "sender_name TEXT," +
                            "content TEXT," +
                            "receiver_id TEXT," +
                            "sender_id TEXT," +
                            "record_id TEXT," +
                            "createtime TEXT," +
                            "record_user_id TEXT," +
                            "record_user_name TEXT," +
                            "poem_id TEXT," +
                            "poem_name TEXT," +
                            "poet TEXT," +
                            "record_name TEXT" +
                            ")");
                    db.execSQL("CREATE TABLE IF NOT EXISTS userCollect(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "userId TEXT," +
                            "userAvatar TEXT," +
                            "userName TEXT," +
                            "poemName TEXT," +
                            "poemId TEXT," +
                            "poet TEXT," +
                            "month TEXT," +
                            "day TEXT," +
                            "time TEXT" +
                            ")");
                    db.execSQL("CREATE TABLE IF NOT EXISTS goodfriendRecordInfo(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "_id TEXT," +
                            "user_id TEXT," +
                            "avatar TEXT," +
                            "username TEXT," +
                            "record_name TEXT," +
                            "time TEXT," +
                            "poem_id TEXT," +
                            "poem_name TEXT," +
                            "poet TEXT," +
                            "server_record_id TEXT," +
                            "comment_count TEXT," +
                            "isLike TEXT," +
                            "favour_num TEXT" +
                            ")");
                    db.execSQL("CREATE TABLE IF NOT EXISTS homePageFollowee(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "user_id TEXT," +
                            "num TEXT" +
                            ")");
                    db.execSQL("CREATE TABLE IF NOT EXISTS homePageFollow(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "user_id TEXT," +
                            "num TEXT" +
                            ")");
                    db.execSQL("CREATE TABLE IF NOT EXISTS homePageCollect(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "user_id TEXT," +
                            "num TEXT" +
                            ")");
                    db.execSQL("CREATE TABLE IF NOT EXISTS homePageMessage(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "user_id TEXT," +
                            "num TEXT" +
                            ")");
                    db.execSQL("CREATE TABLE IF NOT EXISTS homePageWorks(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "user_id TEXT," +
                            "num TEXT" +
                            ")");
                    break;
                // Any step number without a case, such as 3, falls here and changes nothing.
                default:
                    break;
            }
        }
    }
}
