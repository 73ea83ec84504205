/*
 * Gson target wrapping a JSON response's list of users.
 */
package me.calveren.poems.app.model;

import java.util.List;

public class UserObject{

    public List<User> users;
}
