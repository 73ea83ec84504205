/*
 * Gathers one push request, with every value as a string. A Gson serializer reads the private
 * fields directly, so their names are the JSON keys, except poem_id. The getters and setters serve
 * only Java code. Defaults prefill the fixed parts of the request, such as app key, cast type,
 * display type and the activity to open, leaving alias and the record fields to be set for each
 * push.
 */
package me.calveren.poems.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Payload for a new-comment push notification. Every value is a String, including timestamp and
 * like_count, so numbers are carried as text.
 */
public class PostNotify {
    /**
     * The default text means "You received a new comment". Each setter replaces its default, and
     * unset fields stay null.
     */
    private String text = "你收到一条新的评论";
    private String record_name;
    private String record_path;
    /**
     * Sent as "PushPoem": the push opens TestHome with these fields as extras, and HomeFragment
     * opens the poem named by that extra.
     */
    @SerializedName("PushPoem")
    private String poem_id;
    /**
     * alias has no default, unlike alias_type, so it must be set for each recipient.
     */
    private String alias;
    private String share_path;
    private String appkey = "YOUR_APP_KEY";
    /**
     * after_open and activity have independent defaults. Changing one leaves the other as it is.
     */
    private String after_open = "go_activity";
    private String type = "customizedcast";
    private String record_intro;
    private String record_id;
    /**
     * Numbers must be turned into text before they are set, e.g. String.valueOf on a millisecond
     * count.
     */
    private String timestamp;
    /**
     * title and ticker start with the same text and are set independently.
     */
    private String title = "给孩子的诗";
    private String ticker = "给孩子的诗";
    /**
     * type and alias_type each keep their own default until a setter replaces it.
     */
    private String alias_type = "USER_ID";
    private String description = "评论推送";
    /**
     * Text like timestamp, e.g. String.valueOf(12) gives "12".
     */
    private String like_count;
    private String display_type = "notification";
    /**
     * This holds a fully qualified class name as plain text, so renaming that class means updating
     * this string too.
     */
    private String activity = "me.calveren.poems.app.TestHome";

    /**
     * The setters only assign and never validate. Passing null removes a default, and Gson with
     * default settings then leaves that key out of the JSON.
     */
    public void setRecord_name(String record_name) {
        this.record_name = record_name;
    }

    public void setRecord_path(String record_path) {
        this.record_path = record_path;
    }

    /**
     * The value is serialized under the "PushPoem" key, not "poem_id".
     */
    public void setPoem_id(String poem_id) {
        this.poem_id = poem_id;
    }

    /**
     * Replaces the prefilled notice text for this push only.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setShare_path(String share_path) {
        this.share_path = share_path;
    }

    /**
     * Replaces the prefilled key. No check is made that it is not empty.
     */
    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setAfter_open(String after_open) {
        this.after_open = after_open;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRecord_intro(String record_intro) {
        this.record_intro = record_intro;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * title and ticker are separate fields, so changing the shown title leaves the ticker text
     * unchanged.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setAlias_type(String alias_type) {
        this.alias_type = alias_type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
    }

    /**
     * Must be a fully qualified class name, because it is sent as plain text.
     */
    public void setActivity(String activity) {
        this.activity = activity;
    }

    /**
     * The getters return the fields unchanged, including any null left by an unset field.
     */
    public String getRecord_name() {
        return record_name;
    }

    public String getRecord_path() {
        return record_path;
    }

    /**
     * Returns the value that goes out as "PushPoem".
     */
    public String getPoem_id() {
        return poem_id;
    }

    /**
     * Returns the default notice text until setText is called.
     */
    public String getText() {
        return text;
    }

    public String getAlias() {
        return alias;
    }

    public String getShare_path() {
        return share_path;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getAfter_open() {
        return after_open;
    }

    public String getType() {
        return type;
    }

    public String getRecord_intro() {
        return record_intro;
    }

    public String getRecord_id() {
        return record_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getTicker() {
        return ticker;
    }

    public String getAlias_type() {
        return alias_type;
    }

    public String getDescription() {
        return description;
    }

    public String getLike_count() {
        return like_count;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public String getActivity() {
        return activity;
    }
}
