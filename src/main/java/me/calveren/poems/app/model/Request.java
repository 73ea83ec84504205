/*
 * Each builder makes the JSON text of one call, encodes it as UTF-8 and wraps the bytes in a
 * TypedByteArray that retrofit sends as the request body. The builders keep no state, so they may
 * be called in any order. The two that take arguments share one shape: the caller's id under uid,
 * the operation's name under action, and its arguments in the nested data object.
 */
package me.calveren.poems.app.model;

import java.io.UnsupportedEncodingException;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Builds retrofit request bodies as UTF-8 bytes labelled application/json.
 */
public class Request {

    /**
     * user_id fills both uid and target_uid. The ids are pasted into the JSON text without
     * escaping, so they must not contain quotes or backslashes. A null id becomes the text "null".
     */
    public static TypedInput getPersonRec(String user_id, String myid) {
        // body stays null until the encoding succeeds, and that null is what the caller gets if
        // the encoding throws.
        TypedByteArray body = null;
        // With user_id "u1" the text is
        // {"uid":"u1","action":"get_records_by_uid","data":{"target_uid":"u1"}}, so the caller and
        // the target are the same user.
        String data = "{\"uid\":\"" + user_id + "\",\"action\":\"get_records_by_uid\",\"data\":{\"target_uid\":\"" + user_id + "\"}}";
        try {
            // Every Java platform must support UTF-8, so in practice the catch below is not
            // reached and a body is returned.
            body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Like every other builder here with empty data, this sends a zero-length body that is still
     * labelled application/json.
     */
    public static TypedInput sendLikeAction() {
        TypedByteArray body = null;
        String data = "";
        try {
            body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    public static TypedInput getFriendRec() {
        TypedByteArray body = null;
        String data = "";
        try {
            body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    //朋友推荐
    public static TypedInput getFriendRecByPoem(String user_id, String poem_id) {
        // With user_id "u1" and poem_id "p9" the text is
        // {"uid":"u1","action":"get_poem_friend_record","data":{"content_id":"p9","row_start":0,"row_num":30}}.
        // Both ids are pasted in as given, so they too must hold no quotes or backslashes.
        TypedByteArray body = null;
        // Requests only the first page: row_start 0 with row_num 30 covers records 0 through 29.
        // content_id is sent as a quoted string, not a number.
        String data = "{\"uid\":\"" + user_id + "\",\"action\":\"get_poem_friend_record\",\"data\":{\"content_id\":\"" + poem_id + "\",\"row_start\":0,\"row_num\":30}}";
        try {
            body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    //热点推荐
    public static TypedInput getHotRecByPoem() {
        TypedByteArray body = null;
        String data = "";
        try {
            body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    //删除推荐记录
    public static TypedInput setRecDelete() {
        TypedByteArray body = null;
        String data = "";
        try {
            body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    //隐藏推荐记录
    public static TypedInput setRecHide() {
        TypedByteArray body = null;
        String data = "";
        try {
            body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    //获取配置
    public static TypedInput getUserConfig() {
        TypedByteArray body = null;
        String data = "";
        try {
            body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    //发送配置
    public static TypedInput sendUserConfig() {
        TypedByteArray body = null;
        String data = "";
        try {
            body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    //UserInfos
    public static TypedInput getUserInfos() {
        TypedByteArray body = null;
        String data = "";
        try {
            body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    public static TypedInput getUserInfosHome() {
        TypedByteArray body = null;
        String data = "";
        try {
            body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    public static TypedInput getRecordsinfoBatn() {
        TypedByteArray body = null;
        String data = "";
        try {
            body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    public static TypedInput getLikesinfoBath() {
        TypedByteArray body = null;
        String data = "";
        try {
            body = new TypedByteArray("application/json", data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }


}
