// Stand-in for the Sina Weibo SDK's user model (not served by any registry). It keeps the fields
// the app reads, under the names it reads them: a is the id, c the screen name, j the profile
// image URL, the same keys the app reads from friend lists.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String a;
    public String c;
    public String j;

    /** Parses a users/show answer; null when it is not a JSON object. */
    public static User parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            User user = new User();
            user.a = object.optString("id", "");
            user.c = object.optString("screen_name", "");
            user.j = object.optString("profile_image_url", "");
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
